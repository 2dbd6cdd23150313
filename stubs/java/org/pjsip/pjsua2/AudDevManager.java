// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class AudDevManager {
	private final AudioMedia capture = new AudioMedia("capture device");
	private final AudioMedia playback = new AudioMedia("playback device");

	public AudioMedia getCaptureDevMedia() throws Exception {
		return capture;
	}

	public AudioMedia getPlaybackDevMedia() throws Exception {
		return playback;
	}
}
