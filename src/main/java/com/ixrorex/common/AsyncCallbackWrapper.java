package com.ixrorex.common;

import android.util.Log;

/**
 * An IAsyncCallback whose methods may be overridden one at a time: by default a result is dropped and an
 * error is logged.
 */
public class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {
	@Override
	public void onComplete(T result) {
	}

	@Override
	public void onError(ErrorInfo error) {
		Log.w("AsyncCallback", "call failed", error.error);
	}
}
