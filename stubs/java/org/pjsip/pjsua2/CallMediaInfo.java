// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class CallMediaInfo {
	private final pjsua_call_media_status status;

	CallMediaInfo(pjsua_call_media_status status) {
		this.status = status;
	}

	public pjmedia_type getType() {
		return pjmedia_type.PJMEDIA_TYPE_AUDIO;
	}

	public pjsua_call_media_status getStatus() {
		return status;
	}
}
