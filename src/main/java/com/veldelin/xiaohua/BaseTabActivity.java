/*
 * Builds a tab screen from createTabs(): for each TabSpec it inflates an indicator with icon,
 * title and a hidden badge, and adds a tab whose content is the spec's intent, run as an embedded
 * Activity. Subclasses pass the layout, which must hold a TabHost with the system tabhost id.
 */
package com.veldelin.xiaohua;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the Activities of createTabs() in the TabHost of its layout; each indicator shows icon,
 * title and a TabBadge, kept in tabBadges under the tab's tag ("1" is the first tab).
 */
public abstract class BaseTabActivity extends ActivityGroup {
	private int layoutResId;
	protected TabHost tabHost;
	protected Map tabBadges = new HashMap();

	public BaseTabActivity(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public abstract List createTabs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The local activity manager must be given before tabs with intent content are added.
		tabHost.setup(getLocalActivityManager());
		List tabs = createTabs();
		for (int i = 0; i < tabs.size(); i++) {
			TabSpec spec = (TabSpec) tabs.get(i);
			View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
			((ImageView) indicator.findViewById(R.id.tab_icon)).setImageResource(spec.iconResId);
			((TextView) indicator.findViewById(R.id.tab_title)).setText(spec.title);
			TabBadge badge = new TabBadge((TextView) indicator.findViewById(R.id.tab_badge));
			badge.setVisible(false);
			// With three specs the badges sit under "1", "2" and "3", matching the tab tags.
			tabBadges.put(String.valueOf(i + 1), badge);
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i + 1)).setIndicator(indicator).setContent(spec.intent));
		}
	}
}
