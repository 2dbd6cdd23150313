// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

public class AccountConfig {
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();
	private final AccountNatConfig natConfig = new AccountNatConfig();

	/**
	 * Ignored; pjsua2 stores the ID URI.
	 */
	public void setIdUri(String idUri) {
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}

	public static class AccountRegConfig {
		/**
		 * Ignored; pjsua2 stores the registrar URI.
		 */
		public void setRegistrarUri(String uri) {
		}
	}

	public static class AccountSipConfig {
		private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
		private final StringVector proxies = new StringVector();

		public AuthCredInfoVector getAuthCreds() {
			return authCreds;
		}

		public StringVector getProxies() {
			return proxies;
		}
	}

	public static class AccountNatConfig {
		/**
		 * Ignored; pjsua2 stores it.
		 */
		public void setIceEnabled(boolean enabled) {
		}
	}
}
