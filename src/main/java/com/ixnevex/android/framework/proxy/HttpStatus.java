/*
 * Classifies HTTP status codes by their hundreds digit using integer division, so 404/100 = 4
 * gives a request error; codes outside 100 to 599 match none of the checks.
 */
package com.ixnevex.android.framework.proxy;

public final class HttpStatus {
	public static final boolean isHTTPInfo(int code) {
		return (1 == (code/100));
	}
	
	public static final boolean isHTTPSuccess(int code) {
		return (2 == (code/100));
	}
	
	public static final boolean isHTTPRedirect(int code) {
		return (3 == (code/100));
	}
	
	public static final boolean isHTTPRequestError(int code) {
		return (4 == (code/100));
	}
	
	public static boolean isHTTPServerError(int code) {
		return (5 == (code/100));
	}
}
