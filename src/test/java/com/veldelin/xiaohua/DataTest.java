/*
 * Covers the data layer shared by the screens: network state and proxy choice, type statistics and
 * page loads from the server, the update timer that counts new jokes, saved page ranges, and Joke
 * parceling. Loads run on worker threads and report through callbacks. await() idles the main
 * looper and sleeps until a condition holds, so the callbacks can store their results in final
 * arrays that the test reads afterward. AppContext is a singleton, so tests that add to its types
 * list share that state within the run.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Statistic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private Application app;
	private AppContext data;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		data = AppContext.getInstance();
	}

	private interface Condition {
		boolean holds();
	}

	private static void await(Condition c) throws InterruptedException {
		// Up to 100 rounds of idle plus 100 ms sleep, about 10 s in all; the last check asserts,
		// so a timeout fails the test.
		for (int i = 0; i < 100 && !c.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(c.holds());
	}

	private void setNetwork(int type, boolean connected) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// The type name is set through reflection so that code reading the name sees "WIFI" or
		// "MOBILE" to match the type.
		ReflectionHelpers.setField(ni, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
		// The connectivity broadcast is sent and the looper idled, so the application's receiver
		// updates its network state before the next assertion.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction()))
				return true;
		}
		return false;
	}

	private void loadTypes() throws InterruptedException {
		// done holds 0 while waiting, 1 on success and 2 on failure; only 1 passes.
		final int[] done = { 0 };
		data.loadTypes(app, true, new TypesCallback() {
			public void onTypesLoaded(boolean success) {
				done[0] = success ? 1 : 2;
			}
		});
		await(new Condition() {
			public boolean holds() {
				return done[0] != 0;
			}
		});
		assertEquals(1, done[0]);
	}

	/** A1: network state on start and on each connectivity broadcast; Links goes through the proxy only off Wi-Fi. */
	@Test
	public void networkStateAndProxy() {
		TestServer.start();
		assertTrue(VeldelinApplication.isNetworkAvailable());
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertFalse(VeldelinApplication.isNetworkAvailable());

		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(VeldelinApplication.isNetworkAvailable());
		// proxyHost is a static value that stays set until the test resets it at the end.
		VeldelinApplication.proxyHost = "127.0.0.1";
		// nothing proxies on port 80 here, so the request fails
		assertNull(VeldelinConfig.getNetworkLink().get("/client"));
		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		// On Wi-Fi the proxy is skipped, so the same request reaches the server.
		assertNotNull(VeldelinConfig.getNetworkLink().get("/client"));
		VeldelinApplication.proxyHost = null;
	}

	/** T15: a joke added on the server shows as a count on MainTabActivity's first tab after the timer runs. */
	@Test
	public void updateServiceShowsNewJokesOnFirstTab() throws Exception {
		TestServer.start();
		loadTypes();
		// Saving statistic 0 now records the count the timer compares against; a joke added later
		// then counts as new.
		TypeCacheStore.saveType(app, data.getType(0));
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Starting MainTabActivity starts UpdateService, and that intent is reused to build the
		// service.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", "new joke");
		params.put("contact", "a@b.c");
		params.put("nick", "nick");
		params.put("type", "1");
		params.put("consent", "1");
		// Posting a joke raises the server's count by one, so the badge is expected to read "1".
		assertNotNull(VeldelinConfig.getNetworkLink().post("/submit", params));

		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started).create();
		final TextView badge = (TextView) shadowOf(shadowOf(main.tabHost).getSpecByTag("1")).getIndicatorAsView()
				.findViewById(R.id.tab_badge);
		await(new Condition() {
			public boolean holds() {
				return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
			}
		});
		service.destroy();
		// Destroying the service sends the refresh_latest broadcast.
		assertTrue(broadcast("com.veldelin.laifujoke.refresh_latest"));

		// saved again, the next run finds nothing new
		TypeCacheStore.saveType(app, data.getType(0));
		// The timer task is run directly instead of waiting for its schedule; with nothing new it
		// sends hide_count and hides the badge.
		new UpdateTimerTask(app).run();
		await(new Condition() {
			public boolean holds() {
				return broadcast("com.veldelin.laifujoke.hide_count") && badge.getVisibility() == View.GONE;
			}
		});
	}

	/** The loads give what the server computed: counts, pages, a page of jokes, a posted comment. */
	@Test
	public void loadsFromServer() throws Exception {
		TestServer.start();
		loadTypes();
		int sum = 0;
		for (Iterator it = data.types.iterator(); it.hasNext();) {
			Statistic s = (Statistic) it.next();
			// Only ids above 0 are summed, since 0 is the total that is being checked.
			if (s.id > 0)
				sum += s.getCount();
		}
		Statistic all = data.getType(0);
		assertEquals(sum, all.getCount());
		// Pages hold 10 items, rounded up; for example a sum of 135 gives (135 + 9) / 10 = 14
		// pages.
		assertEquals((sum + 9) / 10, all.getPageCount());
		assertTrue(VeldelinApplication.dataReady);

		Statistic type = data.getType(1);
		final boolean[] loaded = new boolean[1];
		// This loads the last page of type 1.
		data.loadPage(app, 1, type.getPageCount(), true, true, new PageLoadListener(null, 0, 0) {
			void onPageLoaded(boolean success) {
				loaded[0] = success;
			}
		});
		await(new Condition() {
			public boolean holds() {
				return loaded[0];
			}
		});
		List items = data.getItems(1);
		// The last page holds the remainder; for example 23 jokes over 3 pages leave 23 - 20 = 3,
		// and 20 jokes over 2 pages leave a full 10.
		assertEquals(type.getCount() - (type.getPageCount() - 1) * 10, items.size());

		final Joke joke = (Joke) items.get(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("joke", String.valueOf(joke.id));
		params.put("content", "first!");
		params.put("platform", "weiboid");
		params.put("uid", "1");
		params.put("nick", "me");
		VeldelinConfig.getNetworkLink().post("/comment", params);
		final List[] comments = new List[1];
		data.loadComments(app, joke.id, 1, new CommentsCallback() {
			public void onCommentsLoaded(List list, int page, int totalPages) {
				comments[0] = list;
			}
		});
		await(new Condition() {
			public boolean holds() {
				return comments[0] != null;
			}
		});
		assertEquals("first!", ((Map) comments[0].get(0)).get("content"));
	}

	@Test
	public void pageRangesAndSavedStatistics() {
		// A type with no saved range reads 0 as its start.
		assertEquals(0, TypeCacheStore.getPageRange(app, 3)[0]);
		TypeCacheStore.savePageRange(app, 3, 4, 7);
		assertEquals(4, TypeCacheStore.getPageRange(app, 3)[0]);
		assertEquals(7, TypeCacheStore.getPageRange(app, 3)[1]);

		data.types.add(new Statistic(0, "all", 135, 14));
		// With no saved statistic the new count is 0. After 120 is saved against a live 135, it is
		// 135 - 120 = 15.
		assertEquals(0, UpdateTimerTask.getNewCount(0));
		TypeCacheStore.saveType(app, new Statistic(0, "all", 120, 12));
		assertEquals(15, UpdateTimerTask.getNewCount(0));
		// the saved statistics come back on the next start
		AppContext.init(app);
		assertEquals(120, ((Statistic) AppContext.getInstance().cachedTypes.get(0)).getCount());
	}

	@Test
	public void jokeParcelRoundTrip() {
		Joke joke = new Joke(7, "t", "a", "d", "type", 2, "c", 3, 4, 5);
		// These fields are set after construction and are checked separately, since the
		// constructor does not set them.
		joke.contentDetail = "detail";
		joke.likes = 6;
		joke.commentCount = 8;
		Parcel parcel = Parcel.obtain();
		joke.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Joke copy = Joke.CREATOR.createFromParcel(parcel);
		assertEquals(joke.toString(), copy.toString());
		assertEquals("detail", copy.contentDetail);
		assertEquals(6, copy.likes);
		assertEquals(8, copy.commentCount);
		assertEquals(5, copy.popularity);
	}
}
