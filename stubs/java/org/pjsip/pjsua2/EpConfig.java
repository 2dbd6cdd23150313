// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class EpConfig {
	private final LogConfig logConfig = new LogConfig();
	private final UaConfig uaConfig = new UaConfig();
	private final MediaConfig medConfig = new MediaConfig();

	public LogConfig getLogConfig() {
		return logConfig;
	}

	public UaConfig getUaConfig() {
		return uaConfig;
	}

	public MediaConfig getMedConfig() {
		return medConfig;
	}
}
