/*
 * Lays out a list screen for subclasses: setupViews picks the pull-to-refresh list or the plain
 * one, wires the empty, error and progress views and the three title-bar buttons, then loadData
 * runs. Subclasses fill posts or items and override the hooks for the buttons and for handler
 * messages, which the handler passes on to handleMessage.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.xiaohua.view.pull.OnRefreshListener;
import com.veldelin.xiaohua.view.pull.PullToRefreshListView;

import java.util.List;

/**
 * A titled joke list (pull-to-refresh, or plain for screens that take no pulls) with empty, error
 * and progress views. A row opens the joke viewer on the list at that row.
 */
public abstract class BaseListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView;
	BaseAdapter adapter;
	List posts;
	List items;
	View emptyView;
	TextView emptyText;
	View errorView;
	View progressView;
	TextView titleView;
	PullToRefreshListView refreshView;
	PageState pageState = new PageState();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseListActivity.this.handleMessage(msg);
		}
	};

	/** Which of the list's state views shows; reset() puts the page back to loading. */
	class PageState {
		/**
		 * Needs setupViews to have run, since it uses the views found there.
		 */
		void reset() {
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
		}
	}

	protected void handleMessage(Message msg) {
	}

	protected void setupViews() {
		setContentView(R.layout.base_list);
		refreshView = (PullToRefreshListView) findViewById(R.id.refresh_list);
		// Pulling starts off for every screen, even one that listens for refreshes; a subclass
		// must turn it on.
		refreshView.setPullToRefreshEnabled(false);
		// A list that handles pulls (OnRefreshListener) is the pull list's own; others use the plain list.
		ListView plainList = (ListView) findViewById(R.id.plain_list);
		if (this instanceof OnRefreshListener) {
			refreshView.setOnRefreshListener((OnRefreshListener) this);
			listView = (ListView) refreshView.getRefreshableView();
			plainList.setVisibility(View.GONE);
		} else {
			listView = plainList;
		}
		emptyView = findViewById(R.id.empty_view);
		emptyText = (TextView) findViewById(R.id.empty_text);
		errorView = findViewById(R.id.error_view);
		progressView = findViewById(R.id.progress_view);
		titleView = (TextView) findViewById(R.id.list_title);
		// The list shows emptyView by itself whenever its adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		// The title bar shows only when a subclass returns true from isTitleEnabled.
		findViewById(R.id.list_title_bar).setVisibility(isTitleEnabled() ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_page).setOnClickListener(this);
		findViewById(R.id.btn_action).setOnClickListener(this);
		findViewById(R.id.btn_random).setOnClickListener(this);
	}

	protected boolean isTitleEnabled() {
		return false;
	}

	protected void loadData() {
	}

	protected void onActionClick() {
	}

	protected void showPopup(View v) {
	}

	protected void onRandomClick(View v) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page:
			showPopup(v);
			break;
		case R.id.btn_action:
			onActionClick();
			break;
		case R.id.btn_random:
			onRandomClick(v);
			break;
		}
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// items wins over posts when both are set; position is the index into whichever list is
		// passed.
		ViewJokePage.start(this, items != null ? items : posts, position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are set up before loadData so loading can reach them.
		setupViews();
		loadData();
	}
}
