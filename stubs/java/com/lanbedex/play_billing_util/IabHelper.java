// Stand-in for Play billing (see README): it answers unpaid; only a test's own call sets a paid purchase
// or an unavailable service.
package com.lanbedex.play_billing_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_UNPAID = -1008;
	private static final String TAG = "IabHelper";
	/** The purchase screen, which answers through the activity result. */
	private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

	private static boolean serviceAvailable = true;
	private static String paidOrderId = null;

	private boolean debugLog = false;
	private int purchaseRequestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;
	private String purchaseSku;
	private String purchasePayload;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** For tests only: whether the billing service answers setup. */
	public static void setServiceAvailable(boolean available) {
		serviceAvailable = available;
	}

	/** For tests only: the next purchase is paid, with this order ID. */
	public static void setNextPurchasePaid(String orderId) {
		paidOrderId = orderId;
	}

	/**
	 * The context and key are ignored here; the real helper uses them to reach the billing service
	 * and verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Setup answers at once on the calling thread, whereas the real helper answers only after
		// the billing service connects.
		if (serviceAvailable) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		} else {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		// The inventory is always empty and is delivered synchronously, so earlier purchases are
		// never reported.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (debugLog) {
			Log.d(TAG, "Launching purchase flow for " + sku);
		}
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		purchaseSku = sku;
		purchasePayload = extraData;
		act.startActivityForResult(new Intent(PURCHASE_SCREEN).putExtra("sku", sku), requestCode);
	}

	/** Answers the purchase started with this request code: unpaid, unless a test set a paid purchase. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are never read, unlike the real helper, which takes the purchase's
		// outcome from them.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		String orderId = paidOrderId;
		paidOrderId = null;
		if (orderId == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNPAID, "The purchase was not paid"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(orderId, purchaseSku, purchasePayload));
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getOrderId()));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getOrderId()));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	public void dispose() {
	}
}
