/*
 * Robolectric tests for the tabbed app: the splash, the five-tab main screen, the latest, hot,
 * category and favourite tabs, and the paging rules these list screens share with TypeGridPage
 * (awaitPages accepts both LatestTab and HotTab). TestServer is started before each test. Type
 * statistics are loaded into AppContext, and tests plant lower counts in cachedTypes or
 * TypeCacheStore so that new-joke counts appear. Page loads run in the background and are watched
 * through the loading flag and the loadedPages list, which must equal the expected page numbers in
 * order.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.qq.e.ads.InterstitialAd;
import com.veldelin.xiaohua.db.*;
import com.veldelin.xiaohua.model.*;
import com.veldelin.xiaohua.util.CommonUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs T1, T2, T3, T6 of the tabbed app against the backend stand-in, and the paging rules. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * The application context, used for strings, the database and building intents.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.start();
	}

	/**
	 * Drains the looper, lets worker threads run for 20 ms, then drains again to deliver what they
	 * posted. The clock does not move, so delayed posts stay queued.
	 */
	static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	interface Cond {
		boolean holds();
	}

	/** Runs the main looper, its clock going on 10 ms a turn, until c holds (10 s at most). */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 400 && !c.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(15);
		}
		assertTrue(c.holds());
	}

	/**
	 * Calls loadTypes with true and no listener, then waits until type 0, the statistic used for
	 * all jokes, is present.
	 */
	static void loadTypes() throws Exception {
		AppContext.getInstance().loadTypes(RuntimeEnvironment.getApplication(), true, null);
		await(new Cond() {
			public boolean holds() {
				return AppContext.getInstance().getType(0) != null;
			}
		});
	}

	/** Waits until no page load runs and the given pages are loaded. */
	static void awaitPages(final TypeGridPage page, final Integer... pages) throws Exception {
		await(new Cond() {
			public boolean holds() {
				// The lists must be equal in content and order, so an extra, missing or misordered
				// page keeps the wait going. The idle afterwards delivers posts made after loading
				// was cleared.
				return !page.loading && page.loadedPages.equals(Arrays.asList(pages));
			}
		});
		idle();
	}

	/** Drags the pull list down from its top past the pull threshold, as a finger would. */
	static void pullDown(View list) {
		// The first event is at y 20 and the rest at y 220, a 200 px drag at x 20. All event times
		// are 0.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 20, i == 0 ? 20 : 220, 0));
		}
	}

	/**
	 * Builds whatever activity the intent names, so a test can follow a started intent into the
	 * next screen.
	 */
	static <T extends Activity> T start(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) classOf(intent), intent).setup().get();
	}

	static Class classOf(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void t1SplashOpensFiveTabsAndAsksOnBack() throws Exception {
		FullScreenActivity splash = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		// Real-time passes until the splash's own type load fills in type 0, up to 400 idle
		// rounds.
		for (int i = 0; i < 400 && AppContext.getInstance().getType(0) == null; i++) {
			idle();
		}
		// The logo sits a third of the way down the free height: (screen height − image height) /
		// 3, using integer division.
		int top = ((RelativeLayout.LayoutParams) splash.imageView.getLayoutParams()).topMargin;
		assertEquals((app.getResources().getDisplayMetrics().heightPixels - splash.imageView.getMeasuredHeight()) / 3, top);
		// Nothing starts before the delay; after 2000 ms of clock the main activity is started and
		// the splash finishes.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());

		// The first tab's badge shows how many jokes are new since the saved statistic.
		Statistic all = AppContext.getInstance().getType(0);
		// The cached count is 3 below the server's, so the badge below reads 3.
		AppContext.getInstance().cachedTypes.add(new Statistic(0, all.getName(), all.getCount() - 3, 1));
		MainTabActivity main = start(next);
		ShadowTabHost host = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
		Class[] order = { LatestTab.class, HotTab.class, TypeTab.class, FavoriteTab.class, MoreTab.class };
		String[] titles = { "最新", "热门", "分类", "收藏", "更多" };
		int[] icons = { R.drawable.tab_latest, R.drawable.tab_hot, R.drawable.tab_category, R.drawable.tab_favorite, R.drawable.tab_more };
		for (int i = 0; i < 5; i++) {
			// The tabs are tagged "1" to "5" and hold the classes, titles and icons at the same
			// index; only the first tab shows a badge.
			TabHost.TabSpec spec = host.getSpecByTag(String.valueOf(i + 1));
			assertEquals(order[i], classOf(shadowOf(spec).getContentAsIntent()));
			View indicator = shadowOf(spec).getIndicatorAsView();
			assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.tab_title)).getText());
			assertEquals(icons[i], shadowOf(((ImageView) indicator.findViewById(R.id.tab_icon)).getDrawable()).getCreatedFromResId());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, indicator.findViewById(R.id.tab_badge).getVisibility());
		}
		View badge = shadowOf(host.getSpecByTag("1")).getIndicatorAsView().findViewById(R.id.tab_badge);
		assertEquals("3", ((TextView) badge).getText());

		// Back asks for confirmation. The negative button keeps the activity; the positive button
		// finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_prompt), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void t2LatestShowsNewestPagesPullsPagesAndOpensViewer() throws Exception {
		loadTypes();
		Statistic all = AppContext.getInstance().getType(0);
		// All jokes span 13 pages on the server. The cached count planted below is 2 lower, so
		// countView shows 2.
		assertEquals(13, all.getPageCount());
		AppContext.getInstance().cachedTypes.add(new Statistic(0, all.getName(), all.getCount() - 2, 13));
		final LatestTab latest = Robolectric.buildActivity(LatestTab.class).setup().get();
		assertEquals(View.VISIBLE, latest.progressView.getVisibility());
		// The newest page holds 5 jokes, fewer than minListSize, so the page before it follows.
		awaitPages(latest, 12, 13);
		// 5 rows from page 13 plus 10 from page 12 make 15.
		assertEquals(15, latest.listView.getAdapter().getCount());
		assertEquals("最新笑话", latest.titleView.getText());
		assertEquals("2", latest.countView.getText());
		assertEquals(View.VISIBLE, latest.countView.getVisibility());
		// The progress view hides only after a delay, and one second of clock covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, latest.progressView.getVisibility());

		// The pull loads the page before the first loaded one (page 11), making 25 rows, and
		// toasts msg_load_list_success.
		pullDown(latest.refreshView);
		awaitPages(latest, 11, 12, 13);
		assertEquals(25, latest.items.size());
		// Oldest row on top, newest at the bottom, through all pages.
		for (int i = 1; i < 25; i++) {
			assertTrue(((Joke) latest.items.get(i - 1)).id < ((Joke) latest.items.get(i)).id);
		}
		assertEquals(app.getString(R.string.msg_load_list_success), ShadowToast.getTextOfLatestToast());

		// The popup has one row per page. Row position 2 is page 3, which replaces the loaded
		// pages; the popup closes.
		latest.findViewById(R.id.btn_page).performClick();
		PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
		ListView pages = (ListView) popup.getContentView();
		assertEquals(13, pages.getAdapter().getCount());
		pages.performItemClick(null, 2, 2);
		awaitPages(latest, 3);
		assertFalse(popup.isShowing());

		// The random page, in 1..13, is stored in currentPage at once; the wait then requires it
		// to be the last page loaded.
		latest.findViewById(R.id.btn_random).performClick();
		final Integer chosen = latest.currentPage;
		assertTrue(chosen >= 1 && chosen <= 13);
		await(new Cond() {
			public boolean holds() {
				return !latest.loading && latest.loadedPages.get(latest.loadedPages.size() - 1).equals(chosen);
			}
		});

		// The viewer gets the row position as extra_start_index, and ViewJokePage.jokes is the
		// very same list object as items.
		shadowOf(latest.listView).performItemClick(4);
		Intent viewer = shadowOf(latest).getNextStartedActivity();
		assertEquals(ViewJokePage.class, classOf(viewer));
		assertEquals(4, viewer.getIntExtra("extra_start_index", -1));
		assertSame(latest.items, ViewJokePage.jokes);
	}

	@Test
	public void t3CategoriesListTypesReloadAndOpenTypePage() throws Exception {
		final TypeTab tab = Robolectric.buildActivity(TypeTab.class).setup().get();
		// The list starts empty and fills after the load. The type with id 0 is left out, and the
		// check finds it through Statistic.equals.
		assertEquals(0, tab.typeAdapter.getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		await(new Cond() {
			public boolean holds() {
				return tab.typeAdapter.getCount() == 6;
			}
		});
		assertFalse(tab.types.contains(new Statistic(0)));
		final TextView time = (TextView) tab.refreshList.getHeaderView().findViewById(R.id.pull_time);
		assertEquals(View.VISIBLE, time.getVisibility());

		// The pull and the refresh button each reload the types and note the time again.
		Cond timeShown = new Cond() {
			public boolean holds() {
				return time.length() > 0;
			}
		};
		// Clearing the text before each trigger makes each wait show that this trigger wrote the
		// time again.
		time.setText("");
		pullDown(tab.refreshList);
		await(timeShown);
		time.setText("");
		tab.findViewById(R.id.btn_refresh).performClick();
		await(timeShown);

		ListView list = (ListView) tab.refreshList.getRefreshableView();
		// The first row is type 1. Its TypeGridPage opens on that type's pages 2 and 3.
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(TypeGridPage.class, classOf(intent));
		assertEquals(1, intent.getIntExtra("type_id", 0));
		TypeGridPage page = start(intent);
		awaitPages(page, 2, 3);
		assertEquals("幽默笑话", page.titleView.getText());
	}

	@Test
	public void t6FavoritesListSavedJokesOnEachReturn() throws Exception {
		ActivityController<FavoriteTab> controller = Robolectric.buildActivity(FavoriteTab.class).setup();
		FavoriteTab tab = controller.get();
		assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
		assertEquals(app.getString(R.string.empty_favorites), tab.emptyText.getText());

		// The tab is paused while the data changes, so only resume can show the new rows. Joke 6
		// goes straight into the table; joke 7 is added through toggleFavorite.
		controller.pause();
		JokeDB db = new JokeDB(app);
		new JokeListTable(db.getDatabase()).insert(new Joke(6, "长颈鹿", "小红", "2012-03-06 08:00", "冷笑话", 2, "长颈鹿的脖子", 1, 1, 0));
		db.close();
		Joke joke = new Joke(7, "企鹅", "小明", "2012-03-05 21:00", "冷笑话", 2, "企鹅为什么不怕冷？", 1, 1, 0);
		// With 收藏时分享 on, adding a favourite shares it; removing one does not.
		Settings.shareWhileSave = true;
		// The Button is a view that is never shown, handed to the toggle; only the share intent
		// and the list are checked.
		CommonUtils.toggleFavorite(tab, new Button(app), joke);
		Intent share = shadowOf(tab).getNextStartedActivity();
		assertEquals(ShareAllGird.class, classOf(share));
		assertEquals(7, ((Joke) share.getParcelableExtra("joke")).id);
		controller.resume();
		idle();
		// Both favourites are listed, and the joke added last takes row 0.
		assertEquals(2, tab.listView.getAdapter().getCount());
		assertTrue(tab.listView.isShown());
		assertEquals(View.GONE, tab.emptyView.getVisibility());
		View row = tab.listView.getAdapter().getView(0, null, tab.listView);
		assertEquals("企鹅", ((TextView) row.findViewById(R.id.post_title)).getText());
		// The viewer opened from this row takes its joke off and on again; its pages stay put.
		shadowOf(tab.listView).performItemClick(0);
		ViewJokePage viewer = start(shadowOf(tab).getNextStartedActivity());
		View fav = ((View) viewer.itemViews.get(viewer.slipPage.getCurrentScreenView().findViewById(R.id.comment_list)))
				.findViewById(R.id.joke_favorite);
		// The first click removes joke 7 and starts no share; the second click adds it back. Joke
		// 6 stays a favourite throughout.
		fav.performClick();
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertFalse(AppContext.getInstance().isFavorite(7));
		fav.performClick();
		assertTrue(AppContext.getInstance().isFavorite(7));
		assertTrue(AppContext.getInstance().isFavorite(6));
	}

	@Test
	public void loadPageTakesPageBeforeFirstAndAfterLastThenAsksForNewPages() throws Exception {
		loadTypes();
		Intent intent = new Intent(app, TypeGridPage.class).putExtra("type_id", 1);
		TypeGridPage page = start(intent);
		awaitPages(page, 2, 3);
		// Argument 1 asks for the page before the first loaded one; argument 2 asks for the page
		// after the last.
		page.onLoadMore(1);
		awaitPages(page, 1, 2, 3);
		// Page 1 is already first, so the call only toasts.
		page.onLoadMore(1);
		assertEquals(app.getString(R.string.no_more_data_previous), ShadowToast.getTextOfLatestToast());

		// Past the last known page the type is asked again: a type that has grown loads its new page.
		page.resetToPage(1);
		awaitPages(page, 1);
		page.totalPages = 1;
		page.onLoadMore(2);
		awaitPages(page, 1, 2);
		// Page 1 fills rows 0 to 9, so row 10 is the first joke of page 2.
		assertEquals(((Joke) page.items.get(10)).currentPage, 2);
		page.onLoadMore(2);
		awaitPages(page, 1, 2, 3);

		// No new pages means no more data.
		page.onLoadMore(2);
		await(new Cond() {
			public boolean holds() {
				return app.getString(R.string.no_more_data_next).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(page.noMoreData);
		ShadowToast.reset();
		page.countView.setVisibility(View.VISIBLE);
		// With noMoreData set, the call toasts and hides countView straight away; idle alone is
		// enough, because no page loads.
		page.onLoadMore(2);
		idle();
		assertEquals(app.getString(R.string.no_more_data_next), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.countView.getVisibility());

		// Refreshed statistics with more jokes than the saved ones reset it: the list shows its
		// count, takes the new page count and reloads from the newest page.
		Statistic type = AppContext.getInstance().getType(1);
		// The saved statistic is 4 jokes below the server's and has 2 pages, so the timer task
		// sees 4 new jokes and a third page.
		TypeCacheStore.saveType(app, new Statistic(1, type.getName(), type.getCount() - 4, 2));
		page.totalPages = 2;
		// run() is called directly on the test thread, without a Timer.
		new UpdateTimerTask(app).run();
		awaitPages(page, 2, 3);
		assertFalse(page.noMoreData);
		assertEquals("4", page.countView.getText());
		assertEquals(View.VISIBLE, page.countView.getVisibility());
		assertEquals(3, page.totalPages);
		// Reopened, the type shows its saved page range (the short newest page, and the one before).
		awaitPages((TypeGridPage) start(intent), 2, 3);
		// Those jokes are seen: a later run with nothing new hides the count and keeps a picked page.
		page.resetToPage(1);
		awaitPages(page, 1);
		// This run finds nothing newer than what was saved on the previous run.
		new UpdateTimerTask(app).run();
		final TextView count = page.countView;
		await(new Cond() {
			public boolean holds() {
				return count.getVisibility() == View.GONE;
			}
		});
		awaitPages(page, 1);
	}

	@Test
	public void hotTabOpensOnItsHottestPage() throws Exception {
		loadTypes();
		HotTab hot = Robolectric.buildActivity(HotTab.class).setup().get();
		// The hot list is one page of 10 jokes.
		awaitPages(hot, 1);
		assertEquals("热门", hot.titleView.getText());
		assertEquals(10, hot.items.size());
		// The most read joke (2975 reads) at the bottom.
		assertEquals(2975, ((Joke) hot.items.get(9)).popularity);
	}

	@Test
	public void loadPreviousPageLoadsDownloadCountPagesBeforeFirst() throws Exception {
		loadTypes();
		TypeGridPage page = start(new Intent(app, TypeGridPage.class));
		awaitPages(page, 12, 13);
		// From pages 12 and 13, three earlier pages (9 to 11) load: 5 + 4 × 10 = 45 rows.
		// requesting is true while they load and false afterwards.
		Settings.downloadCount = 1;// 3 pages
		page.findViewById(R.id.btn_action).performClick();
		assertTrue(page.requesting);
		awaitPages(page, 9, 10, 11, 12, 13);
		assertFalse(page.requesting);
		assertEquals(45, page.items.size());

		page.resetToPage(1);
		awaitPages(page, 1);
		// Page 1 is already first: the click toasts at once, and requesting never becomes true.
		page.findViewById(R.id.btn_action).performClick();
		assertEquals(app.getString(R.string.no_more_data_previous), ShadowToast.getTextOfLatestToast());
		assertFalse(page.requesting);
	}

	@Test
	public void everyFifthPageLoadShowsTheInterstitialOnceLoaded() throws Exception {
		loadTypes();
		final TypeGridPage page = start(new Intent(app, TypeGridPage.class));
		// The short newest page made the first page load (page 12).
		awaitPages(page, 12, 13);
		final int[] calls = new int[2];
		// The subclass counts calls instead of showing ads: calls[0] counts show, calls[1] counts
		// loadAd, and loadAd marks the ad as loaded.
		page.interstitialAd = new InterstitialAd(page, "a", "b") {
			public void show() {
				calls[0]++;
			}

			public void loadAd() {
				calls[1]++;
				page.adLoaded = true;
			}
		};
		page.adLoaded = false;
		// i numbers the page loads, with the initial load as 1. The counts are checked right after
		// each call, before its load ends. Each pass waits for loading to clear, so the loads do
		// not overlap.
		for (int i = 2; i <= 6; i++) {
			page.onLoadMore(1);
			// The fifth load finds no ad buffered: it requests one and counts again.
			assertEquals(i == 6 ? 1 : 0, calls[0]);
			assertEquals(i >= 5 ? 1 : 0, calls[1]);
			await(new Cond() {
				public boolean holds() {
					return !page.loading;
				}
			});
		}
	}
}
