/*
 * Robolectric smoke run that starts the app from its launcher activity, follows it into the next
 * screen and prints what each shows, asserting only that each wait condition is eventually met.
 */
package com.pribelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

// Arranca la app como Android, por su actividad lanzadora, contra el servidor del quiz de esta máquina,
// e imprime lo que muestra cada pantalla: mvn -q test -Dtest=Arranque
public class Arranque extends Base {

	@SuppressWarnings("unchecked")
	@Test
	public void abrirLaApp() throws Exception {
		Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class is known only by name from the manifest, hence the unchecked cast.
		Class<Activity> clase = (Class<Activity>) Class.forName(lanzador.getComponent().getClassName());
		final Activity splash = Robolectric.buildActivity(clase, lanzador).setup().get();
		// Waits until the splash screen has asked to start another activity; peek leaves that
		// intent in place for getNextStartedActivity below.
		esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
		System.out.println(clase.getSimpleName() + ": " + texto(splash.findViewById(R.id.textoEstado)));

		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(siguiente.getComponent().getClassName()), siguiente).setup().get();
		// Waits until the name view shows something other than "Anónimo" before reading the
		// screen.
		esperar(() -> !texto(main.findViewById(R.id.nombre)).equals("Anónimo"));
		System.out.println(main.getClass().getSimpleName() + ": " + texto(main.findViewById(R.id.nombre)) + ", " + texto(main.findViewById(R.id.puntos)) + " " + texto(main.findViewById(R.id.textPuntos))
				+ ", " + circulo(main.findViewById(R.id.progresoAciertos)) + ", " + circulo(main.findViewById(R.id.progresoFallos))
				+ " | " + texto(main.findViewById(R.id.jugar)) + " | " + texto(main.findViewById(R.id.ranking)) + " | " + texto(main.findViewById(R.id.compartir)));
	}
}
