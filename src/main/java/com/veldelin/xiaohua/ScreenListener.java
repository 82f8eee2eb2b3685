/*
 * Acts both as the slip page's data source and as the footer's click listener. getScreenView
 * builds or recycles one ListView per joke, keeps its header and footer in owner.itemViews and
 * owner.footerViews keyed by list, and hands the binding to owner.bindJoke and
 * owner.setupCommentList. Message 1000 on owner.handler is the hand-off to PageHandler.
 */
package com.veldelin.xiaohua;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.view.ScreenCallback;

/**
 * Builds ViewJokePage's screens: a comment list whose header is the joke and whose footer loads
 * more comments. A page change moves currentIndex and the title, then, when comments show
 * automatically, loads comments a moment later (swiping on drops the pending load).
 */
class ScreenListener implements ScreenCallback, View.OnClickListener {
	/**
	 * Header buttons whose clicks go to the owner, not to this listener.
	 */
	private static final int[] CLICKABLE_IDS = { R.id.joke_like, R.id.joke_hate, R.id.joke_favorite,
			R.id.joke_share, R.id.see_comments, R.id.inbox_compose_mail };
	private ViewJokePage owner;

	ScreenListener(ViewJokePage owner) {
		this.owner = owner;
	}

	public int getCount() {
		return ViewJokePage.jokes.size();
	}

	public View getScreenView(int index, View convertView) {
		ListView listView = (ListView) convertView;
		// Header and footer are built once per new list; a recycled list finds them again through
		// itemViews and footerViews.
		if (listView == null) {
			LayoutInflater inflater = LayoutInflater.from(owner);
			listView = (ListView) inflater.inflate(R.layout.view_joke_page, null);
			View itemView = inflater.inflate(R.layout.view_joke_item, listView, false);
			View footerView = inflater.inflate(R.layout.view_joke_footer, listView, false);
			for (int id : CLICKABLE_IDS) {
				itemView.findViewById(id).setOnClickListener(owner);
			}
			((TextView) itemView.findViewById(R.id.viewPhotoDescription)).setTextSize(owner.textSize);
			footerView.setOnClickListener(this);
			listView.addHeaderView(itemView, null, false);
			listView.addFooterView(footerView, null, false);
			owner.itemViews.put(listView, itemView);
			owner.footerViews.put(listView, footerView);
		}
		listView.setTag(ViewJokePage.jokes.get(index));
		owner.bindJoke((View) owner.itemViews.get(listView), index, true);
		owner.setupCommentList(listView, index);
		return listView;
	}

	public void onScreenChanged(int index) {
		owner.currentIndex = index;
		owner.titleView.setText(((Joke) ViewJokePage.jokes.get(index)).author);
		// Dropping any queued message first leaves at most one pending load, for the last screen.
		// For example, three swipes within 300 ms load comments only once.
		owner.handler.removeMessages(1000);
		if (Settings.autoShowComment) {
			owner.handler.sendEmptyMessageDelayed(1000, 300);
		}
	}

	/** The footer: next page of comments. */
	public void onClick(View view) {
		// The list is taken from the screen shown now, not from the tapped footer's own list.
		ListView listView = (ListView) owner.slipPage.getCurrentScreenView().findViewById(R.id.comment_list);
		owner.loadComments(((View) owner.itemViews.get(listView)).findViewById(R.id.see_comments),
				listView, owner.currentIndex, false);
	}
}
