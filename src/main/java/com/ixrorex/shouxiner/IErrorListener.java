package com.ixrorex.shouxiner;

/**
 * Receives an error that happened away from the caller (e.g. an unparsable IM stanza).
 */
public interface IErrorListener {
	void onError(Throwable ex);
}
