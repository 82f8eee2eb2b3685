// Stand-in for the Sina weibo SDK (weibo4j.Weibo), OAuth 1 flavour. No network: the request
// token is made here, the service has one user (id and screen name derived from "SinaWeibo"),
// and posted statuses are recorded in posted and answered as sent.
package weibo4j;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import weibo4j.http.AccessToken;
import weibo4j.http.RequestToken;

public class Weibo {
	public static final long USER_ID = Math.abs((long) "SinaWeibo".hashCode());
	public static final String SCREEN_NAME = "SinaWeibo用户";
	public static final List<Status> posted = new ArrayList<Status>();

	private String token;
	private String tokenSecret;

	/**
	 * callbackURL is ignored in this stub; weibo4j sends it with the OAuth 1 request-token call so
	 * the authorize page can redirect back.
	 */
	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken(UUID.randomUUID().toString());
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Any numeric id gets a User with the fixed screen name in this stub; weibo4j fetches that
	 * user's profile from the service.
	 */
	public User showUser(String id) throws WeiboException {
		return new User(Long.parseLong(id), SCREEN_NAME);
	}

	public Status updateStatus(String status) throws WeiboException {
		return post(status, null);
	}

	public Status uploadStatus(String status, File file) throws WeiboException {
		if (!file.isFile())
			throw new WeiboException("image not found: " + file, 400);
		return post(status, file);
	}

	private Status post(String text, File image) throws WeiboException {
		if (token == null || tokenSecret == null)
			throw new WeiboException("not authorized", 401);
		Status s = new Status(text, image);
		synchronized (posted) {
			posted.add(s);
		}
		return s;
	}
}
