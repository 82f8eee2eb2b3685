/*
 * Plain ListView that serves as the refreshable list; it takes its owner in the constructor and
 * returns the ListView's own context-menu info.
 */
package com.veldelin.xiaohua.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.ListView;

/**
 * The ListView inside PullToRefreshListView.
 */
public class InnerListView extends ListView {

	public InnerListView(PullToRefreshListView owner, Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ContextMenuInfo getContextMenuInfo() {
		return super.getContextMenuInfo();
	}
}
