/*
 * Stand-in for the Weibo SDK's error: it carries the service's JSON error text, whose
 * "error_code" is five digits.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
