/*
 * Records the URL and body passed to WebView.postUrl under Robolectric, so tests can read what a
 * page posted.
 */
package com.lanbedex.activities;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Host configuration: the WebView keeps what a page posted, as it keeps what it loaded. */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
	String postedUrl;
	String postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		// The posted bytes are decoded with the platform's default charset.
		postedData = new String(postData);
	}
}
