// Stand-in for the Tapjoy offer wall (plain, see README): it logs what the app asks of it.
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	private static final TapjoyConnect INSTANCE = new TapjoyConnect();
	private String userID = "";

	public static TapjoyConnect getTapjoyConnectInstance() {
		return INSTANCE;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void showOffers() {
		Log.i(TAG, "offer wall shown for user " + userID);
	}
}
