// Stand-in for Google Mobile Ads (not rebuilt here): the ad callbacks.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded here.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
