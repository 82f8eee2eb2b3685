// Stand-in for the Sina weibo SDK (weibo4j.http.RequestToken): any six-digit verifier is
// exchanged for an access token of the service's user.
package weibo4j.http;

import java.util.UUID;

import weibo4j.Weibo;
import weibo4j.WeiboException;

public class RequestToken {
	private String token;

	public RequestToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public AccessToken getAccessToken(String pin) throws WeiboException {
		if (pin == null || !pin.matches("[0-9]{6}"))
			throw new WeiboException("invalid verifier", 401);
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), Weibo.USER_ID,
				Weibo.SCREEN_NAME);
	}
}
