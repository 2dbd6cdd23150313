/*
 * Typed callback for asynchronous requests: one method for success, one for error, both given the
 * caller's request code.
 */
package com.lanbedex.utils;

/**
 * Answer of an asynchronous request: success with its result, or error with a reason code and the
 * cause. Both carry the caller's request code.
 */
public interface IFutureCallback<T> {
	void futureCallbackSuccess(int requestCode, T result);

	void futureCallbackError(int requestCode, int reason, Object error);
}
