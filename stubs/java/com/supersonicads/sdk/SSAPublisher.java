// Stand-in for the Supersonic offer wall (plain, see README): it logs what the app asks of it.
package com.supersonicads.sdk;

import android.app.Activity;
import android.util.Log;

import com.supersonicads.sdk.listeners.OnOfferWallListener;

import java.util.Map;

public class SSAPublisher {
	private static final String TAG = "SSAPublisher";

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void showOfferWall(String applicationKey, String userId, Map<String, String> extraParameters, OnOfferWallListener listener) {
		Log.i(TAG, "offer wall " + applicationKey + " shown for user " + userId);
		listener.onOWShowSuccess();
	}
}
