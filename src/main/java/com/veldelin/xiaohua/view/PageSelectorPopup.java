/*
 * Builds a ListView of page numbers inside a PopupWindow tied to an anchor view and reports taps
 * through OnPageSelectListener. The caller constructs it with the page range and then calls show
 * with a position and a size; the popup sets no size of its own.
 */
package com.veldelin.xiaohua.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the pages 1..totalPages; a tap closes it and reports the chosen page.
 */
public class PageSelectorPopup extends PopupWindow implements AdapterView.OnItemClickListener {

	public interface OnPageSelectListener {
		void onPageSelected(int pageNo);
	}

	private View anchor;
	private OnPageSelectListener listener;

	public PageSelectorPopup(View anchor, int totalPages, int currentPage, OnPageSelectListener listener) {
		super(anchor.getContext());
		this.anchor = anchor;
		this.listener = listener;
		Context context = anchor.getContext();
		List pages = new ArrayList();
		// Labels are 1-based, so totalPages 3 gives 1, 2, 3; a totalPages of 0 or less gives an
		// empty list.
		for (int i = 1; i <= totalPages; i++) {
			pages.add(String.valueOf(i));
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, pages));
		listView.setOnItemClickListener(this);
		// ListView positions start at 0, so page 3 is position 2.
		listView.setSelection(currentPage - 1);
		setContentView(listView);
		// A background together with focusable and outside-touchable lets a touch outside the
		// popup, or the back key, dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Width and height are set before showing; x and y are offsets from the top-left of the
	 * anchor's window.
	 */
	public void show(int x, int y, int width, int height) {
		setWidth(width);
		setHeight(height);
		showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The popup closes before the listener runs; position p reports page p + 1.
		dismiss();
		listener.onPageSelected(position + 1);
	}
}
