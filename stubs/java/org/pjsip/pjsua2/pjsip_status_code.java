// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
	PJSIP_SC_OK(200), PJSIP_SC_UNAUTHORIZED(401), PJSIP_SC_FORBIDDEN(403), PJSIP_SC_NOT_FOUND(404),
	PJSIP_SC_SERVICE_UNAVAILABLE(503), PJSIP_SC_DECLINE(603);

	private final int value;

	pjsip_status_code(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
