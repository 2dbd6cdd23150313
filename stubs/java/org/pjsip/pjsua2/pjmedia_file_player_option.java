// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public enum pjmedia_file_player_option {
	PJMEDIA_FILE_NO_LOOP(1);

	private final int value;

	pjmedia_file_player_option(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
