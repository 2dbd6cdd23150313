/*
 * Picks audio defaults from the Android build product and API level, on top of a cached API-level
 * lookup.
 */
package com.lanbedex.sip;

import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class SipSettings {
	private static final String TAG = "SipSettings";

	public static float getSndMicLevel() {
		float micLevel = 0.4f;
		if (android.os.Build.PRODUCT.equalsIgnoreCase("htc_supersonic")) {
			micLevel = 0.5f;
			Log.d(TAG, "evo 4");
		}
		return micLevel;
	}

	/**
	 * Returns 0 on API 9 or later. Below that it returns MODE_IN_CALL, except 0 for the
	 * htc_supersonic product.
	 */
	public static int getAudioMode() {
		int mode = 0;
		if (!isCompatible(9)) {
			Build.DEVICE.toUpperCase().startsWith("GT-I9000");
			if (android.os.Build.PRODUCT.equalsIgnoreCase("htc_supersonic")) { // htc evo 4g
				mode = 0;
			} else {
				mode = AudioManager.MODE_IN_CALL;
			}
		}
		return mode;
	}

	private static int currentApi = 0;

	/**
	 * Caches the first positive result. An SDK string equal to the Cupcake code (3) settles it;
	 * otherwise SDK_INT is read by reflection. A failure there returns 0 without caching, so the
	 * next call tries again.
	 */
	public static int getApiLevel() {
		if (currentApi > 0) {
			return currentApi;
		}
		if (Build.VERSION.SDK
			.equalsIgnoreCase(android.os.Build.VERSION_CODES.CUPCAKE + "")) {
			currentApi = android.os.Build.VERSION_CODES.CUPCAKE;
		} else {
			try {
				currentApi = Build.VERSION.class.getDeclaredField("SDK_INT")
					.getInt(null);
			} catch (Exception e) {
				return 0;
			}
		}
		return currentApi;
	}

	public static boolean isCompatible(int apiLevel) {
		return getApiLevel() >= apiLevel;
	}

}
