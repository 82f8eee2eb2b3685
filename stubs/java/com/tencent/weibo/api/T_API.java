// Stand-in for the Tencent weibo SDK (com.tencent.weibo.api.T_API): posting a status (add) or a
// status with an image (add_pic) is recorded in posted and answered as sent, in the API's JSON
// form (ret 0 = ok).
package com.tencent.weibo.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.tencent.weibo.beans.OAuth;

public class T_API {
	public static final List<String> posted = new ArrayList<String>();

	/**
	 * format is ignored, and the answer is always JSON in this stub; the Tencent API answers in
	 * XML when format is "xml".
	 */
	public String add(OAuth oauth, String format, String content) throws Exception {
		return post(oauth, content);
	}

	public String add_pic(OAuth oauth, String format, String content, String picpath) throws Exception {
		if (picpath == null || !new File(picpath).isFile())
			return "{\"ret\":1,\"msg\":\"pic not found\",\"errcode\":0}";
		return post(oauth, content);
	}

	private String post(OAuth oauth, String content) {
		if (oauth.getOauth_token() == null || oauth.getOauth_token_secret() == null)
			return "{\"ret\":3,\"msg\":\"not authorized\",\"errcode\":0}";
		synchronized (posted) {
			posted.add(content);
		}
		return "{\"ret\":0,\"msg\":\"ok\",\"errcode\":0}";
	}
}
