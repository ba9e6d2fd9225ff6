/*
 * Keeps a request's status code; isOk accepts only 200 through 299.
 */
package com.teldatec.http;

/**
 * Outcome of a finished HTTP request.
 */
public class CFSHttpResponse {

	private final int statusCode;

	public CFSHttpResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isOk() {
		return statusCode >= 200 && statusCode < 300;
	}
}
