package com.veldelin.xiaohua;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab host of main_tab: the indicators of createTabs() (icon, title and a TabBadge, kept in
 * tabBadges under the tab's index, "0" being the first tab) in the tab bar, and the current tab's
 * Activity, run by the LocalActivityManager, in the content area.
 */
public abstract class BaseTabActivity extends ActivityGroup implements View.OnClickListener {
	private int layoutResId;
	private List tabs;
	private ViewGroup tabBar;
	private ViewGroup tabContent;
	protected Map tabBadges = new HashMap();

	public BaseTabActivity(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public abstract List createTabs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		tabBar = (ViewGroup) findViewById(R.id.tab_bar);
		tabContent = (ViewGroup) findViewById(R.id.tab_content);
		tabs = createTabs();
		for (int i = 0; i < tabs.size(); i++) {
			TabSpec spec = (TabSpec) tabs.get(i);
			View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabBar, false);
			((ImageView) indicator.findViewById(R.id.tab_icon)).setImageResource(spec.iconResId);
			((TextView) indicator.findViewById(R.id.tab_title)).setText(spec.title);
			TabBadge badge = new TabBadge((TextView) indicator.findViewById(R.id.tab_badge));
			badge.setVisible(false);
			tabBadges.put(String.valueOf(i), badge);
			indicator.setTag(Integer.valueOf(i));
			indicator.setOnClickListener(this);
			tabBar.addView(indicator);
		}
		setCurrentTab(0);
	}

	public void setCurrentTab(int index) {
		TabSpec spec = (TabSpec) tabs.get(index);
		View content = getLocalActivityManager().startActivity(String.valueOf(index), spec.intent).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
		}
	}

	public void onClick(View v) {
		setCurrentTab(((Integer) v.getTag()).intValue());
	}
}
