// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class MediaConfig {
	public void setNoVad(boolean noVad) {
	}

	public void setChannelCount(long count) {
	}

	public void setClockRate(long rate) {
	}

	public void setSndAutoCloseTime(int seconds) {
	}

	public void setEcTailLen(long ms) {
	}

	public void setEcOptions(long options) {
	}
}
