// Stand-in for the Sina weibo SDK (weibo4j.User).
package weibo4j;

public class User {
	private long id;
	private String screenName;

	User(long id, String screenName) {
		this.id = id;
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}
}
