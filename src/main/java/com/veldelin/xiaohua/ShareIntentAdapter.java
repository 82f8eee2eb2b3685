/*
 * Feeds a list of ResolveInfo entries to a list view. The position serves both as item id and as
 * index into mItems, and getItem returns the entry itself.
 */
package com.veldelin.xiaohua;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of JokeDetailActivity's share dialog: icon and name of each app that takes the text.
 */
class ShareIntentAdapter extends BaseAdapter {
	private JokeDetailActivity mOwner;
	/**
	 * Held as given, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<ResolveInfo> mItems;

	ShareIntentAdapter(JokeDetailActivity owner, List<ResolveInfo> items) {
		mOwner = owner;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ResolveInfo getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a new row and loads the icon and label
		// from the PackageManager again.
		View view = LayoutInflater.from(mOwner).inflate(R.layout.choose_app_list_item, parent, false);
		PackageManager pm = mOwner.getPackageManager();
		ResolveInfo info = mItems.get(position);
		((ImageView) view.findViewById(R.id.image_icon)).setImageDrawable(info.loadIcon(pm));
		((TextView) view.findViewById(R.id.share_app_name)).setText(info.loadLabel(pm));
		return view;
	}
}
