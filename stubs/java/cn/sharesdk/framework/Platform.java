// Stand-in for the ShareSDK framework (cn.sharesdk.framework.Platform). No network: authorize()
// makes the platform valid with a token of its own, showUser() answers with the platform's user
// (nickname derived from the platform name), share() completes. Listener calls are synchronous.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
	}

	private String name;
	private PlatformDb db;
	private String[] userKeys;
	private PlatformActionListener listener;

	/** userKeys: the platform's own keys for id, nickname, gender and avatar in showUser's answer. */
	protected Platform(String name, String... userKeys) {
		this.name = name;
		this.userKeys = userKeys;
		db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	/**
	 * Always false in this stub, so the platform's client app always looks absent. ShareSDK's
	 * isClientValid instead checks whether that app is installed on the device.
	 */
	public boolean isClientValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void authorize() {
		doAuthorize();
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	private void doAuthorize() {
		db.put("token", UUID.randomUUID().toString());
		db.put("userID", String.valueOf(Math.abs(name.hashCode())));
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void showUser(String account) {
		if (!isValid())
			doAuthorize();
		db.put("nickname", name + "用户");
		db.put("gender", "");
		db.put("icon", "");
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put(userKeys[0], db.getUserId());
		res.put(userKeys[1], db.get("nickname"));
		res.put(userKeys[2], db.get("gender"));
		res.put(userKeys[3], db.get("icon"));
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		if (!isValid())
			doAuthorize();
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void complete(int action, HashMap<String, Object> res) {
		if (listener != null)
			listener.onComplete(this, action, res);
	}
}
