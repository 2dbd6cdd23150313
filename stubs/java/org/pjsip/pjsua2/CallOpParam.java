// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class CallOpParam {
	private final CallSetting opt = new CallSetting();

	public CallSetting getOpt() {
		return opt;
	}

	public void setStatusCode(pjsip_status_code code) {
	}
}
