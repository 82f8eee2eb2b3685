/*
 * Supplies PullToRefreshBase with an InnerListView as its refreshable view and exposes the base's
 * header and footer loading layouts. Each constructor calls
 * setDisableScrollingWhileRefreshing(false) after the base is built.
 */
package com.veldelin.xiaohua.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {

	public PullToRefreshListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	protected View createRefreshableView(final Context context, final AttributeSet attrs) {
		return createListView(context, attrs);
	}

	protected final ListView createListView(Context context, AttributeSet attrs) {
		InnerListView listView = new InnerListView(this, context, attrs);
		// The inner list takes the android.R.id.list id, and getContextMenuInfo reads context menu
		// info back from it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InnerListView) getRefreshableView()).getContextMenuInfo();
	}

	public LoadingLayout getFootView() {
		return getFooterLayout();
	}
	
	public LoadingLayout getHeaderView() {
		return getHeaderLayout();
	}
}
