// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class AuthCredInfo {
	public AuthCredInfo(String scheme, String realm, String userName, int dataType, String data) {
	}
}
