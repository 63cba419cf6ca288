/*
 * Stand-in for the Weibo SDK's access token: the Weibo service can't be reached here, so signing
 * in grants a local token that is valid for a day. Nothing connects anywhere.
 */
package com.weibo.sdk.android;

import java.util.UUID;

public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime;

	public Oauth2AccessToken(String token, long expiresTime) {
		mToken = token;
		mExpiresTime = expiresTime;
	}

	public static Oauth2AccessToken signIn() {
		return new Oauth2AccessToken(UUID.randomUUID().toString(), System.currentTimeMillis() + 24 * 3600 * 1000L);
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}
}
