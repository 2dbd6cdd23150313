// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public enum pjmedia_type {
	PJMEDIA_TYPE_NONE, PJMEDIA_TYPE_AUDIO
}
