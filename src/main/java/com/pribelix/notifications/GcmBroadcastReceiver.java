/*
 * Forwards each incoming push message intent unchanged to GcmIntentService through
 * startWakefulService, which holds a wake lock until the service reports completion, and marks the
 * ordered broadcast result as OK.
 */
package com.pribelix.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Pasa el mensaje a GcmIntentService manteniendo el dispositivo despierto
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}
}
