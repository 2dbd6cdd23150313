/*
 * Drives the purchase and reconnect flows of the purchase screen against the account server that
 * appWithAccount starts, with the billing helper told what the next purchase returns. Each test
 * clicks a button, plays the billing result or types into the dialogs, then runs the main looper
 * until the server's answer arrives. After that it checks the stored account, the balance and the
 * toasts.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.answerDialog;
import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static com.lanbedex.activities.AppTestUtil.waitFor;
import static com.lanbedex.activities.AppTestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.lanbedex.bgsound.R;
import com.lanbedex.play_billing_util.IabHelper;
import com.lanbedex.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(AppTestRunner.class)
public class AccountServerJobsTest {

	/** A paid purchase is recharged on the server, the email is stored, the screen closes; a repeated order is refused. */
	@Test
	public void paidPurchaseRechargesAndStoresEmail() throws Exception {
		SipClientApplication app = appWithAccount("5550005");
		app._pricePlan = 1;
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		// The same order ID is set again for the second purchase below, so that purchase repeats
		// an order the server has already recharged.
		IabHelper.setNextPurchasePaid("GPA.3300-0001");
		pay.findViewById(R.id.btnBuy1).performClick();
		// Kept before the result returns, so the assertion checks that this particular progress
		// dialog was dismissed.
		ProgressDialog processing = pay._progressDlg;
		AppTestUtil.returnPurchase(pay);
		waitForDialog("Email");
		assertFalse(processing.isShowing());
		// Balance after the recharge; the same 16 is asserted after the refused repeat.
		assertEquals(16.0, app._lastBalance, 0.001);

		answerDialog("erin@new.example");
		waitFor("the screen to close", pay::isFinishing);
		assertEquals("Your purchase was successfully finished", ShadowToast.getTextOfLatestToast());
		assertEquals("erin@new.example", AccountServer.start().accounts.get("5550005").email);

		PayActivity again = Robolectric.buildActivity(PayActivity.class).setup().get();
		IabHelper.setNextPurchasePaid("GPA.3300-0001");
		again.findViewById(R.id.btnBuy1).performClick();
		AppTestUtil.returnPurchase(again);
		waitFor("the server's error", () -> "Billing error, please contact support".equals(
				String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Still 16: the refused order did not add to the account.
		assertEquals(16.0, app._lastBalance, 0.001);
	}

	/** Wrong email or password get their toasts; the right ones switch to the old account. */
	@Test
	public void reconnectSwitchesToOldAccount() throws Exception {
		SipClientApplication app = appWithAccount("5550006");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();

		// Three rounds on one screen: an unknown email, a known email with a wrong password, then
		// the right password; the screen must stay open after both failures.
		pay.findViewById(R.id.btnReconnect).performClick();
		answerDialog("nobody@mail.example");
		waitFor("the unknown email", () -> "The email does not exist, please contact support".equals(ShadowToast.getTextOfLatestToast()));

		pay.findViewById(R.id.btnReconnect).performClick();
		answerDialog("bob@mail.example");
		waitForDialog("Enter your password");
		answerDialog("not-bob-pw");
		waitFor("the wrong password", () -> "The password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.btnReconnect).performClick();
		answerDialog("bob@mail.example");
		waitForDialog("Enter your password");
		answerDialog("bob-pw");
		waitFor("the switch", pay::isFinishing);
		// The switch stores the old account's ID under the Timeout key, the same key
		// appWithAccount writes, and leaves SIP unregistered.
		assertEquals("5550002", new DB(app).getString("Timeout", ""));
		assertFalse(app.sipRegistered);
		assertTrue(ShadowToast.showedToast("You have successfully switched to your old account"));
	}
}
