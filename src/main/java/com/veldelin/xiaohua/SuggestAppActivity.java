/*
 * Shows suggested apps fetched from the network and, after the user confirms in a dialog, opens
 * the chosen app's download link. The app list is static and shared by every instance.
 * TypeGridActivity prefetches it through initAppList, and loadAppList reuses it when it is already
 * filled, or fetches it behind a progress toast. Both paths go through fetchAppList, which locks
 * the list, so whichever runs first fills it and the other finds it filled. mHandler then attaches
 * an AppListAdapter over that list on the main thread.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.xiaohua.model.APP;
import com.veldelin.xiaohua.net.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SuggestAppActivity extends Activity implements AdapterView.OnItemClickListener {
	protected static final int MSG_DATA_LOADED = 10000;
	/**
	 * Static, so it outlives this screen. Nothing in this class clears it, so later visits show it
	 * without a network call.
	 */
	private static List<APP> mList = new ArrayList<APP>();
	protected static final String TAG = "SuggestAppActivity";

	private ListView mListView;
	private AppListAdapter mAdapter;
	private CustomToast mToast;
	
	AsyncImageLoader mImageLoader = new AsyncImageLoader();

	/**
	 * Returns the live shared list, so callers see later additions.
	 */
	public static List<APP> getList() {
		return mList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_list);
		initUI();

		loadAppList();
	}
	
    @Override
    protected void onPause() {
    	super.onPause();
		// Dismisses the progress toast so it does not stay up after the user leaves.
		if (mToast != null) {
			mToast.dismiss();
		}
    }

	private void initUI() {
		mListView = (ListView) findViewById(R.id.listview);
		TextView tvTitle = (TextView) findViewById(R.id.window_title);
		tvTitle.setText(getString(R.string.app_suggest));

		mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
		mListView.setBackgroundColor(getResources().getColor(
				R.color.listview_bg));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Background prefetch with no UI. No message is sent; the result simply waits in mList.
	 */
	public static void initAppList() {
		Thread thread = new Thread() {
			public void run() {
				fetchAppList();
			}
		};
		thread.start();
	}

	/**
	 * Fetches the suggestions while the list is empty. Holds the list's monitor across the check
	 * and the fetch, so the prefetch and the screen's own load cannot both add the same apps.
	 */
	private static void fetchAppList() {
		synchronized (mList) {
			// The check runs inside the lock, so a thread that waited for the other fetch to
			// finish skips the network call.
			if (mList == null || mList.size() <= 0) {
				List<APP> appList = VeldelinConfig.getNetworkLink()
						.getSuggestApps();
				// A null or empty reply adds nothing, so the next load tries the network again.
				if (appList != null && appList.size() > 0) {
					mList.addAll(appList);
					Log.d(TAG, "suggest app list loaded!");
				}
			}
		}
	}

	/**
	 * This lock is on the activity instance, not on the list.
	 */
	public synchronized void loadAppList() {
		// This check is outside the list lock. If the prefetch is still running, this thread
		// blocks in fetchAppList until it ends, then finds the list filled.
		if (mList == null || mList.size() <= 0) {
			mToast = new CustomToast(this);
			mToast.show();
			Thread thread = new Thread() {
				public void run() {
					fetchAppList();
					// Sent even when the fetch returned nothing; the handler checks the size.
					mHandler.sendEmptyMessage(MSG_DATA_LOADED);
				}
			};
			thread.start();
		} else {
			// The list is already filled, so the adapter is built when the main thread handles
			// this message.
			mHandler.sendEmptyMessage(MSG_DATA_LOADED);
		}

	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_DATA_LOADED:
				// With an empty list no adapter is attached and only the toast is dismissed.
				if (mList != null && mList.size() > 0) {
					if (mAdapter == null) {
						// ArrayAdapter keeps a reference to mList itself, so notifyDataSetChanged
						// shows whatever the static list holds now.
						mAdapter = new AppListAdapter(SuggestAppActivity.this,
								mList);
						mListView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
				if (mToast != null) {
					mToast.dismiss();
				}
				break;

			}
		}
	};

	/**
	 * position is final so the dialog's download listener can use it after this method returns.
	 */
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.down_load_app));
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.download),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						downloadAPK(position);
					}
				});
		
		builder.show();
	}

	private void downloadAPK(int position) {
		// The bounds check guards against a position that is no longer below the shared list's
		// size.
		if (mList != null && position < mList.size()) {
			Uri uri = Uri.parse(mList.get(position).apkUrl);
			// ACTION_VIEW on the apkUrl hands the link to whichever installed app handles that
			// URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class AppListAdapter extends ArrayAdapter<APP> {
		private LayoutInflater mLayoutInflater;

		public AppListAdapter(Context context, List<APP> objects) {
			// Resource id 0 is passed because getView inflates its own row and never uses
			// ArrayAdapter's default view.
			super(context, 0, objects);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call and ignores convertView.
			View result = mLayoutInflater.inflate(R.layout.app_list_item,
					parent, false);
			TextView tvTitle = (TextView) result.findViewById(R.id.app_title);
			TextView tvFeature = (TextView) result
					.findViewById(R.id.app_feature);

			final ImageView ivIcon = (ImageView) result
					.findViewById(R.id.app_icon);

			APP item = getItem(position);

			tvTitle.setText(item.title);
			tvFeature.setText(item.feature);

			// A non-null return is shown at once. Otherwise the placeholder icon is set, and the
			// callback sets any non-null drawable it receives on the ImageView passed back to it.
			Drawable cachedImage = VeldelinConfig.getImageLoader().loadDrawable(item.imgUrl,
					ivIcon,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage != null) {
				ivIcon.setImageDrawable(cachedImage);
			} else {
				ivIcon.setImageResource(R.drawable.suggest_app_icon);
			}

			return result;
		}
	}
}
