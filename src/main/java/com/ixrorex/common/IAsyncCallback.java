package com.ixrorex.common;

/**
 * Result of an asynchronous call, delivered on the main thread.
 */
public interface IAsyncCallback<T> {
	void onComplete(T result);

	void onError(ErrorInfo error);

	/** Why a call failed (network, server reply that can't be read ...). */
	public static class ErrorInfo {
		public Throwable error;

		public ErrorInfo(Throwable error) {
			this.error = error;
		}
	}
}
