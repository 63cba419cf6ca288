/*
 * Stand-in for the Tencent Weibo SDK's status API: the service can't be reached here, so a post
 * with a picture is checked locally and answered from its input, as JSON whose "errcode" stands
 * right before "imgurl": 0 posted, 1 no or expired session, 2 empty text, 3 a picture path that
 * names no readable file. clientIp is only passed along.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

import java.io.File;

public class TAPI {
	private String oauthVersion;

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath)
			throws Exception {
		int errcode = 0;
		String imgurl = "";
		File picture = new File(picpath == null ? "" : picpath);
		if (oAuth == null || !oAuth.isValid()) {
			errcode = 1;
		} else if (content == null || content.trim().length() == 0) {
			errcode = 2;
		} else if (!picture.isFile() || !picture.canRead()) {
			errcode = 3;
		} else {
			imgurl = picture.toURI().toString();
		}
		return "{\"ret\":" + (errcode == 0 ? 0 : 1) + ",\"msg\":\"" + (errcode == 0 ? "ok" : "error")
				+ "\",\"oauth\":\"" + oauthVersion + "\",\"clientip\":\"" + clientip + "\",\"errcode\":" + errcode
				+ ",\"imgurl\":" + JSONObject.quote(imgurl) + "}";
	}

	public void shutdownConnection() {
	}
}
