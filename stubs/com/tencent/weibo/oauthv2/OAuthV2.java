/*
 * Stand-in for the Tencent Weibo SDK's OAuth 2 session: the service can't be reached here, so
 * signing in grants a local token that is valid for a day. Nothing connects anywhere.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;
import java.util.UUID;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken;
	private long expiresTime;

	public OAuthV2(String accessToken, long expiresTime) {
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
	}

	public static OAuthV2 signIn() {
		return new OAuthV2(UUID.randomUUID().toString(), System.currentTimeMillis() + 24 * 3600 * 1000L);
	}

	public boolean isValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
