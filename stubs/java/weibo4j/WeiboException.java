// Stand-in for the Sina weibo SDK (weibo4j.WeiboException).
package weibo4j;

public class WeiboException extends Exception {
	private int statusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
