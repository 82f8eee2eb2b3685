/*
 * Home screen hosting five tabs built by createTabs: latest, hot, category, favorite and more,
 * each a TabSpec with an icon, a title and an activity class. onCreate starts ShareSDK, registers
 * TypeListReceiver for the type-list refresh broadcast, starts UpdateService and sets the badge;
 * onDestroy undoes these. updateBadge compares the cached statistic with id 0 against the current
 * one from AppContext. A back key press opens an exit confirmation instead of leaving at once.
 */
package com.veldelin.xiaohua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.sharesdk.framework.ShareSDK;

import com.veldelin.xiaohua.model.Statistic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页
 *
 */
public class MainTabActivity extends BaseTabActivity {
	
	BroadcastReceiver typeListReceiver = new TypeListReceiver(MainTabActivity.this);
	@Override
	protected void onDestroy() {
		unregisterReceiver(typeListReceiver);
		// Failures while stopping the SDK or the service are only printed, so super.onDestroy
		// still runs.
		try {
			ShareSDK.stopSDK(this);
			stopService(new Intent(MainTabActivity.this, UpdateService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.a.a.a_2.a(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.a_2.b(this);
	}

	public MainTabActivity() {
		// Passes the layout to BaseTabActivity, which inflates it.
		super(R.layout.main_tab);
	}

	@Override
	public List createTabs() {
		List tabSpecs = new ArrayList();
		tabSpecs.add(new TabSpec(this, R.drawable.tab_latest, getString(R.string.tab_title_latest),
				LatestTab.class));
		tabSpecs.add(new TabSpec(this, R.drawable.tab_hot, getString(R.string.tab_title_hot),
				HotTab.class));
		tabSpecs.add(new TabSpec(this, R.drawable.tab_category, getString(R.string.tab_title_category),
				TypeTab.class));
		tabSpecs.add(new TabSpec(this, R.drawable.tab_favorite, getString(R.string.tab_title_favorite),
				FavoriteTab.class));
		tabSpecs.add(new TabSpec(this, R.drawable.tab_more, getString(R.string.tab_title_more),
				MoreTab.class));
		return tabSpecs;
	}

	private void showExitDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(MainTabActivity.this);
		alert.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getResources().getString(R.string.exit_prompt))
		.setNegativeButton(getString(R.string.cancel), new ExitCancelListener(MainTabActivity.this))
		.setPositiveButton(getResources().getString(R.string.ok), new ExitConfirmListener(MainTabActivity.this));
		alert.show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is caught. Returning true consumes it, so the default back
        // handling does not close the screen, and every other key goes to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            showExitDialog();
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }
	
	private void startUpdateService(){
		// startService returns null when no matching service is found, which is logged as a
		// failure.
		ComponentName componentName = startService(new Intent(MainTabActivity.this, UpdateService.class));
		if(componentName != null){
			Log.i("MainTabActivity", "start UpdateService success!");
		}else{
			Log.i("MainTabActivity", "start UpdateService failed!");
		}
	}
	
	/** Shows on the first tab how many items are new since the last saved statistic. */
	final void updateBadge(){
		try {
			Iterator iterator = AppContext.getInstance().cachedTypes.iterator();
			Statistic lastLatest = null;
			while(iterator.hasNext()){
				Statistic stat = (Statistic) iterator.next();
				// Id 0 is the same id later passed to getType, so both values describe the same
				// type.
				if(stat.id == 0){
					lastLatest = stat;
					break;
				}
			}
			Statistic latest = AppContext.getInstance().getType(0);
			if(latest == null){
				return;
			}
			int latestCount = latest.getCount();
			int count = 0;
			if(lastLatest != null){
				// For example, a cached count of 120 and a current count of 135 give 15 on the
				// badge. With no cached entry, the count stays 0 and the badge is hidden.
				count = latestCount - lastLatest.getCount();
			}
			TabBadge badge = (TabBadge) tabBadges.get("1");
			if(badge != null){
				if(count > 0){
					badge.setCount(count);
					badge.setVisible(true);
				}else{
					badge.setVisible(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		IntentFilter filter = new IntentFilter("com.veldelin.laifujoke.type_list_refresh");
		registerReceiver(typeListReceiver, filter);
		startUpdateService();
		updateBadge();
	}

}
