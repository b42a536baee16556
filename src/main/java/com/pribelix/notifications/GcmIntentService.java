/*
 * Runs on the IntentService worker thread for each intent handed over by GcmBroadcastReceiver,
 * reads its message type through GoogleCloudMessaging and posts a notification built from the
 * bundle extras. Send-error and deleted types post at once; a normal message first sleeps five
 * times for 5 seconds. Every call ends with completeWakefulIntent, even for empty extras or
 * unhandled types, so the receiver's wake lock is released.
 */
package com.pribelix.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pribelix.R;
import com.pribelix.views.SplashActivity;

public class GcmIntentService extends IntentService {
	
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Computed once when the class loads, from the clock modulo Integer.MAX_VALUE, so it is
	 * non-negative and fixed for the process; every notify call uses it, so a new notification
	 * replaces the one still shown.
	 */
	public static final int NOTIFICATION_ID = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type, ignoring any message
			 * types that are not handled here.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification(extras, 1);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(extras, 2);
			
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) { // aqui es cuando obtenemos el mensaje

				/*Simulamos un procesamiento en segundo plano*/
				for (int i = 0; i < 5; i++) {
					Log.i("Quiz30", "Working... " + (i + 1)
							+ "/5 @ " + SystemClock.elapsedRealtime());
					// An interrupt is caught and ignored and the loop moves on to the next pass,
					// so the total wait can be shorter than 25 seconds.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i("Quiz30", "Completed work @ " + SystemClock.elapsedRealtime());
				
				
				// Post notification of received message.
				sendNotification(extras, 0);
				Log.i("Quiz30", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle extras, int codeError) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String msg = extras.getString("mensaje");
		String strObjeto;
		
		// With no mensaje extra nothing is posted and only an error is logged; an empty mensaje
		// becomes Error.
		if (msg != null) {
		
			if (msg.equals(""))
				msg = "Error";

			String destino = extras.getString("destino");
			
			String titulo;
			
			strObjeto = extras.getString("id_objeto");
			try{
				Integer.parseInt(strObjeto);
			}catch(Exception e){}
			
			titulo = extras.getString("titulo");
			
			// A null or empty titulo falls back to the app_name string resource.
			if (titulo == null) {
				titulo = getString(R.string.app_name);
				
			} else if (titulo.equals("")) {
				titulo = getString(R.string.app_name);
			}
			
			
			Intent intent;
			PendingIntent contentIntent = null;
			
			if(destino != null && destino.equals("descarga")){
				Uri uri = Uri.parse("market://details?id=" + strObjeto);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				contentIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

			} else {
				intent = new Intent(this, SplashActivity.class);
				contentIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// setAutoCancel removes the notification when tapped, and BigTextStyle lets a long msg
			// expand beyond one line.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
			
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(titulo)
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(msg)).setAutoCancel(true)
					.setContentText(msg);
			
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} else {
			Log.e("Quiz30", "Error sending nofification");
		}
	}
}
