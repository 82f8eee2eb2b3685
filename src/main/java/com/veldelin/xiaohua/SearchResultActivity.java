/*
 * Searches the jokes or pictures already cached in LaifudaoData for the keyword passed in the
 * launching intent, and lists what matches. onCreate sets up the list view first, then loadData
 * shows a progress toast and scans the cached lists on a background thread, filling mJokeList or
 * mImageList as chosen by VeldelinConfig.isShowJoke. When the scan ends it sends MSG_DATA_LOADED
 * to mHandler, which runs on the main thread, attaches the adapter and closes the screen if
 * nothing matched. A tapped joke opens JokeDetailActivity through the shared key "-3", and a
 * tapped picture opens PictureView with its URL and id.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Picture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Message code the search thread sends to mHandler once the result list is filled.
	 */
	protected static final int MSG_DATA_LOADED = 10000;
	/**
	 * Intent extra that holds the search text; onCreate reads it before building the title.
	 */
	public static final String EXTRA_KEYWORD = "extra_keyword";

	private ListView mListView;
	private String mKeyword;
	private BaseAdapter mAdapter; // adapter for mListView

	/**
	 * Shown in the type_info view; nothing in this class sets it to anything but empty.
	 */
	private CharSequence mInfo = "";
	/**
	 * Filled by the search thread and read on the main thread only after MSG_DATA_LOADED arrives.
	 * Of mJokeList and mImageList, only the one chosen by VeldelinConfig.isShowJoke is filled.
	 */
	private List<Joke> mJokeList = new ArrayList<Joke>();
	private List<Picture> mImageList = new ArrayList<Picture>();
	private CustomToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_list);
		mKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		initUI();

		// Runs after initUI so mListView exists before the handler can attach an adapter to it.
		loadData();
	}

	private void loadData() {
		mToast = new CustomToast(this);
		mToast.show();

		// With a null or empty keyword no thread starts and no message is sent, so the list never
		// gets an adapter.
		if (mKeyword != null && mKeyword.length() > 0) {
			// Keyword and fields are both lowercased, so matching ignores case.
			final String keyword = mKeyword.toLowerCase().trim();
			Thread thread = new Thread() {
				public void run() {
					if (VeldelinConfig.isShowJoke) {
						// The last search's results are not searched again, and a joke cached in
						// several lists is listed once.
						LaifudaoData.mJokeLists.remove("-3");
						// Holds the ids already listed. add returns false for an id seen before,
						// which skips the repeat.
						Set<Integer> found = new HashSet<Integer>();
						for (List<Joke> list : LaifudaoData.mJokeLists.values()) {
							for (Joke j : list) {
								// found.add runs only after the text matches, so the set holds
								// only the ids of matching jokes.
								if ((j.title.toLowerCase().contains(keyword)
										|| j.content.toLowerCase().contains(
												keyword)) && found.add(j.id)) {
									mJokeList.add(j);
								}
							}
						}
						// Stores this result under "-3", so the next search drops it and the
						// detail screen can page through it.
						LaifudaoData.mJokeLists.put("-3", mJokeList);
					} else {
						// Pictures are matched on title alone and get no duplicate check, so a
						// picture cached in two lists is shown twice.
						for (List<Picture> list : LaifudaoData.mImageLists
								.values()) {
							for (Picture j : list) {
								if (j.title.toLowerCase().contains(keyword)) {
									mImageList.add(j);
								}
							}
						}
					}
					// Sent whether or not anything matched; the handler decides what to show.
					mHandler.sendEmptyMessage(MSG_DATA_LOADED);
				}
			};
			thread.start();
		}

	}

	private void initUI() {
		mListView = (ListView) findViewById(R.id.listview);
		TextView tvTitle = (TextView) findViewById(R.id.window_title);
		tvTitle.setText(String.format(this.getString(R.string.search_result),
				mKeyword));

		TextView tvCurrentTypeInfo = (TextView) findViewById(R.id.type_info);
		tvCurrentTypeInfo.setText(mInfo);
		mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		mListView.setBackgroundColor(getResources().getColor(
				R.color.listview_bg));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Built when the activity is created on the main thread, so handleMessage can touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				// The first message creates the adapter over the result list; any later message
				// only refreshes it.
				if (mAdapter == null) {
					if (VeldelinConfig.isShowJoke) {
						mAdapter = new JokeListAdapter(SearchResultActivity.this, mJokeList);
						((JokeListAdapter)mAdapter).setKeyword(mKeyword);
					} else {
						mAdapter = new ImageListAdapter(SearchResultActivity.this,
								mImageList, false);
					}
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				
				if (VeldelinConfig.isShowJoke) {
					// No jokes matched: shows search_result_null briefly and closes this screen.
					if (mJokeList.size() <= 0) {
						Toast.makeText(
								SearchResultActivity.this,
								SearchResultActivity.this
										.getString(R.string.search_result_null),
								Toast.LENGTH_SHORT).show();
						SearchResultActivity.this.finish();
					}
				} else {
					if (mImageList.size() <= 0) {
						Toast.makeText(
								SearchResultActivity.this,
								SearchResultActivity.this
										.getString(R.string.search_result_null),
								Toast.LENGTH_SHORT).show();
						SearchResultActivity.this.finish();
					}
				}

				// Removes the progress toast that loadData showed.
				if (mToast != null) {
					mToast.dismiss();
				}
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (VeldelinConfig.isShowJoke) {
			if (mJokeList != null) {
				Intent intent = new Intent(this, JokeDetailActivity.class);
				// JokeDetailActivity reads key "-3"; it gets this screen's list, which position
				// indexes, as a later search may have put its own there.
				LaifudaoData.mJokeLists.put("-3", mJokeList);
				intent.putExtra(JokeDetailActivity.EXTRA_JOKE_LIST_ID,
						-3);
				intent.putExtra(JokeDetailActivity.EXTRA_JOKE_INDEX, position);
				startActivity(intent);
			}
		} else {
			// position indexes mImageList directly, since the adapter was given that same list in
			// that order.
			String url = mImageList.get(position).imageUrl;
			Intent intent = new Intent(this, PictureView.class);
			intent.putExtra("imageUrl", url);
			// The picture id is passed as its decimal string under "imageName".
			intent.putExtra("imageName", mImageList.get(position).id + "");
			startActivity(intent);
		}
	}

}
