/*
 * Startup screen that decides where the quiz questions come from before opening the main screen.
 * When online, it fetches a remote config with Volley and saves its settings to a private
 * preferences file. If the server's question version is newer than the stored one, it downloads
 * the questions first. When offline, or on any failure, it falls back to the questions already
 * held locally. Every successful path ends in goMain, which starts MainActivity and finishes this
 * one. The static request queue is created in loadConfig, so loadPreguntas can only run after it,
 * as it does from the config response.
 */
package com.pribelix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribelix.R;
import com.pribelix.helpers.Utils;
import com.pribelix.model.Nivel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private static final String TAG_REQUEST_CONFIG = "req";
	private static final String TAG_REQUEST = "req";
	/**
	 * Static, so the typeface loaded here stays reachable after this activity finishes.
	 */
	private static Typeface tf1;
	private Activity activity;
	private Context context;
	private JsonObjectRequest jsObjRequest;
	/**
	 * Created only in loadConfig and reused by loadPreguntas; it stays null when the app starts
	 * offline, which is why onDestroy checks it.
	 */
	private static RequestQueue queue;
	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;
	private static ImageLoader imageLoader;
	private JsonObjectRequest jsObjRequestConfig;
	private TextView textoEstado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// inflate the layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// get the activity context
		activity = this;
		context = getApplicationContext();

		// Initialize the image loader
		imageLoader = ImageLoader.getInstance();
		// Passed on to the question loader so that images named in the downloaded data can be
		// fetched.
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// Get an instance of the shared preferences file used to keep
		// values
		prefs = getSharedPreferences(getPackageName() + ".config",
				Context.MODE_PRIVATE);

		// Get an instance of the Editor class related to shared preferences
		// file
		edit = prefs.edit();

		// Typefaces
		tf1 = Typeface.createFromAsset(getAssets(),
				"fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");

		textoEstado = (TextView) findViewById(R.id.textoEstado);
		textoEstado.setTypeface(tf1);

		// determine if there is internet access
		if (Utils.isOnline(context)) {

			// load the remote configuration
			loadConfig();
			
		} else {
			// load the preguntas from the internal database
			cargaLocal();
		}
	}
	
	//cargamos la configuración
	private void loadConfig(){
		textoEstado.setText("Cargando configuración");
		// Volley delivers both listeners on the main thread, so they can update textoEstado and
		// start activities directly.
		jsObjRequestConfig = new JsonObjectRequest(
				Request.Method.GET,
				Utils.url(context, "https://quiz-server.example/api/jsonPreguntas.php?app=quiz30segundos&global"), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Process the response
						try {
							// Get the config section
							JSONObject js = response.getJSONObject("config");

							// A missing key or a value of the wrong type throws JSONException
							// before anything is saved, and the catch below falls back to local
							// questions.
							String puntos_nivel = js
									.getString("puntos_nivel");
							int segundos_ganados_nivel = js
									.getInt("segundos_ganados_nivel");
							int preguntas_sube_nivel =js
									.getInt("preguntas_sube_nivel");
							int version_actual_preguntas =js
									.getInt("version_actual_preguntas");
							// Read as an int and widened to long because it is stored with
							// putLong.
							long tiempo_publi=js
									.getInt("tiempo_publi");
							String codigo_publi_1=js
									.getString("codigo_publi_1");
							int intervalo_publi=js
									.getInt("intervalo_publi");
							String codigo_publi_2=js
									.getString("codigo_publi_2");
							String nombres_niveles = js
									.getString("niveles");

							// Obtener la version actual
							int vActual = prefs.getInt("version_actual_preguntas", 0);
							
							// Example: stored 3 and server 5 queues a download with version 3 in
							// the query, saves the other settings but not the version, and waits
							// for loadPreguntas to call goMain. Stored 5 and server 5 saves
							// everything and calls goMain directly.
							if(vActual<version_actual_preguntas){
								//si hay conexion, descargar
								if(Utils.isOnline(context)){
									textoEstado.setText("Descargando preguntas");
									loadPreguntas(Utils.url(context, "https://quiz-server.example/api/jsonPreguntas.php?app=quiz30segundos&version_preguntas_movil="+vActual), Utils.url(context, "https://www.quiz-server.example/api/img/"), version_actual_preguntas);
								}else{
									//load the preguntas from the internal database
									cargaLocal();
								}
							}
							
							// This commit runs before the queued download can answer, because both
							// happen on the main thread; the download later commits only the new
							// version.
							edit.putString("puntos_nivel", puntos_nivel);
							edit.putInt("segundos_ganados_nivel", segundos_ganados_nivel);
							edit.putInt("preguntas_sube_nivel", preguntas_sube_nivel);
							// con una versión nueva, la guarda loadPreguntas cuando tiene sus preguntas
							if (vActual >= version_actual_preguntas) {
								edit.putInt("version_actual_preguntas", version_actual_preguntas);
							}
							edit.putLong("tiempo_publi", tiempo_publi);
							edit.putString("codigo_publi_1", codigo_publi_1);
							edit.putInt("intervalo_publi", intervalo_publi);
							edit.putString("codigo_publi_2", codigo_publi_2);
							edit.putString("nombres_niveles", nombres_niveles);

							// Commit the edits!
							edit.commit();
							
							// the branches above already go on when there is a newer version
							if (vActual >= version_actual_preguntas) {
								goMain();
							}

						} catch (JSONException e) {
							Log.e("Quiz30", Log.getStackTraceString(e));
							// A malformed config still lets the user play with whatever questions
							// are stored locally.
							Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
							cargaLocal();
						} catch (Exception e) {
							Log.e("Quiz30", Log.getStackTraceString(e));
							cargaLocal();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures take the same local fallback as malformed data.
						Log.e(getString(R.string.app_name), "Load data error: "
								+ error.toString());
						Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
						cargaLocal();
					}
				});
		
		// Both requests are tagged with the same value, so they can be found together in this
		// queue.
		queue = Volley.newRequestQueue(activity);
		jsObjRequestConfig.setTag(TAG_REQUEST_CONFIG);
		queue.add(jsObjRequestConfig);
	}

	//massive load from json
	private void loadPreguntas(String urlPreguntas, final String urlArchivos, final int version) {
		// Downloads the questions newer than the stored version. urlArchivos is handed to
		// Utils.loadFromJson together with the image loader, and version is stored only on
		// success.
		jsObjRequest = new JsonObjectRequest(Request.Method.GET, urlPreguntas,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Process the response
						try {
							// The version is stored only after loadFromJson returns without
							// throwing. A failed import therefore keeps the old version, and the
							// next start asks for the same questions again.
							Utils.loadFromJson(context, response, imageLoader, urlArchivos);
							edit.putInt("version_actual_preguntas", version);
							edit.commit();
							goMain();
						} catch (JSONException e) {
							Log.e("Quiz30", Log.getStackTraceString(e));
							Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
							// Any import failure falls back to whatever questions the internal
							// database already holds.
							cargaLocal();
						} catch (Exception e) {
							Log.e("Quiz30", Log.getStackTraceString(e));
							cargaLocal();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(getString(R.string.app_name), "Load data error: "
								+ error.toString());
						Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
						cargaLocal();
					}
				});
		jsObjRequest.setTag(TAG_REQUEST);
		queue.add(jsObjRequest);
	}
	
	// sin conexión o sin respuesta válida del servidor, las preguntas de la base de datos interna
	private void cargaLocal(){
		// Used when offline and after any failed request.
		ArrayList<Nivel> n = Utils.cargaPreguntas(context);
		// With no levels there is nothing to play, so the splash stays open with an error message
		// instead of navigating.
		if (n.size() == 0) {
			Toast.makeText(context, "ERROR", Toast.LENGTH_SHORT).show();
		} else {
			goMain();
		}
	}

	private void goMain(){
		//go to activity 
		Intent intent = new Intent(activity, MainActivity.class);
		// finish removes the splash from the back stack, so pressing back in MainActivity does not
		// return here.
		startActivity(intent);
		
		//close current activity
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Facebook SDK app-activation logging, paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		if (queue != null) {
			// Stops the shared queue's dispatchers when the splash is destroyed, including after
			// goMain has finished it.
			queue.stop();
		}
		super.onDestroy();
	}
}
