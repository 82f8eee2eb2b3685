// Stand-in for the Sina weibo SDK (weibo4j.http.AccessToken).
package weibo4j.http;

public class AccessToken {
	private String token;
	private String tokenSecret;
	private long userId;
	private String screenName;

	public AccessToken(String token, String tokenSecret, long userId, String screenName) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
		this.screenName = screenName;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getUserId() {
		return userId;
	}

	public String getScreenName() {
		return screenName;
	}
}
