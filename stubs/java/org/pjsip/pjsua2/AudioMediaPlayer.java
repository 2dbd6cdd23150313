// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

import java.io.DataInputStream;
import java.io.FileInputStream;

/** Plays a WAV file into the ports it transmits to, until it is deleted. */
public class AudioMediaPlayer extends AudioMedia {
	private static int nextPortId = 1;
	private int portId = -1;
	public String fileName;

	public AudioMediaPlayer() {
		super("player");
	}

	/**
	 * options is ignored here; in pjsua2, PJMEDIA_FILE_NO_LOOP stops playback at file end instead
	 * of looping.
	 */
	public void createPlayer(String fileName) throws Exception {
		createPlayer(fileName, 0);
	}

	public void createPlayer(String fileName, long options) throws Exception {
		byte[] header = new byte[12];
		try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
			in.readFully(header);
		}
		String riff = new String(header, 0, 4, "US-ASCII");
		String wave = new String(header, 8, 4, "US-ASCII");
		if (!riff.equals("RIFF") || !wave.equals("WAVE")) {
			throw new Exception("not a WAV file: " + fileName);
		}
		this.fileName = fileName;
		synchronized (AudioMediaPlayer.class) {
			portId = nextPortId++;
		}
	}

	public int getPortId() {
		return portId;
	}

	public boolean onEof() {
		return true;
	}

	public void delete() {
		transmitTargets.clear();
		portId = -1;
	}
}
