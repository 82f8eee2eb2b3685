/*
 * Adapts a list of Joke objects, owned by the caller, to rows built from post_list_item. Entries
 * are cast to Joke, so any other type in the list throws when its row is drawn.
 */
package com.veldelin.xiaohua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.model.Joke;

import java.util.List;

/**
 * Joke rows of the tab lists: title, author and date, summary.
 */
public class PostListAdapter extends BaseAdapter {
	private Context context;
	private List posts;

	public PostListAdapter(Context context, List posts) {
		this.context = context;
		this.posts = posts;
	}

	public int getCount() {
		return posts.size();
	}

	public Object getItem(int position) {
		return posts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; every field is rewritten, so a reused row
		// shows only this joke.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.post_list_item, parent, false);
		}
		Joke joke = (Joke) posts.get(position);
		((TextView) convertView.findViewById(R.id.post_title)).setText(joke.title);
		((TextView) convertView.findViewById(R.id.post_info)).setText(joke.author + "  " + joke.date);
		((TextView) convertView.findViewById(R.id.post_summary)).setText(joke.content);
		return convertView;
	}
}
