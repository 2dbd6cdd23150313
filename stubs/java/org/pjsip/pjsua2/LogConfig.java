// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class LogConfig {
	private long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue() | pj_log_decoration.PJ_LOG_HAS_CR.swigValue();

	public void setLevel(long level) {
	}

	public void setConsoleLevel(long level) {
	}

	/**
	 * Ignored; pjsua2 hands it each log entry.
	 */
	public void setWriter(LogWriter writer) {
	}

	public long getDecor() {
		return decor;
	}

	public void setDecor(long decor) {
		this.decor = decor;
	}
}
