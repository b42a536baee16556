package com.pribelix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.circularprogressbar.CircularProgressBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.pribelix.R;
import com.pribelix.helpers.CircleTransform;
import com.pribelix.helpers.ObjectSerializer;
import com.pribelix.helpers.Utils;
import com.pribelix.model.MyGameProgress;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class MainActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
     private static GoogleCloudMessaging gcm;
     private static Context context;
     private static String regid;
     private static String oldreg;
     private static Activity activity;
     
     private static int RC_SIGN_IN = 9001;
     
     // Lógica
     private GoogleApiClient mGoogleApiClient;
     private boolean mResolvingConnectionFailure = false;
     private boolean mAutoStartSignInFlow = true;
     private boolean autoLogin = true;
     
     private SharedPreferences gamePrefs, configPrefs;
     private SharedPreferences.Editor edit;
     private static MyGameProgress mGameProgress;
     
     private InterstitialAd interstitial;
     private static long tiempo_publi;
	 private static String codigo_publi_1;
     
     // Views
     private TextView nombre;	
     private ImageView imagen;
     private static Typeface tf1, tf2, fa;
     
     // Profile pic image size in pixels
     private static final int PROFILE_PIC_SIZE = 250;
     
     
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_main);
		 
		 // Kept in statics so the background registration code can reach a Context and show a
		 // Toast on this activity.
		 activity = this;
		 context = getApplicationContext();
		 
		 // Cargamos fuentes personalizadas
		 tf1 = Typeface.createFromAsset(getAssets(), "fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");
		 tf2 = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");
		 fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");
		 
		 // Conexión con Play Services 
		 mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Games.API)
			.addApi(Plus.API).addScope(Games.SCOPE_GAMES)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();
		 
		 // SharedPreferences
		 gamePrefs = getSharedPreferences(getPackageName() + ".game", Context.MODE_PRIVATE);
		 edit = gamePrefs.edit(); 
          
		 // Cargamos objeto MyGameProgress (almacena puntuación y otros datos)
		 try {
			 // When "progreso" is missing, the default is a serialized fresh MyGameProgress. If
			 // deserializing fails for any reason, progress also starts from scratch.
			 mGameProgress = (MyGameProgress) ObjectSerializer.deserialize(gamePrefs.getString("progreso", ObjectSerializer.serialize(new MyGameProgress())));
		 } catch (Exception e) {
			 mGameProgress = new MyGameProgress();
		 }
		 
         // Cargamos si la app es por defecto con login siempre o no
         autoLogin = gamePrefs.getBoolean("autoLogin", true);
         
         // Publicidad de Google Ads
		 configPrefs = getSharedPreferences(context.getPackageName() + ".config", Context.MODE_PRIVATE);
		 tiempo_publi = configPrefs.getLong("tiempo_publi", -1);
		 codigo_publi_1 = configPrefs.getString("codigo_publi_1", "");
			
		 // La última publi se guarda con edit (gamePrefs), así que se lee de ahí
		 long ultimaPubli = gamePrefs.getLong("ultimaPubli", -1);
		 long timeNow = System.currentTimeMillis();
		 long diferencia;
		 boolean show = false;
		 // A tiempo_publi of -1, which is also the default when the config key is missing,
		 // disables interstitials. Otherwise it is a minimum gap in milliseconds. For example,
		 // 600000 shows an ad at most once every ten minutes.
		 if(tiempo_publi > -1) {
			 if(ultimaPubli == -1) {
				// Primera vez, mostramos publi y actualizamos tiempo
				show = true;
				edit.putLong("ultimaPubli", timeNow);
				edit.commit();
			 }
			 else {
				 // Calculamos diferencia y mostramos publi solo si es superior a tiempo_publi
				 diferencia = timeNow - ultimaPubli;
				 // The comparison is strictly greater, so a gap exactly equal to tiempo_publi
				 // shows no ad. The timestamp is saved as soon as an ad is chosen, even if loading
				 // later fails.
				 if(diferencia > tiempo_publi) {
					 show = true;
					 // Actualizamos última publi
					 edit.putLong("ultimaPubli", timeNow);
					 edit.commit();
				 }
			 } 
		 }
     
		 // Cargamos publi si procede
		 if(show) {
	         // Created only when show is true, so interstitial stays null on launches without an
	         // ad.
	         interstitial = new InterstitialAd(context);
	         interstitial.setAdUnitId(codigo_publi_1);
	         
		     // Create ad request.
		     AdRequest adRequestI = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		      
		     // Begin loading your interstitial.
		     interstitial.loadAd(adRequestI);
		 
		     // Set Ad Listener to use the callbacks below:
		     interstitial.setAdListener(new AdListener() {
		    	 @Override
		    	 public void onAdLoaded() {
		             // Shows the ad as soon as it finishes loading, over whatever screen is
		             // current.
		             displayInterstitial();
		         }
		     });
		 }
		 
		 // Seteamos fuentes
		 TextView jugar = (TextView) findViewById(R.id.jugar);
		 jugar.setTypeface(tf1); 
		 
		 TextView ranking = (TextView) findViewById(R.id.ranking);
		 ranking.setTypeface(tf1); 
		 
		 TextView compartir = (TextView) findViewById(R.id.compartir);
		 compartir.setTypeface(tf1); 
		 
         // Insertar botones aquí
 		 RelativeLayout eventoCompartir = (RelativeLayout) this.findViewById(R.id.eventoCompartir);
		 eventoCompartir.setOnClickListener(this);	
		 
		 // Insertar botones aquí
 		 RelativeLayout eventoJugar = (RelativeLayout) this.findViewById(R.id.eventoJugar);
		 eventoJugar.setOnClickListener(this);	
         
 		 // Insertar botones aquí
 		 RelativeLayout eventoRanking = (RelativeLayout) this.findViewById(R.id.eventoRanking);
		 eventoRanking.setOnClickListener(this);	
		 
		 // Seteamos datos sobre perfil de Google+ si es posible
		 imagen = (ImageView) findViewById(R.id.fotoPerfil);
		 nombre = (TextView) findViewById(R.id.nombre);
		 nombre.setTypeface(tf2);
		 nombre.setText("Anónimo");
		 
		 // Textos
		 TextView puntos = (TextView) findViewById(R.id.puntos);
		 puntos.setTypeface(tf1); 
		 puntos.setText(mGameProgress.getPuntuacion()+"");
		 
		 TextView textPuntos = (TextView) findViewById(R.id.textPuntos);
		 textPuntos.setTypeface(tf1); 
		 
		 // Fuentes icono
		 TextView fa_jugar = (TextView) findViewById(R.id.fa_jugar);
		 fa_jugar.setTypeface(fa);
		 fa_jugar.setText(R.string.fa_play);
		 
		 TextView fa_share = (TextView) findViewById(R.id.fa_compartir);
		 fa_share.setTypeface(fa);
		 fa_share.setText(R.string.fa_retar);
		 
		 // Preguntas totales
		 int total = mGameProgress.getAciertos() + mGameProgress.getFallos();
		 // With no answers yet, total is 0 and both percentages are NaN. The (int) cast in the
		 // delayed runnable turns NaN into 0, so the rings animate to 0.
		 final float porcAciertos = (((float)mGameProgress.getAciertos()/total)*100);
		 final float porcFallos = (((float)mGameProgress.getFallos()/total)*100);
		 
		 final CircularProgressBar progresoAciertos = (CircularProgressBar) findViewById(R.id.progresoAciertos);
		 progresoAciertos.setTitle(""+Utils.coolFormat(mGameProgress.getAciertos(), 0));
		 progresoAciertos.setSubTitle(getString(R.string.aciertos));
		 progresoAciertos.setTf(tf1);
		 
		 final CircularProgressBar progresoFallos = (CircularProgressBar) findViewById(R.id.progresoFallos);
		 progresoFallos.setTitle(""+Utils.coolFormat(mGameProgress.getFallos(), 0));
		 progresoFallos.setSubTitle(getString(R.string.fallos));
		 progresoFallos.setTf(tf1);
		 
		 Handler h = new Handler();
		 // The ring animations start half a second after creation.
		 h.postDelayed(new Runnable() {

 			@Override
 			public void run() {
 				progresoAciertos.animateProgressTo(0, (int)porcAciertos, null);
				progresoFallos.animateProgressTo(0, (int)porcFallos, null);
 			}
 		}, 500);
		        
		 // Servicios GCM
         if (checkPlayServices()) {
             gcm = GoogleCloudMessaging.getInstance(this);
             regid = getRegistrationId(context);
            
             // An empty ID means no registration yet or a different app version, so a new one is
             // requested. Otherwise the server is only notified that this device connected.
             if (regid.isEmpty()) {
                 registerInBackground();
             }
             else {
            	 actualizarConexion(regid);
             }
         }         
	 }
	 
	 /**
	  * Obtiene y muestra la info sobre el perfil de Google+ seleccionado
	  * */
	 private void getProfileInformation() {
		 
		 try {
			 
			 if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				 
				 Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				 String personName = currentPerson.getDisplayName();
				 String personPhotoUrl = currentPerson.getImage().getUrl();            
				 
				 nombre.setText(personName);
				 
				 // Aumentamos tamaño de la imagen
				 personPhotoUrl = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + PROFILE_PIC_SIZE;
				 
				 Picasso.with(context).load(personPhotoUrl).transform(new CircleTransform()).into(imagen); 
			 }
			 else {
				 Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
			 }              
		 } catch (Exception e) {
			 e.printStackTrace();
			 Log.e("error", e.toString());
		 }
	 }
	 
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
		// Intentamos resolver el fallo de conexión
		if (!mResolvingConnectionFailure && mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mResolvingConnectionFailure = true;

			// Desactivamos autologin
			edit.putBoolean("autoLogin", false);
			edit.commit();
			
			if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, getString(R.string.error_conexion))) {						
				// No resolution could be started, so allow a later failure to try again.
				mResolvingConnectionFailure = false;
			}
		}	
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects right away after a suspension.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Al conectarse con los servicios de Google Play, aprovechamos para realizar las subida de progreso
		// (por si no se completaron anteriormente)
		mGameProgress.submitToGoogle(context, mGoogleApiClient);
		
		// Cargamos datos sobre perfil de Google
		getProfileInformation();
		
		// Re-arms automatic resolution for the next connection failure.
		mAutoStartSignInFlow = true;
		
		// Activamos autologin
		edit.putBoolean("autoLogin", true);
		edit.commit();		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.eventoJugar:
			Intent gameIntent = new Intent(this, GameActivity.class);
			this.startActivity(gameIntent);
			// Finishing removes the menu from the back stack before the game starts.
			finish();
			break;
			
		case R.id.eventoRanking:
	        // start the asynchronous operation to show leaderboards
			if(mGoogleApiClient != null) {
				// When not connected, this only starts the connection. The user has to tap again
				// to open the leaderboard once connected.
				if(mGoogleApiClient.isConnected()) {
	                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.scoreboard)), 1005);
				}
				else {
					mGoogleApiClient.connect();
				}
			}
            break;
            
		case R.id.eventoCompartir:
			// Lanzamos intención de compartir
			String shareBody = "He conseguido "+mGameProgress.getPuntuacion()+" puntos en "+getString(R.string.app_name)+". ¡Supérame si puedes! http://play.google.com/store/apps/details?id="+getPackageName();
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
            sharingIntent.setType("text/plain"); 
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)); 
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody); 
            startActivity(Intent.createChooser(sharingIntent, "Compartir")); 
			
			break;
			

		default:
			break;
		}		
	}

	/** GOOGLE PLAY **/
	@Override
	protected void onStart() {
		super.onStart();
		
        // Connects only when the last stored state allowed automatic login, so a declined sign-in
        // is not shown again on every start.
        if(autoLogin) {
        	 mGoogleApiClient.connect();
        }
  
        EasyTracker.getInstance(this).activityStart(this);		
	}
	
	@Override
	protected void onStop() {
		// Disconnects before super.onStop() so no connection outlives the visible activity.
		mGoogleApiClient.disconnect();
        EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Closes the menu directly instead of relying on default back handling.
		finish();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RC_SIGN_IN is the request code passed to BaseGameUtils.resolveConnectionFailure. A
        // successful sign-in connects again and re-enables autoLogin, while a cancel disables both
        // the auto flow and autoLogin.
        if (requestCode == RC_SIGN_IN) {
        	mResolvingConnectionFailure = false;
        	if (resultCode == RESULT_OK) {
        		mGoogleApiClient.connect();
				// Activamos autologin
				edit.putBoolean("autoLogin", true);
				edit.commit();
        	} else {
        		mAutoStartSignInFlow = false;

        		// Desactivamos autologin
				edit.putBoolean("autoLogin", false);
				edit.commit();
				
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.error_conexion);
        	}
        }
        // Checked independently of requestCode, so any result with this code resets the profile to
        // the anonymous defaults.
        if(resultCode == 10001) {
			// Se quiere desconectar, cerramos conexión
			mGoogleApiClient.disconnect();
			
			// Seteamos datos por defecto
			nombre.setText("Anónimo");
			Picasso.with(context).load(R.drawable.defaultprofile).into(imagen);
        }
    }
	
	// Show the interstitial ad when it's ready
	private void displayInterstitial() {
	    // show() is only called once loading has completed.
	    if(interstitial.isLoaded()) {
	        interstitial.show();
	    }
	}
     
     /*
     * GCM
     */
    private String getRegistrationId(Context context) {
 	   final SharedPreferences prefs = getGCMPreferences(context);
 	   String registrationId = prefs.getString("registration_id", "");
 	  
 	   // An empty result means no usable registration, and onCreate then registers again in the
 	   // background.
 	   if (registrationId.isEmpty()) {
 		   Log.i("Quiz30", "Registration not found.");
 		   return "";
 	   }
 	  
 	   // Check if app was updated; if so, it must clear registration ID
 	   // since the existing regID is not guaranteed to work with the new
 	   // app version.
 	   int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
 	   int currentVersion = getAppVersion(context);
 	   
 	   if (registeredVersion != currentVersion) {
 		  Log.i("Quiz30", "App version changed.");
 		  return "";
 	   }
 	   return registrationId;
 }
     
    private SharedPreferences getGCMPreferences(Context context) {
    	// This sample app persists the registration ID in shared preferences, but
    	// how you store the regID in your app is up to you.
    	return getSharedPreferences(context.getPackageName() + ".regid", Context.MODE_PRIVATE);
    }
     
    private static int getAppVersion(Context context) {
    	try {
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		return packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		// Should never happen
    		throw new RuntimeException("Could not get package name: " + e);
    	}
    }
     
    private void registerInBackground() {
    	new AsyncTask<Void, Void, String>() {
    		@Override
    		protected String doInBackground(Void... params) {
			  String msg = "";
			  try {
				 if (gcm == null) {
					 gcm = GoogleCloudMessaging.getInstance(context);
				 }
				 
				 // Sender ID de GCM de la aplicación
				 String SENDER_ID = "YOUR_GCM_SENDER_ID";
				 // The previous ID must be read before storeRegistrationId overwrites it.
				 // firstAlert uses an empty oldreg to send an activation request and a non-empty
				 // one to send an update carrying the old ID.
				 oldreg = getGCMPreferences(context).getString("registration_id", "");
				 // Only an IOException here skips the server call and storage. firstAlert catches
				 // its own failures, so the new ID is stored even when the server call failed.
				 regid = gcm.register(SENDER_ID);
				 
				 msg = "Device registered, registration ID=" + regid;
				
				 // Enviamos registered ID a nuestro propio servidor
				 sendRegistrationIdToBackend(regid);
				
				 // Guardamos regid
				 storeRegistrationId(context, regid);
			  } 
			  catch (IOException ex) {
				 msg = "Error :" + ex.getMessage();
			  }
			  
			  return msg;
    		}
			
			@Override
			protected void onPostExecute(String msg) {
				Log.i("Quiz30", msg + "\n");
			}
    	}.execute(null, null, null);
    }

    /**
    * Notifies the server over HTTP that this device has connected.
    */
    private void actualizarConexion(final String regid) {
       new AsyncTask<Void, Void, Void>() {
           @Override
           protected Void doInBackground(Void... params) {
                  
              AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
              try {
                  // Failures are silently ignored, since this call only reports a connection. The
                  // client is always closed in finally.
                  String url = Utils.url(context, "http://www.quizserver.example/auto/recogeDatos.php?regID="+regid+"&AppName=quiz30segundos&conexion=1");
                  HttpGet httpGet = new HttpGet(url);
                  httpClient.execute(httpGet);
              }
              catch (Exception e) {	
              }
              finally {
                  httpClient.close();
              }
                  
              return null;
           }
       }.execute(null, null, null);
    }
    
    /**
    * Sends the registration ID to the server over HTTP.
    */
    private void sendRegistrationIdToBackend(String regId) {
    	// Send to server
		firstAlert(regId);
    }

    /**
     * Runs on the AsyncTask worker thread, which is why the error Toast is posted with
     * runOnUiThread. The "importantes" flag records whether the server accepted the registration.
     */
    private void firstAlert(final String regId) {
    	
        // GET request
        String url;
             
        if(oldreg.isEmpty())
              url = Utils.url(context, "http://www.quizserver.example/auto/recogeDatos.php?regID="+regId+"&AppName=quiz30segundos&activar=1&typeText=importantes");
        else 
        	  url = Utils.url(context, "http://www.quizserver.example/auto/recogeDatos.php?regID="+regId+"&AppName=quiz30segundos&actualizar=1&oldId="+oldreg);

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        try {
             HttpGet httpGet = new HttpGet(url);
             httpClient.execute(httpGet);
             
		     SharedPreferences prefs = getGCMPreferences(context);
		     SharedPreferences.Editor editor = prefs.edit();
		     editor.putBoolean("importantes", true);
	    	 editor.commit();
        }
        catch (Exception e) {
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  Toast.makeText(activity, "Error de conexión con el servidor", Toast.LENGTH_LONG).show();
               }
           });
           
           Log.e("Quiz30", "ERROR DE CONEXIÓN: "+e.toString());

           // Guardamos que no ha podido registrarse en server
           SharedPreferences prefs = getGCMPreferences(context);
           SharedPreferences.Editor editor = prefs.edit();
           editor.putBoolean("importantes", false);
           editor.commit();
        }
        finally {
           httpClient.close();
        }
    }

    /**
    * Check the device to make sure it has the Google Play Services APK. If
    * it doesn't, display a dialog that allows users to download the APK from
    * the Google Play Store or enable it in the device's system settings.
    */
    private boolean checkPlayServices() {
       int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
       if (resultCode != ConnectionResult.SUCCESS) {
          // Recoverable errors show a dialog and keep the activity open. Other errors close it,
          // and both cases skip GCM setup.
          if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
              GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
          }
          else {
              Log.i("Quiz30", "This device is not supported.");
              finish();
          }
          return false;
       }
       return true;
    }	
    
    /**
    * Stores the registration ID and the app versionCode in the application's
    * {@code SharedPreferences}.
    *
    * @param context application's context.
    * @param regId registration ID
    */
   private void storeRegistrationId(Context context, String regId) {
       final SharedPreferences prefs = getGCMPreferences(context);
       int appVersion = getAppVersion(context);
       Log.i("Quiz30", "Saving regId on app version " + appVersion);
       SharedPreferences.Editor editor = prefs.edit();
       // The ID and versionCode are stored together so getRegistrationId can invalidate the ID
       // after an app update.
       editor.putString("registration_id", regId);
       editor.putInt("appVersion", appVersion);
       editor.commit();
   }     
}
