/*
 * Tests the caller ID change started from the About screen, against the account server. The server
 * refuses one stored account with its own text and lets the other make the change. For the allowed
 * account, a number of a bad length gives a toast and a new prompt, and a good number is stored in
 * the application and shown on the Account screen.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.answerDialog;
import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static com.lanbedex.activities.AppTestUtil.waitFor;
import static com.lanbedex.activities.AppTestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.widget.TextView;

import com.lanbedex.bgsound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CallerIdTest {

	/** The server refuses an account that has not paid, with its own text. */
	@Test
	public void refusedChangeShowsServerText() throws Exception {
		appWithAccount("5550003");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btnCorrectPhone).performClick();
		// The refusal text comes from the server, so the test waits for the toast instead of
		// asserting at once.
		waitFor("the refusal", () -> "Only accounts that have bought minutes can change their caller ID".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Allowed: a number of a bad length is asked again, a good one is stored and shown on the Account screen. */
	@Test
	public void allowedChangeChecksLengthAndStores() throws Exception {
		SipClientApplication app = appWithAccount("5550004");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btnCorrectPhone).performClick();
		Dialog first = waitForDialog("My Phone");

		answerDialog("12345");
		assertEquals(about.getString(R.string.about_correct_phone_err_phone), ShadowToast.getTextOfLatestToast());
		// A different dialog instance means the prompt was shown again, not left open.
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());

		answerDialog("+1 415 555 0199");
		waitFor("the update", () -> "Your phone have been successfully changed".equals(ShadowToast.getTextOfLatestToast()));
		// The stored caller ID keeps only the digits of what was typed.
		assertEquals("14155550199", app._callerID);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("14155550199", ((TextView) account.findViewById(R.id.txtMyPhone)).getText().toString());
	}
}
