// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class CallSetting {
	public void setAudioCount(long count) {
	}

	public void setVideoCount(long count) {
	}
}
