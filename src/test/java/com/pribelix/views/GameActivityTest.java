/*
 * Plays GameActivity under Robolectric against the local quiz server, clicking answers as a player
 * would and advancing the main looper's clock to let the timer and delays run. Helpers tell a text
 * question, whose answers are rows inside contenedorRespuesta, from an image question shown in the
 * grid; the tests read points, dialogs, saved progress and started activities to check scoring,
 * levels, timing, warnings and navigation.
 */
package com.pribelix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.pribelix.Base;
import com.pribelix.R;
import com.pribelix.helpers.ObjectSerializer;
import com.pribelix.model.MyGameProgress;
import com.pribelix.model.Respuesta;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class GameActivityTest extends Base {

	// las respuestas de texto correctas de stubs/servidor/datos/preguntas.json
	private static final List<String> CORRECTAS = Arrays.asList("Madrid", "Ocho", "Sí", "2", "3", "Francia", "Triángulo", "56", "Cervantes", "Marte", "Venus");

	/**
	 * Advances the paused main looper's clock by ms, running every task due in that span, such as
	 * timer ticks and delays between questions.
	 */
	private static void pasar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Starts the game directly, without the splash screen, and returns once the loading container
	 * has been hidden.
	 */
	private static Activity juego() throws Exception {
		final Activity juego = Robolectric.buildActivity(GameActivity.class).setup().get();
		esperar(() -> juego.findViewById(R.id.contenedorProgreso).getVisibility() == View.GONE);
		return juego;
	}

	// pulsa en la pregunta a la vista: bien, las correctas; mal, primero las incorrectas
	private static void responder(Activity juego, boolean bien) {
		ViewGroup lista = (ViewGroup) juego.findViewById(R.id.contenedorRespuesta);
		GridView grid = (GridView) juego.findViewById(R.id.grid);
		// A text question fills contenedorRespuesta with one child holding a row per answer;
		// otherwise the answers are in the grid.
		boolean enLista = lista.getChildCount() > 0;
		int n = enLista ? ((ViewGroup) lista.getChildAt(0)).getChildCount() : grid.getCount();
		// A right answer takes one pass; a wrong one takes a second pass that also clicks the
		// correct answers.
		for (int pasada = 0; pasada < (bien ? 1 : 2); pasada++) {
			for (int i = 0; i < n; i++) {
				View v = enLista ? ((ViewGroup) lista.getChildAt(0)).getChildAt(i) : grid.getChildAt(i);
				// Rows are judged by their second child's text against CORRECTAS, grid cells by
				// the Respuesta's respuesta_ok flag.
				boolean ok = enLista ? CORRECTAS.contains(texto(((ViewGroup) v).getChildAt(1))) : ((Respuesta) grid.getItemAtPosition(i)).getRespuesta_ok() == 1;
				// With bien, pass 0 clicks only correct answers; otherwise pass 0 clicks the
				// incorrect ones (ok false equals false) and pass 1 the correct ones.
				if (ok == (bien || pasada == 1)) {
					// Grid cells are clicked through performItemClick, which reaches the grid's
					// item listener; rows use their own click handlers.
					if (enLista) v.performClick(); else grid.performItemClick(v, i, i);
				}
			}
		}
	}

	private static boolean visible(Activity juego, int id) {
		return juego.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// la pregunta a la vista, reconocida por sus respuestas, no deja ver la imagen, el texto ni la rejilla de la anterior
	private static void comprobarPregunta(Activity juego) {
		ViewGroup lista = (ViewGroup) juego.findViewById(R.id.contenedorRespuesta);
		boolean enLista = lista.getChildCount() > 0;
		// For the grid only the count is known, e.g. "imágenes 2"; for rows the answer texts are
		// joined, each followed by a space.
		String respuestas = enLista ? "" : "imágenes " + ((GridView) juego.findViewById(R.id.grid)).getCount();
		for (int i = 0; enLista && i < ((ViewGroup) lista.getChildAt(0)).getChildCount(); i++) {
			respuestas += texto(((ViewGroup) ((ViewGroup) lista.getChildAt(0)).getChildAt(i)).getChildAt(1)) + " ";
		}
		// Francia y Triángulo responden a preguntas con imagen; la de dos respuestas de imagen no tiene texto
		boolean sinTexto = respuestas.contains("Francia") || respuestas.equals("imágenes 2");
		assertEquals(sinTexto || respuestas.contains("Triángulo"), visible(juego, R.id.image));
		assertEquals(!sinTexto, visible(juego, R.id.text));
		assertEquals(!enLista, visible(juego, R.id.grid));
	}

	private static View fila(Activity juego, String respuesta) {
		ViewGroup filas = (ViewGroup) ((ViewGroup) juego.findViewById(R.id.contenedorRespuesta)).getChildAt(0);
		// No upper bound: an answer text not on screen ends in a NullPointerException once
		// getChildAt runs past the last row and returns null.
		for (int i = 0; ; i++) {
			if (texto(((ViewGroup) filas.getChildAt(i)).getChildAt(1)).equals(respuesta)) return filas.getChildAt(i);
		}
	}

	@Test
	public void partidaDesdeJugarHastaElFinDelTiempo() throws Exception {
		// arrancar() gives the intent the splash screen sends, so MainActivity starts as it would
		// after launch.
		Activity main = Robolectric.buildActivity(MainActivity.class, arrancar()).setup().get();
		main.findViewById(R.id.eventoJugar).performClick();
		// GameActivity is built from the intent the Jugar click started.
		final Activity juego = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		esperar(() -> juego.findViewById(R.id.contenedorProgreso).getVisibility() == View.GONE);
		assertEquals(" 30\"", texto(juego.findViewById(R.id.time)));
		pasar(1000);

		// las siete preguntas del primer nivel: cuatro fallos y tres aciertos, que suben de nivel
		for (int i = 0; i < 7; i++) {
			comprobarPregunta(juego);
			// i >= 4 makes questions 0 to 3 wrong and 4 to 6 right: 4 fallos, 3 aciertos and 3
			// points.
			responder(juego, i >= 4);
			pasar(2000);
		}
		Dialog nivel = ShadowDialog.getLatestDialog();
		assertEquals("Experto", texto(nivel.findViewById(R.id.nivel)));
		// The level dialog reports the next level's name, the bonus seconds and the totals so far.
		assertEquals("+10 segundos", texto(nivel.findViewById(R.id.segundosGanados)));
		assertEquals("3", texto(nivel.findViewById(R.id.puntos)));
		assertEquals("3 aciertos", circulo(nivel.findViewById(R.id.progresoAciertos)));
		assertEquals("4 fallos", circulo(nivel.findViewById(R.id.progresoFallos)));
		// seguir is clicked, then 1500 ms pass before the next question is checked.
		nivel.findViewById(R.id.seguir).performClick();
		pasar(1500);

		// en el último nivel un acierto vale 2 puntos; luego se acaba el tiempo
		comprobarPregunta(juego);
		responder(juego, true);
		pasar(2000);
		comprobarPregunta(juego);
		// A wrong answer, then 60 s, more than the time left, runs the clock out.
		responder(juego, false);
		pasar(60000);
		Dialog fin = ShadowDialog.getLatestDialog();
		// Totals: 3 + 2 = 5 points, 3 + 1 = 4 aciertos, 4 + 1 = 5 fallos.
		assertEquals("5", texto(fin.findViewById(R.id.puntos)));
		assertEquals("4 aciertos", circulo(fin.findViewById(R.id.progresoAciertos)));
		assertEquals("5 fallos", circulo(fin.findViewById(R.id.progresoFallos)));
		assertEquals(" 0\"", texto(juego.findViewById(R.id.time)));
		assertEquals(0, ((ProgressBar) juego.findViewById(R.id.barraProgreso)).getProgress());
		// el temporizador no se vuelve a programar una vez acabado
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		// Progress is kept in the "com.pribelix.game" preferences under "progreso" as an
		// ObjectSerializer string.
		MyGameProgress progreso = (MyGameProgress) ObjectSerializer.deserialize(context.getSharedPreferences("com.pribelix.game", 0).getString("progreso", null));
		// Record 5, 4 aciertos, 5 fallos and one game played.
		assertEquals(Arrays.asList(5, 4, 5, 1), Arrays.asList(progreso.getPuntuacion(), progreso.getAciertos(), progreso.getFallos(), progreso.getNum_partidas()));

		// menu on the final dialog returns to MainActivity.
		fin.findViewById(R.id.menu).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(juego).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void demasiadoRapidoTerminaConAvisoPublicidadYEventos() throws Exception {
		// Sets intervalo_publi to 1 and codigo_publi_2, the ad unit the first InterstitialAd log
		// is expected to show.
		config().edit().putInt("intervalo_publi", 1).putString("codigo_publi_2", "ca-app-pub-fin").commit();
		guardarPreguntasDelServidor();
		Activity juego = juego();
		// Five correct answers only 300 ms apart must end with the speed warning dialog.
		for (int i = 0; i < 5; i++) {
			pasar(300);
			responder(juego, true);
		}
		assertEquals("¿No vas un poco rápido?", texto(ShadowDialog.getLatestDialog().findViewById(R.id.mensaje)));
		assertEquals("show ca-app-pub-fin", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
		// An analytics event must carry the 4_aciertos label.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(l -> l.msg.contains("label=4_aciertos")));

		ShadowDialog.getLatestDialog().findViewById(R.id.retar).performClick();
		// retar starts a chooser, so the share intent is read from its EXTRA_INTENT.
		Intent retar = shadowOf(juego).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(retar.getStringExtra(Intent.EXTRA_TEXT).startsWith("He conseguido 4 puntos en Quiz 30 segundos."));
		ShadowDialog.getLatestDialog().findViewById(R.id.valorar).performClick();
		// valorar must open the app's own store page.
		assertEquals("market://details?id=com.pribelix", shadowOf(juego).getNextStartedActivity().getDataString());
	}

	@Test
	public void respuestasDeImagenAPasoNormalConUnaFechaReal() throws Exception {
		// 20/12/2026 10:00 UTC: sin respuestas de texto, la primera pausa es la fecha entera
		SystemClock.setCurrentTimeMillis(1797760800000L);
		// Six level-1 questions whose two answers are images with empty texts, so every question
		// uses the grid.
		String preguntas = "";
		for (int i = 1; i <= 6; i++) {
			preguntas += "," + pregunta(i, "¿" + i + "?", "", 1).replace("'Sí', respuesta_img:''", "'', respuesta_img:'circulo.png'").replace("'No', respuesta_img:''", "'', respuesta_img:'cuadrado.png'");
		}
		guardarPreguntas("{preguntas:[" + preguntas.substring(1) + "]}");
		Activity juego = juego();
		for (int i = 0; i < 5; i++) {
			// Answers 2 s apart; the test expects no warning dialog at this pace.
			pasar(2000);
			responder(juego, true);
		}
		pasar(2000);
		// Five correct answers at one point each.
		assertEquals("5", texto(juego.findViewById(R.id.puntos)));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void dialogoDeNivelPideConfirmacion() throws Exception {
		// preguntas_sube_nivel 1 makes the first correct answer raise the level and open the level
		// dialog.
		config().edit().putInt("preguntas_sube_nivel", 1).commit();
		guardarPreguntas("{preguntas:[" + pregunta(1, "a", "", 1) + "," + pregunta(2, "b", "", 2) + "]}");
		Activity juego = juego();
		pasar(2000);
		responder(juego, true);
		Dialog nivel = ShadowDialog.getLatestDialog();
		// menu asks for confirmation; the negative button cancels and the level dialog must stay
		// open.
		nivel.findViewById(R.id.menu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pasar(0);
		assertTrue(nivel.isShowing());
		// restart confirmed with the positive button must start GameActivity again.
		nivel.findViewById(R.id.restart).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pasar(0);
		assertEquals(GameActivity.class.getName(), shadowOf(juego).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dosCorrectasRetirarEleccionYSegundosDelUltimoNivel() throws Exception {
		// One correct question raises the level and puntos_nivel "5" sets the points; both
		// questions are level 1, so the rise happens on the last level.
		config().edit().putInt("preguntas_sube_nivel", 1).putString("puntos_nivel", "5").commit();
		guardarPreguntas("{preguntas:[{id_pregunta:1, pregunta_txt:'¿Cuáles son planetas?', pregunta_img:'', tema:'t', version_preguntas:1, nivel:1, respuestas:["
				+ "{respuesta_txt:'Marte', respuesta_img:'', respuesta_ok:1}, {respuesta_txt:'Venus', respuesta_img:'', respuesta_ok:1}, {respuesta_txt:'La Luna', respuesta_img:'', respuesta_ok:0}]},"
				+ "{id_pregunta:2, pregunta_txt:'¿Sí?', pregunta_img:'', tema:'t', version_preguntas:1, nivel:1, respuestas:[{respuesta_txt:'Sí', respuesta_img:'', respuesta_ok:1}, {respuesta_txt:'No', respuesta_img:'', respuesta_ok:0}]}]}");
		Activity juego = juego();
		pasar(3000);
		// Question order is not fixed, so wrong answers are given until the planets question is on
		// screen.
		while (!texto(juego.findViewById(R.id.text)).equals("¿Cuáles son planetas?")) {
			responder(juego, false);
			pasar(3000);
		}
		String puntos = texto(juego.findViewById(R.id.puntos));
		// Clicking Marte twice selects and then clears it; La Luna is then selected.
		fila(juego, "Marte").performClick();
		fila(juego, "Marte").performClick();
		fila(juego, "La Luna").performClick();
		// Points must not change while the chosen set is incomplete or wrong.
		assertEquals(puntos, texto(juego.findViewById(R.id.puntos)));
		// La Luna is cleared and Venus selected; the time is read just before the last click.
		fila(juego, "La Luna").performClick();
		fila(juego, "Venus").performClick();
		String tiempo = texto(juego.findViewById(R.id.time)).trim();
		fila(juego, "Marte").performClick();
		// Choosing Marte completes both correct answers and adds the 5 points of puntos_nivel.
		assertEquals(Integer.parseInt(puntos) + 5 + "", texto(juego.findViewById(R.id.puntos)));

		// en el último nivel no hay diálogo: se ganan los segundos y se sigue
		assertEquals(" " + (Integer.parseInt(tiempo.replace("\"", "")) + 10) + "\"", texto(juego.findViewById(R.id.time)));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sinPreguntasVuelveASplash() throws Exception {
		// A stored question version of 2 while the database holds no questions.
		config().edit().putInt("version_actual_preguntas", 2).commit();
		final Activity juego = Robolectric.buildActivity(GameActivity.class).setup().get();
		esperar(() -> shadowOf(juego).peekNextStartedActivity() != null);
		assertEquals(SplashActivity.class.getName(), shadowOf(juego).getNextStartedActivity().getComponent().getClassName());
		// The stored version must be reset to 0 on the way back to the splash screen.
		assertEquals(0, config().getInt("version_actual_preguntas", -1));
	}
}
