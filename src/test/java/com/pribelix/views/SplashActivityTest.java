/*
 * Robolectric tests of SplashActivity start-up with and without network, with the server up or
 * stopped, and on first and repeated launches. Each test checks what the launch leaves behind: a
 * toast, the config() preferences, the questions Utils.cargaPreguntas loads, and whether
 * MainActivity is started next.
 */
package com.pribelix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pribelix.Base;
import com.pribelix.R;
import com.pribelix.helpers.Utils;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorQuiz;

public class SplashActivityTest extends Base {

	private void sinConexion() {
		// A null active network makes the ConnectivityManager shadow report no connection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void sinConexionUsaLaBaseDeDatos() throws Exception {
		sinConexion();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Offline with no questions saved yet, the launch shows "ERROR" and starts nothing.
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());

		guardarPreguntasDelServidor();
		// Once questions are saved, the same offline launch goes on to MainActivity.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void primerArranqueDescargaConfiguracionYPreguntas() throws Exception {
		assertEquals(MainActivity.class.getName(), arrancar().getComponent().getClassName());
		assertEquals(3, config().getInt("preguntas_sube_nivel", 0));
		assertEquals("Principiante|Experto", config().getString("nombres_niveles", ""));
		assertEquals(300000, config().getLong("tiempo_publi", 0));
		assertEquals(2, Utils.cargaPreguntas(context).size());
		assertEquals(7, Utils.cargaPreguntas(context).get(0).getPreguntasNivel().size());

		// con la misma versión no vuelve a descargar
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// peek leaves the started intent in place; the wait ends as soon as the launch moves on.
		esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The status text stays at the configuration step, because the questions are already at
		// the current version.
		assertEquals("Cargando configuración", ((TextView) splash.findViewById(R.id.textoEstado)).getText().toString());
	}

	@Test
	public void sinServidorAvisaYUsaLaBaseDeDatos() throws Exception {
		servidor.parar();
		guardarPreguntasDelServidor();
		assertEquals(MainActivity.class.getName(), arrancar().getComponent().getClassName());
		assertEquals(context.getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void siFallanLasPreguntasSeDescarganEnElSiguienteArranque() throws Exception {
		// la configuración trae una versión nueva y las preguntas se piden a un servidor caído
		ServidorQuiz caido = new ServidorQuiz();
		// ServidorQuiz binds a free port, so after parar() requests to caido's url fail.
		caido.parar();
		// create() alone begins the launch before the url below is swapped in.
		Robolectric.buildActivity(SplashActivity.class).create();
		config().edit().putString("servidor", caido.url()).commit();
		esperar(() -> "ERROR".equals(ShadowToast.getTextOfLatestToast()));

		config().edit().putString("servidor", servidor.url()).commit();
		// With the working url back, a full launch fetches the questions the failed one missed: 2
		// entries.
		assertEquals(MainActivity.class.getName(), arrancar().getComponent().getClassName());
		assertEquals(2, Utils.cargaPreguntas(context).size());
	}
}
