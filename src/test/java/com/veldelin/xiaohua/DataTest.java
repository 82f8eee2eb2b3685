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
import android.widget.Button;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Statistic;
import com.veldelin.xiaohua.net.Links;
import com.veldelin.xiaohua.util.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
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
		for (int i = 0; i < 100 && !c.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(c.holds());
	}

	private void setNetwork(int type, boolean connected) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(ni, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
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

	/** A1: network state on start and on each connectivity broadcast; the proxy only off Wi-Fi. */
	@Test
	public void networkStateAndProxy() {
		assertTrue(VeldelinApplication.isNetworkAvailable());
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		assertFalse(VeldelinApplication.isNetworkAvailable());

		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(VeldelinApplication.isNetworkAvailable());
		VeldelinApplication.proxyHost = "10.0.0.172";
		HttpClient client = new DefaultHttpClient();
		VeldelinApplication.applyProxy(client);
		assertEquals(new HttpHost("10.0.0.172", 80), client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));

		setNetwork(ConnectivityManager.TYPE_WIFI, true);
		client = new DefaultHttpClient();
		VeldelinApplication.applyProxy(client);
		assertNull(client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
		VeldelinApplication.proxyHost = null;
	}

	/** T15: a joke added on the server shows as a new count after the update service's run. */
	@Test
	public void updateServiceFindsNewJokes() throws Exception {
		TestServer.start();
		loadTypes();
		final Statistic saved = data.getType(0);
		TypeCacheStore.saveType(app, saved);
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", "new joke");
		params.put("contact", "a@b.c");
		params.put("nick", "nick");
		params.put("type", "1");
		assertNotNull(new Links().post("/submit", params));

		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
		await(new Condition() {
			public boolean holds() {
				return broadcast("com.veldelin.laifujoke.refresh_latest");
			}
		});
		service.destroy();
		assertTrue(broadcast("com.veldelin.laifujoke.type_list_refresh"));
		assertEquals(saved.getCount() + 1, data.getType(0).getCount());
		assertEquals(1, UpdateTimerTask.getNewCount(0));

		// saved again, the next run finds nothing new
		TypeCacheStore.saveType(app, data.getType(0));
		new UpdateTimerTask(app).run();
		await(new Condition() {
			public boolean holds() {
				return broadcast("com.veldelin.laifujoke.hide_count");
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
			if (s.id > 0)
				sum += s.getCount();
		}
		Statistic all = data.getType(0);
		assertEquals(sum, all.getCount());
		assertEquals((sum + 9) / 10, all.getPageCount());
		assertTrue(VeldelinApplication.dataReady);

		Statistic type = data.getType(1);
		data.addPage(1, data.fetchPage(1, type.getPageCount()), true);
		List items = data.getItems(1);
		assertEquals(type.getCount() - (type.getPageCount() - 1) * 10, items.size());

		final Joke joke = (Joke) items.get(0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("joke", String.valueOf(joke.id));
		params.put("content", "first!");
		params.put("platform", "weiboid");
		params.put("uid", "1");
		params.put("nick", "me");
		new Links().post("/comment", params);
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
		assertEquals(0, TypeCacheStore.getPageRange(app, 3)[0]);
		TypeCacheStore.savePageRange(app, 3, 4, 7);
		assertEquals(4, TypeCacheStore.getPageRange(app, 3)[0]);
		assertEquals(7, TypeCacheStore.getPageRange(app, 3)[1]);

		data.types.add(new Statistic(0, "all", 135, 14));
		assertEquals(0, UpdateTimerTask.getNewCount(0));
		TypeCacheStore.saveType(app, new Statistic(0, "all", 120, 12));
		assertEquals(15, UpdateTimerTask.getNewCount(0));
		// the saved statistics come back on the next start
		AppContext.init(app);
		assertEquals(120, ((Statistic) AppContext.getInstance().cachedTypes.get(0)).getCount());
	}

	@Test
	public void favoritesRoundTripThroughDatabase() {
		Joke joke = new Joke(42, "title", "author", "2013-01-01", "type", 1, "text", 1, 1, 5);
		Button button = new Button(app);
		CommonUtils.toggleFavorite(app, button, joke);
		assertTrue(data.isFavorite(42));
		AppContext.init(app);
		assertEquals("title", ((Joke) AppContext.getInstance().getFavorites().get(0)).title);
		CommonUtils.toggleFavorite(app, button, joke);
		assertFalse(AppContext.getInstance().isFavorite(42));
		AppContext.init(app);
		assertTrue(AppContext.getInstance().getFavorites().isEmpty());
	}

	@Test
	public void jokeParcelRoundTrip() {
		Joke joke = new Joke(7, "t", "a", "d", "type", 2, "c", 3, 4, 5);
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
