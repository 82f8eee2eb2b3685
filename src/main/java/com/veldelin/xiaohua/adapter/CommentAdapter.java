/*
 * Adapts a list of comment maps, owned by the caller, to a list view with one comment_item row per
 * entry. The list is kept by reference, not copied, so the count and the rows follow changes the
 * caller makes to it.
 */
package com.veldelin.xiaohua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.xiaohua.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of a joke's comments; each comment is a Map with "name", "date" and "content".
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List comments;

	public CommentAdapter(Context context, int jokeId, List comments) {
		this.context = context;
		this.comments = comments;
	}

	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot, not a particular comment.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only new rows are inflated; all three fields are set every
		// time, so no text from an earlier comment remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
		}
		Map comment = (Map) comments.get(position);
		((TextView) convertView.findViewById(R.id.comment_name)).setText((String) comment.get("name"));
		((TextView) convertView.findViewById(R.id.comment_date)).setText((String) comment.get("date"));
		((TextView) convertView.findViewById(R.id.comment_content)).setText((String) comment.get("content"));
		return convertView;
	}
}
