/*
 * Tests the purchase screen. It checks the minute labels for each price plan and a purchase that
 * billing refuses by default. It also checks the web payment page used when billing is
 * unavailable, and the dialog of offer walls gated by the application's earn flag. minutes joins
 * the three labels so one assertion covers them all. The After method switches billing back to
 * available, because one test turns it off.
 */
package com.lanbedex.activities;

import static com.lanbedex.activities.AppTestUtil.appWithAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbedex.bgsound.R;
import com.lanbedex.play_billing_util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BuyScreenTest {

	@After
	public void billingBack() {
		IabHelper.setServiceAvailable(true);
	}

	/**
	 * Joins the three labels with slashes, for example 15/35/80 under plan 1.
	 */
	static String minutes(Activity pay) {
		return ((TextView) pay.findViewById(R.id.txtMinutes1)).getText() + "/" + ((TextView) pay.findViewById(R.id.txtMinutes2)).getText() + "/"
				+ ((TextView) pay.findViewById(R.id.txtMinutes3)).getText();
	}

	/** Minute labels by plan; billing as it answers by default: the complaint, and no dialog left running. */
	@Test
	public void labelsAndUnpaidPurchase() throws Exception {
		SipClientApplication app = appWithAccount("5550001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's settings request sets the price plan from the server; the labels are
		// checked only once plan 1 has arrived.
		AppTestUtil.waitFor("the server's plan", () -> app._pricePlan == 1);
		main.findViewById(R.id.btnBuy).performClick();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("15/35/80", minutes(pay));
		app._pricePlan = 2;
		// Plan 2 is checked on a newly built screen, giving 6/14/30 for the same three buttons.
		assertEquals("6/14/30", minutes(Robolectric.buildActivity(PayActivity.class).setup().get()));

		pay.findViewById(R.id.btnBuy2).performClick();
		// The progress dialog is up as soon as the button is clicked, before any billing result
		// exists.
		assertEquals("Processing...", shadowOf(pay._progressDlg).getMessage().toString());
		assertTrue(pay._progressDlg.isShowing());
		// No paid purchase was set, so the result leads to the error dialog, and the progress
		// dialog must be closed as well.
		AppTestUtil.returnPurchase(pay);
		AlertDialog complaint = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(complaint).getMessage().toString().startsWith("Error: Error purchasing the product"));
		assertFalse(pay._progressDlg.isShowing());
	}

	/** Billing unavailable: each buy button opens the PayPal page; back returns OK only after its completion page. */
	@Test
	public void payPalPageWhenBillingUnavailable() throws Exception {
		appWithAccount("5550001");
		IabHelper.setServiceAvailable(false);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		// Buttons and prices are paired by index: the first button gives 5, the second 10, the
		// third 20.
		int[] buttons = { R.id.btnBuy1, R.id.btnBuy2, R.id.btnBuy3 };
		String[] prices = { "5", "10", "20" };
		for (int i = 0; i < 3; i++) {
			pay.findViewById(buttons[i]).performClick();
			Intent web = shadowOf(pay).getNextStartedActivity();
			assertEquals(WebPayActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(prices[i], web.getStringExtra("price"));
			assertEquals("5550001", web.getStringExtra("user"));
			WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, web).setup().get();
			// The web view's shadow records the POST instead of loading it; the body carries the
			// button ID for the price and the account ID as custom.
			ShadowPostingWebView posted = Shadow.extract(page.findViewById(R.id.webview));
			assertEquals("https://www.paypal.com/cgi-bin/webscr", posted.postedUrl);
			assertEquals("hosted_button_id=BUTTON_ID_" + prices[i] + "&cmd=_s-xclick&custom=5550001", posted.postedData);
		}

		// Built by hand with the extras the buy buttons set, to try leaving the page before and
		// after completion.
		Intent web = new Intent().putExtra("user", "5550001").putExtra("price", "10");
		WebPayActivity left = Robolectric.buildActivity(WebPayActivity.class, web).setup().get();
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back before the completion URL has been seen gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());

		WebPayActivity paid = Robolectric.buildActivity(WebPayActivity.class, web).setup().get();
		WebView view = paid.findViewById(R.id.webview);
		// The completion URL is fed through the page's WebViewClient; back afterwards returns
		// RESULT_OK and finishes the page.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.service.example/pp_return_form_complete_android.php");
		paid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
		assertTrue(paid.isFinishing());
	}

	/** The offer walls only when the server enabled earning; NativeX and TokenAds hidden; Cancel closes. */
	@Test
	public void earnCreditDialog() throws Exception {
		SipClientApplication app = appWithAccount("5550001");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		// With earning off, the dialog still opens, but an offer button answers with a toast and
		// no offer wall is logged.
		app._earnCredit = false;
		pay.findViewById(R.id.btnBuy4).performClick();
		Dialog earn = ShadowDialog.getLatestDialog();
		// Two of the offer buttons are hidden in the dialog.
		assertEquals(View.GONE, earn.findViewById(R.id.btnNativeX).getVisibility());
		assertEquals(View.GONE, earn.findViewById(R.id.btnTokenAds).getVisibility());
		earn.findViewById(R.id.btnTapjoy).performClick();
		assertEquals("Sorry, this option is currently not enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").isEmpty());

		app._earnCredit = true;
		pay.findViewById(R.id.btnBuy4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTapjoy).performClick();
		// Every btnBuy4 click opens a new dialog; the shadowed offer walls log the user they were
		// shown for.
		assertEquals("offer wall shown for user 5550001", ShadowLog.getLogsForTag("TapjoyConnect").get(0).msg);
		pay.findViewById(R.id.btnBuy4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSSads).performClick();
		assertEquals("offer wall 311196c5 shown for user 5550001", ShadowLog.getLogsForTag("SSAPublisher").get(0).msg);

		pay.findViewById(R.id.btnBuy4).performClick();
		Dialog cancel = ShadowDialog.getLatestDialog();
		cancel.findViewById(R.id.btnCancel).performClick();
		// The looper is idled so anything the Cancel click posted runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancel.isShowing());
	}
}
