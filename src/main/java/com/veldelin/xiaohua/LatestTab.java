/*
 * Grid page for the latest type. When typeInfo is null, onCreate resets the page state and asks
 * AppContext to reload types through LatestLoadCallback. It registers RefreshReceiver for the
 * refresh-latest and hide-count broadcasts, unregistering it in onDestroy. It also runs a
 * non-forced update check and schedules LatestDelayedTask after one second. The random button
 * jumps to a random 1-based page.
 */
package com.veldelin.xiaohua;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.veldelin.xiaohua.util.CommonUtils;

import java.util.Random;

/**
 * 最新标签页
 *
 */
public class LatestTab extends TypeGridPage {
	private Random random = new Random();

	private void loadTypeInfo() {
		AppContext.getInstance().loadTypes(getApplicationContext(), true,
				new LatestLoadCallback(LatestTab.this));
	}

	private BroadcastReceiver refreshReceiver = new RefreshReceiver(LatestTab.this);

	@Override
	protected void onRandomClick(View v) {
		int pageCount = typeInfo.getPageCount();
		if (pageCount > 0) {
			// nextInt(pageCount) returns 0 to pageCount - 1. The guard is needed because nextInt(0)
			// throws.
			resetToPage(random.nextInt(pageCount) + 1);
		}
	}

	@Override
	protected int getTypeId() {
		return AppContext.latestTypeId;
	}

	@Override
	protected String getTypeName() {
		return getString(R.string.latest_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emptyView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		if(typeInfo == null){
			pageState.reset();
			loadTypeInfo();
		}
		IntentFilter filter = new IntentFilter(
				"com.veldelin.laifujoke.refresh_latest");
		filter.addAction("com.veldelin.laifujoke.hide_count");
		registerReceiver(refreshReceiver, filter);
		CommonUtils.checkUpdate(this, false);
		handler.postDelayed(new LatestDelayedTask(LatestTab.this), 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
}
