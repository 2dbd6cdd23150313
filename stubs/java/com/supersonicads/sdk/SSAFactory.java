// Stand-in for the Supersonic offer wall (plain, see README).
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
	private static final SSAPublisher PUBLISHER = new SSAPublisher();

	public static SSAPublisher getPublisherInstance(Activity activity) {
		return PUBLISHER;
	}
}
