// Stand-in for Play billing (see README): it answers unpaid; only a test's own call sets a paid purchase
// or an unavailable service.
package com.lanbedex.play_billing_util;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;

	public Purchase(String orderId, String sku, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" + developerPayload + "\"}";
	}

	public String getSignature() {
		return "";
	}

	@Override
	public String toString() {
		return getOriginalJson();
	}
}
