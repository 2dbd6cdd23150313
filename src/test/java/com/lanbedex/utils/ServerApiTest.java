/*
 * Runs ServerApi's fetch helpers against a loopback HttpServer that is started before and stopped
 * after each test. The server serves a string array at /list, UTF-8 text at /text and non-XML at
 * every other path. The tests cover string-element parsing, null on bad XML or a dead server,
 * async fetches reporting through IFutureCallback, and the error-text, URL-encoding, host-lookup
 * and reachability helpers.
 */
package com.lanbedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanbedex.activities.AppTestRunner;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ServerApiTest {
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base after start; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The list holds an empty string element and an escaped ampersand, so parsing must
			// keep the first and unescape the second.
			byte[] body = (path.equals("/list") ? "<array><string>0</string><string/><string>a &amp; b</string></array>"
					: path.equals("/text") ? "h\u00e9llo" : "not xml").getBytes(StandardCharsets.UTF_8);
			// Sending the exact length gives the client a fixed-length body that ends when the
			// stream is closed.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void xmlToListKeepsEmptyElements() throws Exception {
		List<String> list = ServerApi.xmlToList(new ByteArrayInputStream("<a><string>x</string><b/><string></string></a>".getBytes()));
		// Only string elements are collected, in document order; the b element is skipped and the
		// empty string element yields an empty entry.
		assertEquals(Arrays.asList("x", ""), list);
	}

	@Test
	public void fetchesAndTheirNullOnFailure() throws Exception {
		assertEquals(Arrays.asList("0", "", "a & b"), ServerApi.fetchArray(base + "/list"));
		assertEquals("h\u00e9llo", ServerApi.fetchString(base + "/text"));
		// A 200 answer whose body is not XML gives null, just as a dead server does below.
		assertNull(ServerApi.fetchArray(base + "/other"));
		// Once stopped, connections fail, and both fetches turn that into null rather than an
		// exception.
		server.stop(0);
		assertNull(ServerApi.fetchArray(base + "/list"));
		assertNull(ServerApi.fetchString(base + "/text"));
	}

	@Test
	public void asyncFetchesAnswerTheirCallback() throws Exception {
		CompletableFuture<List<String>> list = new CompletableFuture<List<String>>();
		CompletableFuture<String> text = new CompletableFuture<String>();
		// The request codes 7 and 8 reach the callback, which ignores them.
		ServerApi.fetchArrayAsync(base + "/list", 7, callback(list));
		ServerApi.fetchStringAsync(base + "/text", 8, callback(text));
		// The timed get bounds the wait. An error callback shows up here as an ExecutionException
		// wrapping the AssertionError.
		assertEquals(Arrays.asList("0", "", "a & b"), list.get(10, TimeUnit.SECONDS));
		assertEquals("h\u00e9llo", text.get(10, TimeUnit.SECONDS));
	}

	/**
	 * Adapts IFutureCallback to a CompletableFuture, so the test can block on a result delivered
	 * later: success completes it and error fails it.
	 */
	static <T> IFutureCallback<T> callback(CompletableFuture<T> future) {
		return new IFutureCallback<T>() {
			@Override
			public void futureCallbackSuccess(int requestCode, T result) {
				future.complete(result);
			}

			@Override
			public void futureCallbackError(int requestCode, int reason, Object error) {
				future.completeExceptionally(new AssertionError("error " + reason));
			}
		};
	}

	@Test
	public void errorTextsEncodingHostsAndNetwork() {
		assertEquals("Wrong password: the password was resent to your email", ServerApi.GetErrorText(ServerApi.ERR_PWD));
		assertEquals("Internal error (5)", ServerApi.GetErrorText(ServerApi.ERR_SIP));
		// Codes without a text of their own, the success code included, fall back to "Other
		// error".
		assertEquals("Other error", ServerApi.GetErrorText(ServerApi.ERR_SETTING));
		assertEquals("Other error", ServerApi.GetErrorText(ServerApi.SUCCESS_CODE));
		// A space becomes + and & becomes %26, as in form encoding, and null passes through as
		// null.
		assertEquals("a+b%26c", ServerApi.encodeURIComponent("a b&c"));
		assertNull(ServerApi.encodeURIComponent(null));
		// The loopback address comes back as an int with the first octet in the low byte; an
		// unresolvable name gives -1.
		assertEquals(0x0100007F, ServerApi.lookupHost("localhost"));
		assertEquals(-1, ServerApi.lookupHost("no-such-host.invalid"));

		Context context = RuntimeEnvironment.getApplication();
		assertTrue(ServerApi.isServerReachable(context));
		// Removing the active network alone is enough to turn the reachability check false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(ServerApi.isServerReachable(context));
	}
}
