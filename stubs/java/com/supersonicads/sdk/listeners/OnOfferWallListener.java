// Stand-in for the Supersonic offer wall (plain, see README).
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {
	void onOWShowSuccess();

	void onOWShowFail(String reason);

	void onOWGeneric(String eventKey, String message);

	boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	void onGetOWCreditsFailed(String error);

	void onOWAdClosed();
}
