/*
 * Runs a task on a new thread named after the tag, logging its start and finish with the thread
 * id.
 */
package com.lanbedex.utils;

import android.util.Log;

public class AsyncHelper {

	public static void runInBackground(final String TAG, final Runnable runnable) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "async thread start:  " + Thread.currentThread().getId());
				// Any Throwable from the task is logged here, so the finish line still prints and
				// nothing escapes the thread.
				try {
					runnable.run();
				} catch (Throwable t) {
					Log.e(TAG, "thread exception", t);
				}
				Log.d(TAG, "async thread finish: " + Thread.currentThread().getId());
			}
		}, TAG + "-Thread");
		t.start();
	}
}
