// Stand-in for the Facebook SDK's app events (not rebuilt here): activations are logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	/**
	 * Logs; sends nothing.
	 */
	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activateApp");
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEventsLogger", "deactivateApp");
	}
}
