package com.ixrorex.shouxiner.api;

/**
 * A reply that carries data (null when the call failed).
 */
public class ApiDataResult<T> extends ApiResult {
	public T data;
}
