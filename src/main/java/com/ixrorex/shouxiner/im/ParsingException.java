package com.ixrorex.shouxiner.im;

/**
 * A stanza the XMPP parser could not read: its raw text as the message, the parser's exception as the cause.
 */
public class ParsingException extends Exception {
	public ParsingException(String content, Throwable cause) {
		super(content, cause);
	}
}
