/*
 * Tab listing the saved favorite posts from AppContext through a PostListAdapter, using the list,
 * empty, refresh and error views of BaseListActivity. Each onResume sends message 1000 to handler,
 * and handleMessage answers it with notifyDataSetChanged, so the list is redrawn whenever the tab
 * returns.
 */
package com.veldelin.xiaohua;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.veldelin.xiaohua.adapter.PostListAdapter;

/**
 * 收藏标签页
 *
 */
public class FavoriteTab extends BaseListActivity {

	/**
	 * 1000 reads the favorites again and redraws the list.
	 */
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			AppContext.getInstance().getFavorites();
			adapter.notifyDataSetChanged();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emptyView.setVisibility(View.INVISIBLE);
		posts = AppContext.getInstance().getFavorites();
		adapter = new PostListAdapter(this, posts);
		listView.setAdapter(adapter);
		emptyText.setText(R.string.empty_favorites);
		refreshView.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.obtainMessage(1000).sendToTarget();
	}

	
	
}
