// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class Account {
	/** The registrar answers 200 OK from the stack's thread. */
	public void create(AccountConfig config) throws Exception {
		StackThread.post(new Runnable() {
			@Override
			public void run() {
				onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK));
			}
		});
	}

	public void onRegState(OnRegStateParam prm) {
	}
}
