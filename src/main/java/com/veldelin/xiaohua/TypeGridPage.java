/*
 * Shows the jokes of one type as a pull-to-refresh list that grows page by page in both
 * directions. The page numbers already shown are kept in loadedPages, and the visible range is
 * kept through TypeCacheStore. onCreate reads the type and its cached items from AppContext, and
 * initPage picks a start and end page and schedules InitialPagesTask. Later pulls go through
 * onLoadMore to loadPage, which hands one page number to AppContext.loadPage with a
 * PageLoadListener. Results arrive as messages in handleMessage, which refreshes the adapter,
 * stores refresh times and fetches an older page when the list is short. updateNewCount turns the
 * difference between the live and cached post counts into a new-post badge.
 */
package com.veldelin.xiaohua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.adapter.PostListAdapter;
import com.veldelin.xiaohua.util.CommonUtils;
import com.veldelin.xiaohua.util.Logger;
import com.veldelin.xiaohua.util.PreferenceUtils;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 顯示某一个类型下所有笑话的列表，支持翻页
 *
 */
public class TypeGridPage extends BaseListActivity implements com.veldelin.xiaohua.view.pull.OnRefreshListener {

	/**
	 * Read from the "type_id" intent extra by getTypeId; 0 when the extra is absent.
	 */
	protected int typeId;
	/**
	 * Page count of the type, taken from typeInfo in initPage and from the live type in
	 * updateNewCount; loadPage treats a next page above it as possible new data rather than a page
	 * to load.
	 */
	protected int totalPages;
	/**
	 * Page that loadPage starts from when loadedPages is empty; initPage, updateNewCount and
	 * resetToPage move it, and showPopup passes it as the selected page.
	 */
	protected int currentPage = 1;
	protected com.veldelin.xiaohua.model.Statistic typeInfo;

	/**
	 * loadPage reads element 0 as the oldest page and the last element as the newest, so the
	 * Integer page numbers must stay in ascending order.
	 */
	protected List loadedPages = new ArrayList(8);// 存放当前缓存的各个页码, 元素需要有序
	protected TextView countView;
	/**
	 * loading makes loadPage ignore calls and is set just before a page request goes out;
	 * noMoreData turns a pull past the last page into a toast instead of a type refresh, and
	 * updateNewCount clears it when new posts appear.
	 */
	boolean loading = false, noMoreData = false;
	/**
	 * Set by loadPreviousPage before a range load; onActionClick and loadPreviousPage ignore taps
	 * while it is true.
	 */
	boolean requesting = false;
	/**
	 * Counts page loads while ads are on; the interstitial is shown when the count reaches a
	 * multiple of 5.
	 */
	private int adCounter = 0;// 用于显示广告
	/**
	 * Cleared by onNoAD, after which loadPage stops counting loads and never shows the
	 * interstitial again in this activity.
	 */
	private boolean adEnabled = true;
	/**
	 * Set by onADReceive; loadPage calls show() only when this is true and otherwise requests
	 * another ad.
	 */
	boolean adLoaded = false;// 广告是否已缓冲
	InterstitialAd interstitialAd;

	/**
	 * Of these callbacks, only onNoAD and onADReceive change state, through adEnabled and
	 * adLoaded.
	 */
	private InterstitialAdListener adListener = new InterstitialAdListener() {
		public void onNoAD(int errorCode) {
			// 没有获取到广告或广告被关闭
			adEnabled = false;
		}

		public void onLeaveApplication() {
			// 点击后退出本应用进入另一应用
		}

		public void onInterstitialAdClosed() {
			// 插屏广告已被关闭
		}

		public void onInterstitialAdClicked() {
			// 用户点击了广告
		}

		public void onADReceive() {
			// 获取到广告数据，可调用show()进行展示
			adLoaded = true;
		}

        public void onADOpened() {
            // 广告进入展示阶段
        }
	};

	/**
	 * Registered in onCreate for the type_list_refresh action and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new TypeGridPageReceiver(this);

	/**
	 * 加载某一页
	 * 
	 * @param direction 1 表示加载前一页，其它表示加载后一页
	 * @param refresh
	 */
	private void loadPage(int direction, boolean refresh) {
		// The whole call is dropped while a request is in flight. Direction 1 targets the page
		// before the oldest loaded one; any other direction targets the page after the newest.
		if (!loading) {
			boolean append = false;
			int nextPageNo = -1;
			if (direction == 1) {
				// With nothing loaded, currentPage itself is loaded. For example, loaded pages [3,
				// 4] give 2, and [1, 2] give 0, which ends the pull with a toast.
				nextPageNo = loadedPages.size() > 0 ? (Integer) loadedPages
						.get(0) - 1 : currentPage;
				if (nextPageNo == 0) {

					Toast.makeText(this,
							R.string.no_more_data_previous, Toast.LENGTH_SHORT)
							.show();
					refreshView.onRefreshComplete();
					return;
				}
			} else {
				// For example, loaded pages [3, 4, 5] with totalPages 5 give 6, which is past the
				// end, so no page is requested on this pull.
				nextPageNo = loadedPages.size() > 0 ? (Integer) loadedPages
						.get(loadedPages.size() - 1) + 1 : currentPage;
				if (nextPageNo > totalPages) {// 超過最後頁，可能有新頁
					// The live type is written to the store before either branch, so later
					// new-post counts start from this count.
					TypeCacheStore.saveType(getApplicationContext(), AppContext.getInstance()
							.getType(typeId));
					if (noMoreData) {
						Toast.makeText(this,
								R.string.no_more_data_next, Toast.LENGTH_SHORT)
								.show();
						refreshView.onRefreshComplete();
						// Message 2002 makes handleMessage hide the new-post badge.
						handler.obtainMessage(
								2002)// 隐藏新帖数
								.sendToTarget();
						return;
					} else {
						// 有可能有新資料，嘗試獲取最新狀態
						loadTypeInfo();
						AppContext.getInstance().loadTypes(this, true, null);
						return;
					}
				}
				// Only forward loads append; a page before the oldest one is requested with append
				// false.
				append = true;
			}

			// Set before the request so that a second pull during the request is ignored by the
			// guard above.
			loading = true;
			Logger.debug("TypeGridPage", "Loading page: " + nextPageNo
					+ "; Total page:" + this.totalPages);
			AppContext.getInstance().loadPage(getApplicationContext(),
					typeId, nextPageNo, append, refresh,
					new PageLoadListener(this, direction,
							nextPageNo));

			// 每加载5页显示一次插屏广告
			if (AppContext.adsEnabled && adEnabled) {
				adCounter++;
				if (adCounter % 5 == 0) {
					if (adLoaded) {
						interstitialAd.show();
					} else {
						adCounter--;// 恢复计数
						interstitialAd.loadAd();// 读取广告以备显示使用
					}
				}
			}
		}
	}

	public static void start(Context context, int typeId) {
		// The type id travels in the same "type_id" extra that getTypeId reads.
		Intent intent = new Intent(context, TypeGridPage.class);
		intent.putExtra("type_id", typeId);
		context.startActivity(intent);
	}

	/**
	 * 当从缓存读取信息后再读网络更新数据，更新新数量
	 * 
	 * @param fromCache 是否是首次從緩存裡讀數據
	 */
	void updateNewCount(boolean fromCache) {
		// Finds this type in AppContext.cachedTypes and subtracts its cached count from the live
		// count. For example, cached 120 and live 135 show a badge of 15. When the type is missing
		// from the cache, the count stays 0 and the type is saved so that later calls have a base.
		// Any exception is printed and ignored.
		try {
			boolean found = false;
			com.veldelin.xiaohua.model.Statistic oldType = null;
			List types = AppContext.getInstance().cachedTypes;
			// When no id matches, oldType is left at the last element, so only found may decide
			// whether it is used.
			for (Iterator iterator = types.iterator(); iterator.hasNext();) {
				oldType = (com.veldelin.xiaohua.model.Statistic) iterator.next();
				if (oldType.id == typeId) {
					found = true;
					break;
				}
			}

			com.veldelin.xiaohua.model.Statistic currentType = AppContext
					.getInstance().getType(typeId);
			int currentCount = currentType.getCount();
			int count = 0;
			if (found) {
				count = currentCount - oldType.getCount();
			} else {
				// 找到缓存中没有这个type，存储一下
				TypeCacheStore.saveType(getApplicationContext(), AppContext
						.getInstance().getType(typeId));
			}
			if (count > 0) {
				countView.setText(String.valueOf(count));
				countView.setVisibility(View.VISIBLE);
				noMoreData = false;// 这时候假定有新數據可能存在
				if (!fromCache) {// 如果是在运行过程中更新状态，则刷新当前列表内容
					loadedPages.clear();// 清除新頁資料可能會從中間獲取，導致頁面不連貫
					// Jumps to the newest page. For example, a live page count of 42 sets
					// currentPage and totalPages to 42 and collapses the saved range to 42..42
					// before NewPostsTask loads from there.
					currentPage = currentType.getPageCount();
					totalPages = currentPage;
					int lastPageNo = currentPage;// 同時開啓header和footer，這個代表最新頁面次號
					int firstPageNo = lastPageNo;
					TypeCacheStore.savePageRange(getApplicationContext(), typeId,
							firstPageNo, lastPageNo);
					refreshView.setRefreshing(true);
					FeedbackSender.execute(getApplicationContext(),
							new NewPostsTask(this, firstPageNo));
					// 已顯示新帖，下次只計算此後的新帖
					TypeCacheStore.saveType(getApplicationContext(), currentType);
				}
			} else {
				// Reached when there are no new posts or when the type was not in the cache.
				countView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadTypeInfo() {
		// Result handling is left to TypeInfoTask, run through FeedbackSender.
		FeedbackSender.execute(this, new TypeInfoTask(this));
	}

	private void showRetryDialog() {
		// Cancel does nothing; confirm drops typeInfo and reloads the type list through
		// refreshTypes.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dlg_load_title)
				.setMessage(R.string.dlg_load_msg)
				.setNegativeButton(getString(R.string.dlg_load_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.dlg_load_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								typeInfo = null;
								refreshTypes();
							}
						});
		dialogBuilder.show();
	}

	final void loadPreviousPage() {
		if (!requesting) {
			int pageNoToLoad = -1;
			if (loadedPages.size() > 0) {
				pageNoToLoad = (Integer) loadedPages.get(0);
			} else {
				pageNoToLoad = currentPage;
			}
			// size_values and size_entries are indexed with the same setting, so the page count
			// and its label stay paired only while both arrays have the same order and length.
			int step = Settings.downloadCount;
			int pageCount = getResources().getIntArray(R.array.size_values)[step];
			String value = getResources().getStringArray(R.array.size_entries)[step];

			// When the oldest shown page is 1, there is nothing older, so only the pull indicator
			// is reset.
			if (pageNoToLoad == 1) {
				Toast.makeText(TypeGridPage.this,
						R.string.no_more_data_previous, Toast.LENGTH_SHORT)
						.show();
				refreshView.onRefreshComplete();
			} else {
				String alert = String
						.format(getString(R.string.load_previous_page), value);
				Toast.makeText(TypeGridPage.this, alert, Toast.LENGTH_SHORT)
						.show();

				requesting = true;
				// This loads pageCount pages going back from the first shown page, e.g. first 10 and
				// pageCount 5 give pages 9 down to 5. requesting blocks repeat taps meanwhile.
				loadPageRange(pageNoToLoad - 1, pageNoToLoad - pageCount, false, new PreviousPagesCallback(this), true);
			}
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		// The header pull is labelled for new posts and the footer pull for going back. Each
		// pull's last-update time is read per type under the same "head" and "foot" keys that
		// handleMessage writes.
		refreshView.setPullToRefreshEnabled(true);

		refreshView.getHeaderView().setRefreshTimeLabel(getString(R.string.last_update_time));
		refreshView.getFootView().setRefreshTimeLabel(getString(R.string.last_update_time));
		refreshView.getHeaderView().setLabels(getString(R.string.pull_to_refresh_new_post), getString(R.string.pull_up_to_refresh),
				getString(R.string.pull_to_refresh_release));
		refreshView.getFootView().setLabels(getString(R.string.pull_to_refresh_back_label),
				getString(R.string.pull_up_to_refresh),
				getString(R.string.pull_to_refresh_release));
		typeId = getTypeId();
		refreshView.setLastUpdated(true, PreferenceUtils.getRefreshTime(this, "TypeGridPage" + typeId + "head"));
		refreshView.setLastUpdated(false,
				PreferenceUtils.getRefreshTime(this, "TypeGridPage" + typeId + "foot"));
		countView = (TextView) findViewById(R.id.new_post_count);
		// The new-post badge starts hidden until updateNewCount finds new posts.
		countView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadMore(int direction) {
		// Pulls never force a refresh; only resetToPage passes refresh true.
		loadPage(direction, false);
	}

	/**
	 * 加载指定頁面之间的数据. startPageNo > endPageNo
	 * 
	 * @param startPageNo
	 * @param endPageNo
	 * @param clearCache 是否清除全部缓存后加载
	 * @param callback
	 * @param clearPendings
	 */
	protected void loadPageRange(int startPageNo, int endPageNo, boolean clearCache,
			PageRangeCallback callback, boolean clearPendings) {
		// With clearCache, AppContext's cached items for this type are dropped before the
		// PageRangeLoader starts. The loader also receives both flags and the callback.
		if (clearCache) {
			AppContext.getInstance().clearCache(typeId);
		}
		refreshView.showRefreshing();
		new PageRangeLoader(this, startPageNo, endPageNo, clearPendings, clearCache, callback).start();
	}

	@Override
	protected boolean isTitleEnabled() {
		return true;
	}

	@Override
	protected void loadData() {
		// Reloads the type list, leaving the results to TypesLoadListener.
		AppContext.getInstance().loadTypes(this, true, new TypesLoadListener(this));
	}

	protected int getTypeId() {
		return getIntent().getIntExtra("type_id", 0);
	}

	/**
	 * A null name becomes an empty string for the title.
	 */
	protected String getTypeName() {
		String name = typeInfo.getName();
		return name == null ? "" : name;
	}

	protected void initPage() {
		totalPages = typeInfo.getPageCount();
		titleView.setText(getTypeName());

		// Nothing is loaded for a type with no pages. For example, with 30 pages and a saved range
		// of 12..15, pages 12 to 15 are shown and currentPage is 15. With saved values not above
		// 0, only page 30 is shown.
		if (totalPages != 0) {
			int startPage = 1;
			int endPage = typeInfo.getPageCount();// 最新页
			int[] pages = TypeCacheStore.getPageRange(this, typeId);
			int firstPage = pages[0];
			int lastPage = pages[1];
			if (firstPage > 0) {// 從cache中第一頁開始
				startPage = firstPage;
			} else {
				startPage = typeInfo.getPageCount();
			}
			if (lastPage > 0 && lastPage > startPage) {// 從cache中當前末張開始顯示
				endPage = lastPage;
			} else {
				endPage = startPage;// 否則只顯示起始頁
			}
			currentPage = endPage;

			if (typeInfo == null) {
				Toast.makeText(this, R.string.msg_item_deleted,
						Toast.LENGTH_SHORT).show();
				// 笑话类型不存在，返回列表
				finish();
			} else {
				// InitialPagesTask receives the end page first and then the start page, 200 ms
				// after this call.
				handler.postDelayed(new InitialPagesTask(this,
						endPage, startPage), 200);

			}
		}

	}

	/**
	 * 重新取得笑話列表資料
	 */
	protected void refreshTypes() {
		// Also the retry path of showRetryDialog; results go to TypesRefreshListener.
		AppContext.getInstance().loadTypes(getApplicationContext(), true, new TypesRefreshListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshView.setPullToRefreshEnabled(true);

		typeId = getTypeId();
		// typeInfo and the shared item list must be read before initPage, which uses typeInfo. The
		// adapter wraps AppContext's list for this type, so page loads appear after
		// notifyDataSetChanged.
		typeInfo = AppContext.getInstance().getType(typeId);
		items = AppContext.getInstance().getItems(typeId);
		adapter = new PostListAdapter(this, items);
		listView.setAdapter(adapter);

		if (typeInfo != null) {
			initPage();
		}
		// With true, the count only drives the badge and does not jump to the newest page.
		updateNewCount(true);// 更新新贴数

		registerReceiver(receiver, new IntentFilter("com.veldelin.laifujoke.type_list_refresh"));

		interstitialAd = new InterstitialAd(TypeGridPage.this, "YOUR_APP_ID", "YOUR_POS_ID");
		interstitialAd.setAdListener(adListener);
		// The ad is requested at start so that adLoaded can already be true by the fifth page
		// load.
		interstitialAd.loadAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message 1001 only re-renders rows from the shared item list.
		handler.sendEmptyMessage(1001);// 刷新列表
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// arg1 0 means success; arg2 0 marks a header (newer) load and any other value a footer
		// load, and the current time is saved and shown for that end.
		case 1000:// 列表加载完成
			refreshView.onRefreshComplete();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (msg.arg1 == 0) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_load_list_success, Toast.LENGTH_SHORT)
						.show();
				if (msg.arg2 == 0) {
					refreshView.setLastUpdated(
							true,
							PreferenceUtils.saveRefreshTime(getApplicationContext(), "TypeGridPage"
									+ typeId + "head", System.currentTimeMillis()));
				} else {
					refreshView.setLastUpdated(
							false,
							PreferenceUtils.saveRefreshTime(getApplicationContext(), "TypeGridPage"
									+ typeId + "foot", System.currentTimeMillis()));
				}

				// Each successful load with fewer rows than AppContext.minListSize requests the
				// previous page, so short pages keep chaining back until enough rows exist or page
				// 1 has been reached.
				if (adapter.getCount() < AppContext.minListSize) {// 數目不足，再嘗試載入前一頁
					loadPage(1, false);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.msg_load_list_failed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case 1001:// 刷新列表
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 2002:// 隐藏新帖数
			countView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 載入之前的頁面
	 */
	@Override
	protected void onActionClick() {
		// Needs a network connection. While a range load is pending, taps are ignored, and when
		// preloaded data is not ready, a retry dialog is offered instead.
		if (!VeldelinApplication.isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!requesting) {
			if (VeldelinApplication.dataReady) {// 預載數據是否是可用狀態
				loadPreviousPage();
			} else {
				showRetryDialog();
			}
		}
	}

	@Override
	protected void showPopup(View v) {
		// Opens only once the page count is known. The popup is 160 dp wide and centred: for
		// example, on a 1080 px screen with a 480 px width, x is 300. It sits 5 px below the
		// anchor and is half the screen height.
		if (totalPages > 0) {
			com.veldelin.xiaohua.view.PageSelectorPopup pageSelector = new com.veldelin.xiaohua.view.PageSelectorPopup(
					v, totalPages, currentPage, new PageSelectListener(this));
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			int width = CommonUtils.dipToPx(this, 160.0F);
			pageSelector.show(
					(CommonUtils.getScreenWidth(this) - width) / 2, r.bottom + 5, width,
					CommonUtils.getScreenHeight(this)/2);
		}
	}

	/**
	 * 跳到指定頁面
	 * 
	 * @param pageNo
	 */
	protected void resetToPage(int pageNo) {
		// Forgets every loaded page and saves pageNo as a one-page range. loadPage(0, true) then
		// takes the forward branch and, with the list empty, requests currentPage, which is
		// pageNo, with refresh set.
		loadedPages.clear();
		int startPage = pageNo;
		int endPage = pageNo;
		currentPage = pageNo;
		TypeCacheStore.savePageRange(getApplicationContext(), typeId, startPage, endPage);
		refreshView.showRefreshing();
		loadPage(0, true);

	}
}
