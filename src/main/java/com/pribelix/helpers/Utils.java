/*
 * Static helpers for the quiz: network checks, rewriting server addresses from the "servidor"
 * setting, the local SQLite store of questions (loadFromJson writes it, cargaPreguntas reads it
 * back grouped by level), number formatting, shuffling and view id generation. Both database
 * methods open preguntas.db through abrirBD, which creates the two tables if missing, and close it
 * before returning.
 */
package com.pribelix.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelix.model.Nivel;
import com.pribelix.model.Pregunta;
import com.pribelix.model.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Next id to hand out, starting at 1 and shared by every caller of generateViewId.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * The index is how many times coolFormat has divided by 1000.
	 */
	private static final String[] sufijos = {"", "k", "m", "b", "t"};

	// determina si hay una red activa y conectada
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	// cambia el esquema y el host de la dirección por el ajuste "servidor" de la configuración, si lo hay
	public static String url(Context context, String url) {
		String servidor = context.getSharedPreferences(context.getPackageName() + ".config", Context.MODE_PRIVATE).getString("servidor", null);
		return servidor == null ? url : url.replaceFirst("^[a-z]+://[^/]+", servidor);
	}

	private static SQLiteDatabase abrirBD(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("preguntas.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS preguntas (id_pregunta INTEGER PRIMARY KEY, pregunta_txt TEXT, pregunta_img TEXT, tema TEXT, version_preguntas INTEGER, nivel INTEGER)");
		// Answer rows have no key of their own; they are tied to their question only through
		// id_pregunta.
		db.execSQL("CREATE TABLE IF NOT EXISTS respuestas (id_pregunta INTEGER, respuesta_txt TEXT, respuesta_img TEXT, respuesta_ok INTEGER)");
		return db;
	}

	// guarda en la base de datos las preguntas recibidas, sustituyendo las del mismo id_pregunta
	public static void loadFromJson(Context context, JSONObject json, ImageLoader imageLoader, String urlArchivos) throws JSONException {
		JSONArray preguntas = json.getJSONArray("preguntas");
		SQLiteDatabase db = abrirBD(context);
		db.beginTransaction();
		try {
			for (int i = 0; i < preguntas.length(); i++) {
				JSONObject p = preguntas.getJSONObject(i);
				int id = p.getInt("id_pregunta");
				// The answer table has no key, so the question's old answers are removed first;
				// INSERT OR REPLACE only replaces the question row by id_pregunta, and without
				// this delete reloading a question would duplicate its answers.
				db.delete("respuestas", "id_pregunta=" + id, null);
				db.execSQL("INSERT OR REPLACE INTO preguntas VALUES (?, ?, ?, ?, ?, ?)", new Object[]{id, p.getString("pregunta_txt"),
						archivo(p.getString("pregunta_img"), imageLoader, urlArchivos), p.getString("tema"), p.getInt("version_preguntas"), p.getInt("nivel")});
				JSONArray respuestas = p.getJSONArray("respuestas");
				for (int j = 0; j < respuestas.length(); j++) {
					JSONObject r = respuestas.getJSONObject(j);
					db.execSQL("INSERT INTO respuestas VALUES (?, ?, ?, ?)", new Object[]{id, r.getString("respuesta_txt"),
							archivo(r.getString("respuesta_img"), imageLoader, urlArchivos), r.getInt("respuesta_ok")});
				}
			}
			// Reached only if every question parsed; a JSONException skips it, so endTransaction
			// rolls back the whole batch and the store keeps its previous contents.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	// las imágenes se guardan con su dirección completa y se descargan
	private static String archivo(String nombre, ImageLoader imageLoader, String urlArchivos) {
		// An empty name stays empty and nothing is downloaded.
		if (nombre.equals("")) return "";
		// Starts loading the image into the ImageLoader with no listener, ahead of any question
		// showing it; the stored value is the full address.
		imageLoader.loadImage(urlArchivos + nombre, null);
		return urlArchivos + nombre;
	}

	// un Nivel por nivel, en orden, con las preguntas y sus respuestas
	public static ArrayList<Nivel> cargaPreguntas(Context context) {
		ArrayList<Nivel> niveles = new ArrayList<Nivel>();
		SQLiteDatabase db = abrirBD(context);
		Cursor c = db.rawQuery("SELECT id_pregunta, pregunta_txt, pregunta_img, tema, version_preguntas, nivel FROM preguntas ORDER BY nivel", null);
		// MIN_VALUE makes the first row always open a new Nivel.
		int nivelActual = Integer.MIN_VALUE;
		HashMap<Integer, Pregunta> preguntasNivel = null;
		while (c.moveToNext()) {
			// Rows come sorted by nivel, so a change in value starts the next Nivel; list
			// positions are not level numbers, e.g. levels 1 and 3 give indexes 0 and 1.
			if (c.getInt(5) != nivelActual) {
				nivelActual = c.getInt(5);
				// Questions of a level are keyed by id_pregunta, so the map's order does not
				// follow the table.
				preguntasNivel = new HashMap<Integer, Pregunta>();
				niveles.add(new Nivel(preguntasNivel));
			}
			ArrayList<Respuesta> respuestas = new ArrayList<Respuesta>();
			// ORDER BY rowid keeps answers in insertion order, which is their order in the
			// received JSON.
			Cursor cr = db.rawQuery("SELECT respuesta_txt, respuesta_img, respuesta_ok FROM respuestas WHERE id_pregunta=" + c.getInt(0) + " ORDER BY rowid", null);
			while (cr.moveToNext()) {
				respuestas.add(new Respuesta(cr.getString(0), cr.getString(1), cr.getInt(2)));
			}
			cr.close();
			preguntasNivel.put(c.getInt(0), new Pregunta(c.getInt(0), c.getString(1), c.getString(2), respuestas, c.getString(3), c.getInt(4)));
		}
		c.close();
		db.close();
		return niveles;
	}

	// 999, 1.2k, 3.4m...
	public static String coolFormat(double n, int iteration) {
		// Stops once below 1000 or at the last suffix, so values past the largest suffix keep
		// growing digits. E.g. 1250 becomes 1.25 at iteration 1; floor(12.5)/10 = 1.2, not whole,
		// giving "1.2k"; 999 gives 999.0, whole, so "999".
		if (n < 1000 || iteration == sufijos.length - 1) {
			double d = Math.floor(n * 10) / 10;
			return (d == (long) d ? String.valueOf((long) d) : String.valueOf(d)) + sufijos[iteration];
		}
		return coolFormat(n / 1000, iteration + 1);
	}

	public static void shuffleArray(Integer[] ar) {
		Random rnd = new Random();
		// Fisher-Yates shuffle in place: each slot from the end swaps with a random slot at or
		// before it, giving every order an equal chance; arrays of zero or one element are left as
		// they are.
		for (int i = ar.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			Integer a = ar[index];
			ar[index] = ar[i];
			ar[i] = a;
		}
	}

	public static int generateViewId() {
		// Retries until compareAndSet wins, so concurrent callers never receive the same id; ids
		// run from 1 to 0x00FFFFFF and then wrap back to 1.
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1;
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
