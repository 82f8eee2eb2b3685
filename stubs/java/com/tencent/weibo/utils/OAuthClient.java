// Stand-in for the Tencent weibo SDK (com.tencent.weibo.utils.OAuthClient). No network: the
// request token is made here; the access token is given for that request token and a six-digit
// verifier, otherwise the status is 2 (failed).
package com.tencent.weibo.utils;

import java.util.UUID;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {
	private String requestToken;

	/**
	 * The callback held in oauth is never sent anywhere in this stub; in OAuth 1 the callback goes
	 * to the server with the request-token call.
	 */
	public OAuth requestToken(OAuth oauth) throws Exception {
		requestToken = UUID.randomUUID().toString();
		oauth.setOauth_token(requestToken);
		oauth.setOauth_token_secret(UUID.randomUUID().toString());
		oauth.setStatus(0);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		String verifier = oauth.getOauth_verifier();
		if (requestToken == null || !requestToken.equals(oauth.getOauth_token()) || verifier == null
				|| !verifier.matches("[0-9]{6}")) {
			oauth.setStatus(2);
		} else {
			requestToken = null;
			oauth.setOauth_token(UUID.randomUUID().toString());
			oauth.setOauth_token_secret(UUID.randomUUID().toString());
			oauth.setStatus(0);
		}
		return oauth;
	}
}
