// Stand-in for the pjsua2 SIP stack (plain, see README): only what the app calls.
package org.pjsip.pjsua2;

/** The stack's own thread: callbacks reach the app from here, one after another. */
class StackThread {
	private static final java.util.concurrent.ExecutorService THREAD = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "pjsua2 stand-in");
		t.setDaemon(true);
		return t;
	});

	static void post(Runnable task) {
		THREAD.execute(task);
	}
}
