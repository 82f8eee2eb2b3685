/*
 * Finishes a comment page load for ViewJokePage: the title progress is hidden, a failure toasts
 * and shows clickedView again, and a success is merged into the joke's JokeState before the list
 * is rebuilt.
 */
package com.veldelin.xiaohua;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.JokeState;

import java.util.List;

/**
 * Keeps a loaded page of comments in the joke's JokeState and shows them if the list still shows
 * that joke; page 1 (or a refresh) starts the comments over.
 */
class CommentPageCallback implements CommentsCallback {
	private ViewJokePage owner;
	private Joke joke;
	private ListView listView;
	private View clickedView;
	private boolean isRefresh;

	CommentPageCallback(ViewJokePage owner, Joke joke, ListView listView, View clickedView,
			boolean isRefresh, int page) {
		this.owner = owner;
		this.joke = joke;
		this.listView = listView;
		this.clickedView = clickedView;
		this.isRefresh = isRefresh;
	}

	public void onCommentsLoaded(List comments, int page, int totalPages) {
		View itemView = (View) owner.itemViews.get(listView);
		itemView.findViewById(R.id.viewPhotoCommentTitleProgress).setVisibility(View.GONE);
		if (comments == null) {
			clickedView.setVisibility(View.VISIBLE);
			Toast.makeText(owner, R.string.msg_load_list_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The state is made on first use and updated before the tag check, so a page that arrives
		// after the list moved to another joke is still kept.
		JokeState state = (JokeState) owner.jokeStates.get(joke.id);
		if (state == null) {
			state = new JokeState();
			owner.jokeStates.put(joke.id, state);
		}
		if (isRefresh || page == 1) {
			state.comments.clear();
		}
		state.comments.addAll(comments);
		state.currentPage = page;
		state.totalPages = totalPages;
		// Reference comparison: the list's tag is the joke it shows now.
		if (listView.getTag() != joke) {
			return;
		}
		owner.setupCommentList(listView, ViewJokePage.jokes.indexOf(joke));
		// E.g. page 3 of 3, or a totalPages of 0, sets the footer to say there are no more
		// comments.
		if (state.currentPage >= state.totalPages) {
			((TextView) ((View) owner.footerViews.get(listView))
					.findViewById(R.id.pull_to_refresh_text_pull)).setText(R.string.msg_no_more_comments);
		}
	}
}
