// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class OnRegStateParam {
	private final pjsip_status_code code;

	OnRegStateParam(pjsip_status_code code) {
		this.code = code;
	}

	public pjsip_status_code getCode() {
		return code;
	}
}
