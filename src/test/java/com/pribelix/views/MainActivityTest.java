/*
 * Robolectric tests of MainActivity, each launch built by main() from the Intent that arrancar()
 * returns, so one test can relaunch several times over the same preferences and the same running
 * servidor. The tests steer the stubbed Google services through the static GoogleApiClient.fallo,
 * then read back Games.Leaderboards.puntuaciones, ShadowLog entries and servidor.peticiones. Stub
 * callbacks and server requests arrive later, so results are awaited with esperar or by idling the
 * main looper.
 */
package com.pribelix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribelix.Base;
import com.pribelix.R;
import com.pribelix.helpers.ObjectSerializer;
import com.pribelix.model.MyGameProgress;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Base {

	@After
	public void conectarDeNuevo() {
		// fallo is static and outlives the test, so a failure left set here would make every later
		// connect() report onConnectionFailed.
		GoogleApiClient.fallo = null;
	}

	private MainActivity main() throws Exception {
		return Robolectric.buildActivity(MainActivity.class, arrancar()).setup().get();
	}

	private SharedPreferences preferencias(String nombre) {
		return context.getSharedPreferences("com.pribelix." + nombre, Context.MODE_PRIVATE);
	}

	@Test
	public void estadisticasYCompartir() throws Exception {
		MyGameProgress progreso = new MyGameProgress();
		progreso.guardarPuntuacion(1500);
		// Of 1557 answers, 1530 right is 98.27% and 27 wrong is 1.73%; the checks below expect 98
		// and 1, with the fractions dropped.
		progreso.setAciertos(1530);
		progreso.setFallos(27);
		// Stored before main() so the serialized progress is already in place when the activity is
		// created.
		preferencias("game").edit().putString("progreso", ObjectSerializer.serialize(progreso)).commit();
		Activity main = main();
		assertEquals("1500", texto(main.findViewById(R.id.puntos)));
		assertEquals("1.5k aciertos", circulo(main.findViewById(R.id.progresoAciertos)));
		assertEquals("27 fallos", circulo(main.findViewById(R.id.progresoFallos)));
		// los círculos se llenan hasta el porcentaje de aciertos y de fallos
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The stub's animateProgressTo posts one step every 10 ms, so 98 steps take about 980 ms,
		// well within the 5 s idled above.
		assertEquals(98, ((ProgressBar) main.findViewById(R.id.progresoAciertos)).getProgress());
		assertEquals(1, ((ProgressBar) main.findViewById(R.id.progresoFallos)).getProgress());

		main.findViewById(R.id.eventoCompartir).performClick();
		// The started intent carries the share intent in EXTRA_INTENT, the way a chooser intent
		// wraps its target.
		Intent compartir = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).startsWith("He conseguido 1500 puntos en Quiz 30 segundos."));
	}

	@Test
	public void rankingInicioYCierreDeSesion() throws Exception {
		MainActivity main = main();
		// The Plus stub gives the name "Jugador de prueba" only once the client is connected, and
		// connect() reports that through a posted callback, hence the wait.
		esperar(() -> texto(main.findViewById(R.id.nombre)).equals("Jugador de prueba"));
		assertEquals(Long.valueOf(0), Games.Leaderboards.puntuaciones.get(context.getString(R.string.scoreboard)));

		main.findViewById(R.id.eventoRanking).performClick();
		assertEquals(1005, shadowOf(main).getNextStartedActivityForResult().requestCode);
		// Feeding result 10001 back for request 1005 must leave no player signed in, shown as
		// "Anónimo".
		main.onActivityResult(1005, 10001, null);
		assertEquals("Anónimo", texto(main.findViewById(R.id.nombre)));
	}

	@Test
	public void falloDeConexionQuitaElAutologin() throws Exception {
		// Set before main() so the first connect() calls onConnectionFailed; the BaseGameUtils
		// stub then shows the fallback message in the AlertDialog read below.
		GoogleApiClient.fallo = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
		MainActivity main = main();
		// With default true, a missing key keeps the wait going; only a stored false ends it.
		esperar(() -> !preferencias("game").getBoolean("autoLogin", true));
		assertEquals(context.getString(R.string.error_conexion), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// el inicio de sesión correcto conecta y vuelve a activar el autologin
		GoogleApiClient.fallo = null;
		main.onActivityResult(9001, Activity.RESULT_OK, null);
		esperar(() -> texto(main.findViewById(R.id.nombre)).equals("Jugador de prueba"));
		assertTrue(preferencias("game").getBoolean("autoLogin", false));
	}

	@Test
	public void publicidadSoloCadaTiempoPubli() throws Exception {
		main();
		main();
		// The InterstitialAd stub logs one "show" line per show() call, so a single entry means
		// the second launch showed no ad.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertEquals("show ca-app-pub-inicio", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
	}

	@Test
	public void registroGcmEnElServidor() throws Exception {
		main();
		// The GCM stub's id is random, so the expected query is built from the id saved in "regid"
		// once the wait ends.
		esperar(() -> preferencias("regid").getBoolean("importantes", false));
		String regid = preferencias("regid").getString("registration_id", "");
		assertEquals("regID=" + regid + "&AppName=quiz30segundos&activar=1&typeText=importantes", servidor.peticiones.get(0));

		// A second launch with the id already stored sends conexion=1 instead; peticiones grows in
		// launch order, hence the index.
		main();
		esperar(() -> servidor.peticiones.size() == 2);
		assertEquals("regID=" + regid + "&AppName=quiz30segundos&conexion=1", servidor.peticiones.get(1));

		// con otra versión de la app se registra de nuevo y se envía el id viejo
		preferencias("regid").edit().putInt("appVersion", 0).commit();
		// With appVersion reset to 0 the stored id counts as stale: a new id is registered and the
		// old one is sent as oldId.
		main();
		esperar(() -> servidor.peticiones.size() == 3);
		assertTrue(servidor.peticiones.get(2).endsWith("&actualizar=1&oldId=" + regid));
	}

	@Test
	public void registroGcmSinServidor() throws Exception {
		Intent intent = arrancar();
		// arrancar() runs while the server is still up; only the requests made after parar() meet
		// the stopped server.
		servidor.parar();
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		esperar(() -> "Error de conexión con el servidor".equals(ShadowToast.getTextOfLatestToast()));
		// Default true, so this passes only if false was actually stored.
		assertFalse(preferencias("regid").getBoolean("importantes", true));
	}
}
