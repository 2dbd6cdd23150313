// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A port of the conference bridge; transmitTargets lists where it plays now. */
public class AudioMedia extends Media {
	public final String name;
	public final List<AudioMedia> transmitTargets = new CopyOnWriteArrayList<AudioMedia>();

	public AudioMedia() {
		this("media");
	}

	AudioMedia(String name) {
		this.name = name;
	}

	public void startTransmit(AudioMedia sink) throws Exception {
		// Only records the sink; pjsua2 connects the ports so audio flows.
		transmitTargets.add(sink);
	}

	public void adjustTxLevel(float level) throws Exception {
	}

	public void adjustRxLevel(float level) throws Exception {
	}

	public static AudioMedia typecastFromMedia(Media media) {
		return (AudioMedia) media;
	}

	@Override
	public String toString() {
		return name;
	}
}
