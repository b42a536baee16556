/*
 * Builds horizontal slide animations measured in fractions of the parent's width: 1.0 is one full
 * width to the right, -1.0 one to the left, and the vertical offset stays 0. Each call returns a
 * new animation that speeds up as it runs.
 */
package com.pribelix.helpers;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animations {

	public static Animation inFromRightAnimation(long duration) {
		return desplazamiento(1.0f, 0.0f, duration);
	}

	public static Animation inFromLeftAnimation(long duration) {
		return desplazamiento(-1.0f, 0.0f, duration);
	}

	public static Animation outToLeftAnimation(long duration) {
		return desplazamiento(0.0f, -1.0f, duration);
	}

	private static Animation desplazamiento(float desde, float hasta, long duration) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, desde, Animation.RELATIVE_TO_PARENT, hasta,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(duration);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}
}
