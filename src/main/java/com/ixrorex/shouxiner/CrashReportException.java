package com.ixrorex.shouxiner;

/**
 * Wraps a caught failure that is posted to crash reporting.
 */
public class CrashReportException extends Exception {
	public CrashReportException(Throwable cause) {
		super(cause);
	}
}
