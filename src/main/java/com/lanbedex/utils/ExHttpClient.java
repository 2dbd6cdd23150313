/*
 * Builds an Apache DefaultHttpClient with its default settings; the context argument is not used.
 */
package com.lanbedex.utils;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of ServerApi's requests; HTTPS is checked against the platform's default trust.
 */
public class ExHttpClient extends DefaultHttpClient {

	public ExHttpClient(Context context) {
		super();
	}
}
