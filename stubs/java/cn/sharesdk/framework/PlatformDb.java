// Stand-in for the ShareSDK framework (cn.sharesdk.framework.PlatformDb): a platform's
// token and user, kept in the SharedPreferences "sharesdk_<NAME>" so they survive a restart.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	private SharedPreferences prefs() {
		return ShareSDK.context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs().getString(key, null);
	}

	void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	String getToken() {
		return get("token");
	}

	public String getUserId() {
		return get("userID");
	}

	void removeAccount() {
		prefs().edit().clear().commit();
	}
}
