// Stand-in for the maker's account server (see README): it answers the app's requests over HTTPS on
// this machine, from the settings and accounts seeded from accounts.properties and kept in memory.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {
	// status codes, as the app's ServerApi reads them
	static final int OK = 0, ERR_INCORRECT_NUMBER = 1, ERR_USER_DOESNT_EXIST = 2, ERR_BILLING = 6, ERR_PWD = 8;

	public static class Account {
		public String id, email, password, callerId, paidToken;
		public int plan;
		public double balance;
	}

	private static AccountServer running;

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Set<String> seenTids = new HashSet<String>();
	private final Properties settings = new Properties();

	/** Starts the server once per JVM on port 443 (or -Daccountserver.port) of this machine. */
	public static synchronized AccountServer start() throws Exception {
		if (running == null) {
			AccountServer server = new AccountServer();
			try {
				server.listen(Integer.getInteger("accountserver.port", 443));
			} catch (BindException e) {
				System.out.println("[account server] port taken, another instance serves: " + e.getMessage());
			}
			running = server;
		}
		return running;
	}

	AccountServer() throws Exception {
		try (InputStream in = AccountServer.class.getResourceAsStream("/accounts.properties")) {
			settings.load(in);
		}
		for (String key : settings.stringPropertyNames()) {
			if (!key.startsWith("account."))
				continue;
			String[] f = settings.getProperty(key).split(",", -1);
			Account a = new Account();
			a.id = key.substring("account.".length());
			a.email = f[0];
			a.password = f[1];
			a.plan = Integer.parseInt(f[2]);
			a.balance = Double.parseDouble(f[3]);
			a.callerId = f[4];
			a.paidToken = f[5];
			accounts.put(a.id, a);
		}
	}

	void listen(int port) throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("accountserver.keystore", "target/account-server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
		System.out.println("[account server] listening on https://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		List<String> answer;
		synchronized (this) {
			answer = answer(exchange.getRequestURI().getPath(), form);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<array>\n");
		for (String s : answer)
			xml.append("<string>").append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</string>\n");
		byte[] out = xml.append("</array>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The strings of the answer to one request, [0] the status. */
	List<String> answer(String path, Map<String, String> form) {
		String phone = form.getOrDefault("phone", "");
		if (!String.valueOf(calcTip(phone)).equals(form.get("tip")))
			return status(ERR_INCORRECT_NUMBER);
		Account account = accounts.get(phone);
		switch (path) {
		case "/voicechange/resend_pwd.php":
			Account owner = byEmail(form.get("email"));
			if (owner == null)
				return status(ERR_USER_DOESNT_EXIST);
			System.out.println("[account server] mail to " + owner.email + ": your password is " + owner.password);
			return status(OK);
		case "/voicechange/check_pwd.php":
			Account old = byEmail(form.get("email"));
			if (old == null || !old.password.equals(form.get("pwd")))
				return status(ERR_PWD);
			return status(OK, old.id);
		}
		if (account == null)
			return status(ERR_USER_DOESNT_EXIST);
		switch (path) {
		case "/bgsound/init2.php":
			boolean unserved = Arrays.asList(settings.getProperty("unserved.prefixes").split(",")).contains(form.get("prefix"));
			String message = settings.getProperty("message");
			return status(OK, account.callerId, String.valueOf(unserved ? 999 : account.plan), money(account.balance),
					settings.getProperty("sip.server"), settings.getProperty("earn.credit"), message.isEmpty() ? "0" : "1",
					message, settings.getProperty("message.url"), "", "", account.paidToken);
		case "/bgsound/get_balance.php":
			return status(OK, money(account.balance));
		case "/bgsound/canchange_callerid.php":
			// only an account that has paid may change its caller ID
			boolean paid = !account.paidToken.isEmpty();
			return status(OK, paid ? "1" : "0", paid ? "" : "Only accounts that have bought minutes can change their caller ID");
		case "/bgsound/update_callerid.php":
			account.callerId = form.getOrDefault("callerid", "").replaceAll("[^0-9]", "");
			return status(OK, account.callerId);
		case "/bgsound/billing_recharge_a.php":
			String tid = form.get("TID");
			if (tid == null || !seenTids.add(tid))
				return status(ERR_BILLING);
			account.balance += Double.parseDouble(form.get("amount"));
			account.paidToken = tid;
			return status(OK, money(account.balance));
		case "/bgsound/update_email.php":
			account.email = form.get("email");
			return status(OK);
		}
		return null;
	}

	private Account byEmail(String email) {
		for (Account a : accounts.values())
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	private static List<String> status(int status, String... fields) {
		List<String> answer = new ArrayList<String>();
		answer.add(String.valueOf(status));
		answer.addAll(Arrays.asList(fields));
		return answer;
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	/** The check value that the app sends with each phone ("tip"). */
	static int calcTip(String phone) {
		int tip = 0;
		for (int i = 0; i < phone.length(); i++)
			tip += Character.getNumericValue(phone.charAt(i)) * (i % 2 == 0 ? 7 : 3);
		return tip * 3 + 5371;
	}
}
