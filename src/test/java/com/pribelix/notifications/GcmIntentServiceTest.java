/*
 * Drives push messages through the real path, manifest receiver then GcmIntentService, and
 * inspects the notification posted. recibir checks along the way that the service was started
 * under a wake lock and that the lock is released once the message has been handled.
 */
package com.pribelix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pribelix.Base;
import com.pribelix.views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class GcmIntentServiceTest extends Base {

	private final NotificationManager notificaciones = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	// el mensaje llega como lo envía Android: al receptor del manifiesto, que arranca el servicio
	private Notification recibir(String... extras) {
		Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pribelix");
		// Extras come as key, value pairs, so an odd count would index past the end.
		for (int i = 0; i < extras.length; i += 2) {
			mensaje.putExtra(extras[i], extras[i + 1]);
		}
		// Sent ordered so the receiver can set a result code; idling the main looper delivers it.
		context.sendOrderedBroadcast(mensaje, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent servicio = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The service is built and its onHandleIntent called directly, so handling finishes before
		// the next assertion.
		Robolectric.buildIntentService(GcmIntentService.class, servicio).create().get().onHandleIntent(servicio);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Null when nothing was posted under NOTIFICATION_ID.
		return shadowOf(notificaciones).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	@Test
	public void mensajesNotificados() throws Exception {
		// An empty titulo gives the default title, and tapping the notification opens
		// SplashActivity.
		Notification n = recibir("mensaje", "Nuevas preguntas", "titulo", "");
		assertEquals("Quiz 30 segundos", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nuevas preguntas", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Nuevas preguntas", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// With destino "descarga", the tap opens the store page of the package given in id_objeto.
		n = recibir("mensaje", "Prueba otro juego", "titulo", "Novedad", "destino", "descarga", "id_objeto", "com.pribelix.otro");
		assertEquals("Novedad", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("market://details?id=com.pribelix.otro", shadowOf(n.contentIntent).getSavedIntent().getDataString());

		// sin mensaje no se publica nada
		notificaciones.cancelAll();
		// Earlier notifications were cleared just before, so a count of zero shows this message
		// posted nothing.
		recibir("message_type", "send_error", "titulo", "Error");
		assertEquals(0, shadowOf(notificaciones).size());
	}
}
