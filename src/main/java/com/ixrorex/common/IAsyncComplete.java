package com.ixrorex.common;

/**
 * Completion of an asynchronous job that reports no error of its own.
 */
public interface IAsyncComplete<T> {
	void onComplete(T result);
}
