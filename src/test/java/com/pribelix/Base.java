package com.pribelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribelix.helpers.Utils;
import com.pribelix.views.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorQuiz;

// Lo común a las pruebas: el servidor del quiz en esta máquina, con el ajuste "servidor" apuntando a él
@RunWith(QuizRunner.class)
public abstract class Base {

	/**
	 * Robolectric provides a fresh application for each test.
	 */
	protected final Context context = RuntimeEnvironment.getApplication();
	protected ServidorQuiz servidor;

	@Before
	public void arrancarServidor() throws IOException {
		// A new server per test. The preference must be set before any activity builds an address
		// with Utils.url.
		servidor = new ServidorQuiz();
		// commit rather than apply, so the value is written before the test goes on.
		config().edit().putString("servidor", servidor.url()).commit();
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	protected SharedPreferences config() {
		// Must match the name Utils.url builds: the package name plus ".config".
		return context.getSharedPreferences("com.pribelix.config", Context.MODE_PRIVATE);
	}

	// guarda preguntas como SplashActivity, con las imágenes en el servidor
	protected void guardarPreguntas(String json) throws Exception {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// loadFromJson requests image downloads, which need an initialised loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Image names become addresses on the local server, the same prefix UtilsTest expects.
		Utils.loadFromJson(context, new JSONObject(json), imageLoader, servidor.url() + "/api/img/");
	}

	// las preguntas de los datos del servidor del quiz
	protected void guardarPreguntasDelServidor() throws Exception {
		// A relative path, so tests must run from the module root.
		guardarPreguntas(new String(Files.readAllBytes(new File("stubs/servidor/datos/preguntas.json").toPath()), "UTF-8"));
	}

	// una pregunta con las respuestas Sí (correcta) y No
	protected static String pregunta(int id, String txt, String img, int nivel) {
		// Lenient JSON with unquoted keys and single quotes, which org.json accepts. txt and img
		// must not contain a single quote.
		return "{id_pregunta:" + id + ", pregunta_txt:'" + txt + "', pregunta_img:'" + img + "', tema:'t', version_preguntas:1, nivel:" + nivel
				+ ", respuestas:[{respuesta_txt:'Sí', respuesta_img:'', respuesta_ok:1}, {respuesta_txt:'No', respuesta_img:'', respuesta_ok:0}]}";
	}

	// deja correr el hilo principal hasta que se cumpla la condición (10 s como mucho)
	protected static void esperar(Callable<Boolean> condicion) throws Exception {
		// 200 rounds of 50 ms make the 10 s cap. Idling the main looper runs work posted there by
		// background threads.
		for (int i = 0; i < 200 && !condicion.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked once more, so a timeout fails the test instead of passing silently.
		assertTrue(condicion.call());
	}

	// abre la app por SplashActivity y devuelve la actividad que esta lanza
	protected static Intent arrancar() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	// lo que dibuja un CircularProgressBar: su título y su subtítulo
	protected static String circulo(View circulo) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		circulo.draw(canvas);
		// The first two texts drawn are the title and subtitle, for example "3 aciertos".
		return shadowOf(canvas).getDrawnTextEvent(0).text + " " + shadowOf(canvas).getDrawnTextEvent(1).text;
	}

	protected static String texto(View v) {
		// Only for TextView and its subclasses.
		return ((TextView) v).getText().toString();
	}
}
