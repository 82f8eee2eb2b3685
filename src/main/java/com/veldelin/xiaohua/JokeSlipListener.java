/*
 * Serves as the data source of ViewJokeDetailPage's slip page, one screen per entry of the static
 * jokes list. getScreenView recycles a ListView when given one, and its header buttons send clicks
 * to the owner. onScreenChanged keeps owner.currentIndex in step with the screen shown, and
 * JokeDetailHandler relies on that index to find the current joke.
 */
package com.veldelin.xiaohua;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.xiaohua.adapter.CommentAdapter;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.view.SlipListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds ViewJokeDetailPage's screens: a comment list whose header is the joke with its vote,
 * share and comment buttons (header kept in headerViews by list, comments in commentCache by joke id).
 */
class JokeSlipListener implements SlipListener {
	private ViewJokeDetailPage owner;

	JokeSlipListener(ViewJokeDetailPage owner) {
		this.owner = owner;
	}

	public int getCount() {
		return ViewJokeDetailPage.jokes.size();
	}

	public View getScreenView(int index, View convertView) {
		ListView listView = (ListView) convertView;
		// A new list is built only when no recycled one is passed in, so a recycled list must have
		// been built here, or headerViews has no header for it.
		if (listView == null) {
			LayoutInflater inflater = LayoutInflater.from(owner);
			listView = (ListView) inflater.inflate(R.layout.view_joke_page, null);
			View header = inflater.inflate(R.layout.file_read_item, listView, false);
			int[] ids = { R.id.joke_up, R.id.joke_down, R.id.joke_share, R.id.joke_comment };
			for (int id : ids) {
				header.findViewById(id).setOnClickListener(owner);
			}
			// The header is added with isSelectable false and before setAdapter is called below.
			listView.addHeaderView(header, null, false);
			owner.headerViews.put(listView, header);
		}
		Joke joke = (Joke) ViewJokeDetailPage.jokes.get(index);
		View header = (View) owner.headerViews.get(listView);
		listView.setTag(joke);
		((TextView) header.findViewById(R.id.author)).setText(joke.author);
		((TextView) header.findViewById(R.id.date)).setText(joke.getCreateDate());
		((TextView) header.findViewById(R.id.content)).setText(joke.getContent());
		((TextView) header.findViewById(R.id.joke_up_text)).setText(String.valueOf(joke.likes));
		// Each rebind resets the comment button and the no-comments notice, because a recycled
		// header may still show another joke's state.
		header.findViewById(R.id.joke_comment).setVisibility(View.VISIBLE);
		header.findViewById(R.id.no_comment).setVisibility(View.GONE);
		List comments = (List) owner.commentCache.get(joke.id);
		// Without cached comments for the joke id, the adapter gets a fresh empty list rather than
		// null.
		listView.setAdapter(new CommentAdapter(owner, joke.id, comments != null ? comments : new ArrayList()));
		return listView;
	}

	public void onScreenChanged(int index) {
		owner.currentIndex = index;
		owner.titleView.setText(((Joke) ViewJokeDetailPage.jokes.get(index)).title);
	}
}
