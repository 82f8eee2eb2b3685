/*
 * Lists the joke types held by AppContext in a pull-to-refresh list and opens TypeGridPage for the
 * tapped type. initViews copies AppContext's types into a local list without the Statistic built
 * with id 0, then binds the adapter. Reloads go through loadTypes with a TypeTabLoadListener and
 * are triggered by pulls or the refresh button. onCreate also posts a TypeTabStartTask after 500
 * ms.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.veldelin.xiaohua.adapter.TypeListAdapter;
import com.veldelin.xiaohua.util.CommonUtils;
import com.veldelin.xiaohua.util.PreferenceUtils;
import com.veldelin.xiaohua.view.pull.OnRefreshListener;
import com.veldelin.xiaohua.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 笑話類型列表
 */
public class TypeTab extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener {

	private ImageButton refreshButton;
	PullToRefreshListView refreshList;
	TypeListAdapter typeAdapter;
	/**
	 * A local copy read by the adapter. Whether remove(new Statistic(0)) drops an entry depends on
	 * how Statistic compares instances.
	 */
	List types = new ArrayList();
	private ListView listView;

	private void initViews() {
		refreshList = (PullToRefreshListView) findViewById(R.id.list);
		refreshList.setOnRefreshListener(this);
		// The last refresh time is read under a fixed key shared by the type page.
		refreshList.setLastUpdated(true, PreferenceUtils.getRefreshTime(this, "com.veldelin.laifujoke.type_page"));

		listView = (ListView) refreshList.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(this);
		refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		if (AppContext.getInstance().types.size() > 0) {
			types.clear();
			types.addAll(AppContext.getInstance().types);
			types.remove(new com.veldelin.xiaohua.model.Statistic(0));// 去掉全部
		}

		typeAdapter = new TypeListAdapter(getApplicationContext(),
				types);
		listView.setAdapter(typeAdapter);
	}

	/**
	 * Pulls, the refresh button and any other caller all pass through here, one call at a time on
	 * this instance.
	 */
	protected synchronized void loadTypes() {
		AppContext.getInstance().loadTypes(getApplicationContext(), true,
				new TypeTabLoadListener(this));
	}

	@Override
	public void onLoadMore(int direction) {
		loadTypes();
	}

	@Override
	public void onClick(View v) {
		if (v == refreshButton) {
			CommonUtils.highlightView(v);
			refreshList.showRefreshing();
			loadTypes();
		}
	}

	Handler handler = new TypeTabHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_tab);

		this.initViews();
		handler.postDelayed(new TypeTabStartTask(this), 500);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Rows added as list headers shift positions. For example, with one header, position 3
		// maps to index 2 of types.
		com.veldelin.xiaohua.model.Statistic type = (com.veldelin.xiaohua.model.Statistic) types
				.get(position -  listView.getHeaderViewsCount());
		TypeGridPage.start(TypeTab.this, type.id);
	}

}
