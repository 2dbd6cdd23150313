/*
 * Helpers every screen test builds on. appWithAccount starts the account server and stores an
 * account ID, and waitFor and waitForDialog poll the main looper until the app's answer arrives.
 * returnPurchase and answerDialog play the user's part. Tests call appWithAccount first, then
 * drive the screens, then wait.
 */
package com.lanbedex.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanbedex.utils.DB;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import accountserver.AccountServer;

/** What the tests share: the account server, a stored account, waiting, the purchase screen, answering dialogs. */
final class AppTestUtil {

	/** The application with this account ID stored, as after a registration, and the server up. */
	static SipClientApplication appWithAccount(String accountId) throws Exception {
		AccountServer.start();
		SipClientApplication app = (SipClientApplication) RuntimeEnvironment.getApplication();
		DB db = new DB(app);
		// Written under the key Timeout, which the reconnect test reads back after an account
		// switch.
		db.putString("Timeout", accountId);
		db.close();
		return app;
	}

	/** Runs the main looper until the condition holds; the server and the SIP stack answer from their threads. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Ten-second deadline; the looper runs before every check, so answers posted by the server
		// or SIP threads get handled and a condition that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Sleeping 20 ms between rounds gives the background threads time to post their
			// answers.
			Thread.sleep(20);
		}
	}

	/** Waits until the latest dialog shown has this title. */
	static AlertDialog waitForDialog(String title) throws InterruptedException {
		waitFor("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Plays the purchase screen's part: returns its result to the activity that started it. */
	static void returnPurchase(Activity act) {
		// Takes the intent the screen started for a result and hands RESULT_OK with an empty
		// intent back for it.
		Intent purchase = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(purchase, Activity.RESULT_OK, new Intent());
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	static void answerDialog(String text) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view tree is searched for its first text field; a dialog without one makes
		// editText return null and this line throw a NullPointerException.
		editText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button click posted before the caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first: the view itself, then each child in order; returns null when the tree holds no
	 * EditText.
	 */
	static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
