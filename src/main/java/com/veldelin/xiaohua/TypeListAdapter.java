/*
 * Turns a list of Type objects into list rows showing each type's name and introduction, and uses
 * the row position as the item id.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Type;

import java.util.List;

public class TypeListAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private List<Type> mData;
	private Context mContext;
	/**
	 * Keeps the given list by reference. It must be non-null, because getCount calls size() on it.
	 */
	public TypeListAdapter(Context context,List<Type> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Type getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and does not reuse convertView. attachToRoot is false
		// because the ListView adds the returned view itself.
		View view = mLayoutInflater.inflate(R.layout.type_list_item, parent,
					false);
		TextView name = (TextView) view.findViewById(R.id.type_name);
		TextView introduce = (TextView) view.findViewById(R.id.type_introduce);
		Type type = mData.get(position);
		name.setText(type.typeName);
		introduce.setText(type.introduction);
		return view;
	}

}
