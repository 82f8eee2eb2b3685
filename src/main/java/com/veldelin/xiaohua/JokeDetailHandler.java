/*
 * Shows a toast for the comment-send result. On success it also clears the input box, adds one to
 * the joke's commentCount in the static ViewJokeDetailPage.jokes list and reloads the comment list
 * of the screen now shown.
 */
package com.veldelin.xiaohua;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.veldelin.xiaohua.model.Joke;

/**
 * what 1: CommentSendTask is done, arg1 1 when the server took the comment; the current joke's
 * comments are then loaded again.
 */
class JokeDetailHandler extends Handler {
	private ViewJokeDetailPage owner;

	JokeDetailHandler(ViewJokeDetailPage owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		// Any arg1 other than 1, 0 included, counts as a failure and leaves the typed text and the
		// count untouched.
		if (msg.arg1 != 1) {
			Toast.makeText(owner, R.string.comment_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(owner, R.string.comment_sent, Toast.LENGTH_SHORT).show();
		((EditText) owner.findViewById(R.id.edtContent)).setText("");
		((Joke) ViewJokeDetailPage.jokes.get(owner.currentIndex)).commentCount++;
		owner.loadComments((ListView) owner.slipPage.getCurrentScreenView().findViewById(R.id.comment_list),
				owner.currentIndex);
	}
}
