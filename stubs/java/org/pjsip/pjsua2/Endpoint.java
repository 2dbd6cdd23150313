// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class Endpoint {
	private final AudDevManager audDevManager = new AudDevManager();

	public void libCreate() throws Exception {
	}

	public void libInit(EpConfig config) throws Exception {
	}

	public void transportCreate(pjsip_transport_type_e type, TransportConfig config) throws Exception {
	}

	public void libStart() throws Exception {
	}

	public void libDestroy() throws Exception {
	}

	public void delete() {
	}

	public AudDevManager audDevManager() throws Exception {
		return audDevManager;
	}

	public CodecInfoVector codecEnum() throws Exception {
		// Always empty here; pjsua2 lists the codecs it supports.
		return new CodecInfoVector();
	}

	public void codecSetPriority(String codecId, short priority) throws Exception {
	}
}
