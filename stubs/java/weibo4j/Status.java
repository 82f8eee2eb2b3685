// Stand-in for the Sina weibo SDK (weibo4j.Status): a posted status.
package weibo4j;

import java.io.File;

public class Status {
	private String text;
	private File image;

	Status(String text, File image) {
		this.text = text;
		this.image = image;
	}

	public String getText() {
		return text;
	}
}
