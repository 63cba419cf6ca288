/*
 * Stand-in for the Weibo SDK's status API: the Weibo service can't be reached here, so a post is
 * checked locally and answered from its input. A missing or expired token and an empty text are
 * errors with their own error_code; a picture path that names no readable file is an
 * IOException; anything else is posted and answered with the new status as JSON.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusesAPI {
	public static final int ERROR_TOKEN = 21327;
	public static final int ERROR_EMPTY_TEXT = 20008;

	private Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (mToken == null || !mToken.isSessionValid()) {
			listener.onError(error(ERROR_TOKEN, "expired_token"));
			return;
		}
		if (content == null || content.trim().length() == 0) {
			listener.onError(error(ERROR_EMPTY_TEXT, "content is null"));
			return;
		}
		File picture = new File(file == null ? "" : file);
		if (!picture.isFile() || !picture.canRead()) {
			listener.onIOException(new FileNotFoundException(file));
			return;
		}
		try {
			JSONObject status = new JSONObject();
			status.put("id", System.currentTimeMillis());
			status.put("text", content);
			status.put("original_pic", picture.toURI().toString());
			status.put("lat", lat);
			status.put("lon", lon);
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}

	private WeiboException error(int code, String message) {
		return new WeiboException("{\"error\":\"" + message + "\",\"error_code\":" + code + "}");
	}
}
