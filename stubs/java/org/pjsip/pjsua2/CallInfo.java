// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class CallInfo {
	private final pjsip_inv_state state;
	private final CallMediaInfoVector media = new CallMediaInfoVector();

	CallInfo(pjsip_inv_state state, pjsua_call_media_status audioStatus) {
		this.state = state;
		media.add(new CallMediaInfo(audioStatus));
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public String getStateText() {
		return state.name().substring("PJSIP_INV_STATE_".length());
	}

	public CallMediaInfoVector getMedia() {
		return media;
	}
}
