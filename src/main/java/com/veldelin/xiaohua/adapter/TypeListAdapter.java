/*
 * Adapts a list of Statistic objects, such as the one Statistic's parser builds, to type_tab_item
 * rows. The list is held by reference and read on every call.
 */
package com.veldelin.xiaohua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.model.Statistic;

import java.util.List;

/**
 * Rows of the categories tab: type name and its joke count.
 */
public class TypeListAdapter extends BaseAdapter {
	private Context context;
	private List types;

	public TypeListAdapter(Context context, List types) {
		this.context = context;
		this.types = types;
	}

	public int getCount() {
		return types.size();
	}

	public Object getItem(int position) {
		return types.get(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, not Statistic ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.type_tab_item, parent, false);
		}
		Statistic type = (Statistic) types.get(position);
		((TextView) convertView.findViewById(R.id.type_name)).setText(type.getName());
		((TextView) convertView.findViewById(R.id.type_count)).setText(String.valueOf(type.getCount()));
		return convertView;
	}
}
