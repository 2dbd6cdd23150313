// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

/**
 * An outgoing call: the remote side rings, then answers with one audio stream; hangup ends it.
 * remoteUri and dtmfDigits keep what the app dialled.
 */
public class Call {
	private final AudioMedia audio = new AudioMedia("call audio");
	private volatile pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private volatile pjsua_call_media_status audioStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
	public String remoteUri;
	public final StringBuffer dtmfDigits = new StringBuffer();

	public Call(Account account, int callId) {
	}

	public void makeCall(String dstUri, CallOpParam prm) throws Exception {
		remoteUri = dstUri;
		StackThread.post(new Runnable() {
			@Override
			public void run() {
				state = pjsip_inv_state.PJSIP_INV_STATE_EARLY;
				onCallState(new OnCallStateParam());
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				onStreamCreated(new OnStreamCreatedParam());
				audioStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
				onCallMediaState(new OnCallMediaStateParam());
				state = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
				onCallState(new OnCallStateParam());
			}
		});
	}

	public void hangup(CallOpParam prm) throws Exception {
		StackThread.post(new Runnable() {
			@Override
			public void run() {
				state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
				audioStatus = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
				audio.transmitTargets.clear();
				onCallState(new OnCallStateParam());
				onStreamDestroyed(new OnStreamDestroyedParam());
			}
		});
	}

	public void dialDtmf(String digits) throws Exception {
		// Digits are only kept in dtmfDigits here; pjsua2 sends them to the remote party.
		dtmfDigits.append(digits);
	}

	public CallInfo getInfo() throws Exception {
		return new CallInfo(state, audioStatus);
	}

	public Media getMedia(long index) {
		return audio;
	}

	public void delete() {
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	public void onStreamCreated(OnStreamCreatedParam prm) {
	}

	public void onStreamDestroyed(OnStreamDestroyedParam prm) {
	}
}
