/*
 * Drives MainActivity's start-up against the account server that appWithAccount prepares, and
 * checks what the settings answer leaves behind: fields on SipClientApplication, the credit label
 * and the dialogs it raises. Each test stores an account, builds the activity with setup() and
 * then polls with waitFor, because the answers arrive after setup() returns. The assertions only
 * hold once the awaited text or field has changed.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static com.lanbedex.activities.AppTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanbedex.bgsound.R;
import com.lanbedex.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class InitialSettingsTest {

	/** The start asks the server; the balance shows, and the server's message with its View link. */
	@Test
	public void storedAccountGetsSettingsBalanceAndMessage() throws Exception {
		SipClientApplication app = appWithAccount("5550001");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView credit = activity.findViewById(R.id.lblCredit);
		// The three field checks that follow rely on the settings already being applied by the
		// time the balance text has appeared.
		waitFor("the balance", () -> credit.getText().toString().equals("Balance: 12.50"));
		assertEquals("sip.reg.example", app._sipServer);
		assertEquals(1, app._pricePlan);
		assertTrue(app._earnCredit);

		waitFor("the server's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New effects are coming soon", shadowOf(dialog).getMessage().toString());
		// The dialog's click handler is posted to the main looper rather than run inline, so the
		// looper is idled before the started activity is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.service.example/bgsound/news.php", view.getDataString());
	}

	/** A prefix the server does not serve gives plan 999 and its notice. */
	@Test
	public void unservedCountryShowsNotice() throws Exception {
		SipClientApplication app = appWithAccount("5550002");
		// Written after the account is stored and before the activity is built, so the prefix is
		// already in DB when start-up runs.
		new DB(app).putString("InitialPrefix", "850");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the plan", () -> app._pricePlan == 999);
		// Searching every dialog shown, not only the latest, keeps the check independent of which
		// dialog happened to appear last.
		waitFor("the notice", () -> ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> "This country is not supported".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
	}

	/** An account the server does not know shows its error text instead of a balance. */
	@Test
	public void unknownAccountShowsErrorText() throws Exception {
		appWithAccount("5559999");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView credit = activity.findViewById(R.id.lblCredit);
		// The same credit label that shows the balance carries the server's error text, matched
		// exactly.
		waitFor("the error", () -> credit.getText().toString().equals("The user doesn't exist"));
	}
}
