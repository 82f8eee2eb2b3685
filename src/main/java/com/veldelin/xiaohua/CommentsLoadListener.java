/*
 * Handles a comment load for ViewJokeDetailPage: the comments are cached per joke and shown with a
 * CommentAdapter only when the list still belongs to that joke.
 */
package com.veldelin.xiaohua;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.veldelin.xiaohua.adapter.CommentAdapter;
import com.veldelin.xiaohua.model.Joke;

import java.util.List;

class CommentsLoadListener implements CommentsCallback {
	private ViewJokeDetailPage owner;
	private Joke joke;
	private ListView listView;

	CommentsLoadListener(ViewJokeDetailPage owner, Joke joke, ListView listView) {
		this.owner = owner;
		this.joke = joke;
		this.listView = listView;
	}

	public void onCommentsLoaded(List comments, int page, int totalPages) {
		if (comments == null) {
			Toast.makeText(owner, R.string.msg_load_list_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Cached before the tag check, so the result survives a list that moved on.
		owner.commentCache.put(joke.id, comments);
		if (listView.getTag() != joke) {
			return;
		}
		// The header's no-comment view shows only for an empty list.
		listView.setAdapter(new CommentAdapter(owner, joke.id, comments));
		((View) owner.headerViews.get(listView)).findViewById(R.id.no_comment).setVisibility(
				comments.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
