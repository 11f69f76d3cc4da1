package com.ixrorex.shouxiner.api;

/**
 * The server's reply to a call: resultCode 0 means success, otherwise resultMsg tells why not.
 */
public class ApiResult {
	public int resultCode;
	public String resultMsg;
}
