/*
 * Drives the category screens end to end on the test server with Robolectric and checks what each
 * screen shows, starts and saves. Each test builds its activities with start(), then waits with
 * poll-based helpers: next() waits for a started intent, type() for a type in the net list, and
 * adapter() for an adapter. These helpers exist because loads run on worker threads and post their
 * results to the main looper. setUp resets the static data in LaifudaoData, so that a type list or
 * joke list loaded in one test cannot end another test's wait early. Several tests reach screens
 * through the intent that the previous screen started, so the order of clicks and waits matters.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.veldelin.xiaohua.db.*;
import com.veldelin.xiaohua.model.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

/** Category app jobs C1-C8 on the backend stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Every test needs the server, because the screens fetch types, jokes, pictures and app
		// lists from it.
		TestServer.start();
		// Picture saving checks that external storage is mounted; c8 switches it to removed to
		// reach the error path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LaifudaoData.mJokeLists.clear();
		LaifudaoData.mImageLists.clear();
		LaifudaoData.mListFromNet.clear();
		LaifudaoData.mIsTypeLoaded = false;
		VeldelinConfig.isShowJoke = true;
	}

	static void poll() throws Exception {
		// The first idle runs work that is already queued, and the sleep lets worker threads
		// finish and post. The second idle then applies what they posted on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent next(Activity a) throws Exception {
		Intent i = null;
		// Up to 200 polls is about 10 s of real time; when nothing was started the assertion fails
		// here instead of giving a null intent to the caller.
		for (int k = 0; k < 200 && i == null; k++) {
			poll();
			i = shadowOf(a).getNextStartedActivity();
		}
		assertNotNull(i);
		return i;
	}

	static Type type(int id) throws Exception {
		// This waits until a background load has put a type with this id into mListFromNet, and it
		// throws when none arrives after 200 polls.
		for (int k = 0; k < 200; k++) {
			poll();
			// It walks a copy of the list, so a list that a worker is still filling is not
			// iterated directly.
			for (Type t : new ArrayList<Type>(LaifudaoData.mListFromNet))
				if (t.typeID == id)
					return t;
		}
		throw new AssertionError("no type " + id);
	}

	void toast(int id) {
		assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
	}

	static Joke joke(int id, String title, String text) {
		// Only the id, title and text vary; the other fields are fixed values, so rows built this
		// way differ only by those three.
		return new Joke(id, title, "x", "d", "t", 1, text, 0, 0, 0);
	}

	static Adapter adapter(AdapterView v) throws Exception {
		// This can still return null when no adapter is set after 200 polls; callers that use the
		// result right away then fail with an exception.
		for (int k = 0; k < 200 && v.getAdapter() == null; k++)
			poll();
		return v.getAdapter();
	}

	TypeGridActivity grid(String kind, int typeId) throws Exception {
		// The "type" extra picks between the joke and the picture grid; the wait on typeId makes
		// sure the fetched types have arrived before the caller clicks a cell.
		TypeGridActivity g = start(TypeGridActivity.class, new Intent().putExtra("type", kind));
		type(typeId);
		return g;
	}

	JokeListActivity jokeList() throws Exception {
		TypeGridActivity g = grid("joke", 1);
		((GridView) g.findViewById(R.id.type_gridview)).performItemClick(null, 0, 0);
		// The list is built from the intent that the grid tap started, not from an intent made
		// here, so it receives exactly the extras the grid sends.
		JokeListActivity a = start(JokeListActivity.class, next(g));
		adapter(a.mListView);
		return a;
	}

	int saved() {
		// The database is opened and closed on each call, so every count reads what the screens
		// have committed up to that point.
		JokeDB db = new JokeDB(app);
		int n = new JokeListTable(db.getDatabase()).query().size();
		db.close();
		return n;
	}

	@Test
	public void c1_launchLoadsAssetsThenOpensJokeGrid() throws Exception {
		// the chooser's picture grid was shown first: the joke launcher still opens the jokes
		VeldeLinDaoActivity v = start(VeldeLinDaoActivity.class, null);
		v.findViewById(R.id.button_picture).performClick();
		start(TypeGridActivity.class, next(v));
		LaunchActivity a = start(LaunchActivity.class, null);
		// The assets are loaded during setup itself, before the looper runs, so list "5" already
		// holds its two entries.
		assertEquals(2, LaifudaoData.mJokeLists.get("5").size());
		// Two seconds of looper time lets the launcher's delayed start run; after that it has
		// started the grid and is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());
		GridView gv = (GridView) start(TypeGridActivity.class, i).findViewById(R.id.type_gridview);
		assertEquals(6, gv.getAdapter().getCount());
		assertEquals("幽默笑话", ((Type) gv.getAdapter().getItem(0)).typeName);
		v.findViewById(R.id.button_joke).performClick();
		assertEquals("joke", next(v).getStringExtra("type"));
	}

	@Test
	public void c2_gridUpdateMenuAndCategory() throws Exception {
		// Waiting for type -2 ties the test to the fetched type list; the update dialog is then
		// shown by the grid on its own.
		TypeGridActivity g = grid("joke", -2);
		for (int k = 0; k < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; k++)
			poll();
		// Accepting the update starts an ACTION_VIEW whose address points into the server's
		// download path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent i = next(g);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().contains("/download/"));

		// On the joke grid, menu item 1 opens submitting, 2 opens suggested apps, 4 opens the hot
		// list and 3 opens the search dialog.
		shadowOf(g).clickMenuItem(1);
		assertEquals(SubmitActivity.class.getName(), next(g).getComponent().getClassName());
		shadowOf(g).clickMenuItem(2);
		assertEquals(SuggestAppActivity.class.getName(), next(g).getComponent().getClassName());
		shadowOf(g).clickMenuItem(4);
		JokeListActivity hot = start(JokeListActivity.class, next(g));
		adapter(hot.mListView);
		// The hot list comes back ordered by popularity from high to low, which is checked here on
		// the first two rows.
		assertTrue(hot.mJokeList.get(0).popularity >= hot.mJokeList.get(1).popularity);
		shadowOf(g).clickMenuItem(3);
		AlertDialog s = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) s.findViewById(R.id.serach_keyword)).setText("  ");
		s.findViewById(R.id.search_ok).performClick();
		toast(R.string.input_null);
		((EditText) s.findViewById(R.id.serach_keyword)).setText("猫");
		s.findViewById(R.id.search_ok).performClick();
		assertEquals("猫", next(g).getStringExtra(SearchResultActivity.EXTRA_KEYWORD));
		((GridView) g.findViewById(R.id.type_gridview)).performItemClick(null, 1, 1);
		i = next(g);
		assertEquals(JokeListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("type_id", 0));
	}

	@Test
	public void updateOnlyWhenServerVersionIsHigher() throws Exception {
		// The installed versionCode is raised to 3 so the server's version is no longer higher,
		// and the grid must then show no update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		grid("joke", 1);
		// Thirty polls give the version check time to finish; a dialog that came later than that
		// would not be noticed.
		for (int k = 0; k < 30; k++)
			poll();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void c3_typeListOpensType() throws Exception {
		TypeListActivity a = start(TypeListActivity.class, new Intent().putExtra(TypeListActivity.EXTRA_TYPE, "joke"));
		// The type list shows five types here, and its first row stands for type 1.
		assertEquals(5, adapter(a.mListView).getCount());
		a.mListView.performItemClick(null, 0, 0);
		Intent i = next(a);
		assertEquals(1, i.getIntExtra("type_id", 0));
		// the list it opens finds its type among the ones this screen fetched
		JokeListActivity l = start(JokeListActivity.class, i);
		for (int k = 0; k < 200 && l.mJokeList.isEmpty(); k++)
			poll();
		assertFalse(l.mJokeList.isEmpty());
	}

	@Test
	public void c4_jokeListPagesDownRefreshesAndAdvertises() throws Exception {
		// The suggested apps are loaded first because the joke list takes its ad header from that
		// list; c4 later checks for that header.
		for (int k = 0; k < 200 && SuggestAppActivity.getList().isEmpty(); k++) {
			SuggestAppActivity.initAppList();
			poll();
		}
		JokeListActivity a = jokeList();
		Type t = type(1);
		int first = a.mJokeList.size();
		// A joke list opens at its last page and pages down toward page 0; for example with
		// totalPage 3 it starts at currentPage 2.
		assertEquals(t.totalPage - 1, t.currentPage);
		ListView lv = a.mListView;
		// The footer is the adapter's last item; tapping it loads the next lower page.
		View foot = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		while (t.currentPage > 0) {
			int n = a.mJokeList.size(), page = t.currentPage;
			foot.performClick();
			foot.performClick(); // a second tap while the page loads fetches nothing more
			for (int k = 0; k < 200 && t.currentPage == page; k++)
				Thread.sleep(10);
			Thread.sleep(50);
			// The looper has not been idled since the page came in, so the shown list still has
			// its old size at this point.
			assertEquals(n, a.mJokeList.size()); // the shown rows change on the UI thread only
			for (int k = 0; k < 200 && a.mJokeList.size() == n; k++)
				poll();
			poll();
			assertTrue(a.mJokeList.size() > n);
			assertEquals(page - 1, t.currentPage);
		}
		// With currentPage at 0 there is nothing left to load, and a tap only gives the
		// load_all_pages toast.
		foot.performClick();
		String all = app.getString(R.string.load_all_pages);
		for (int k = 0; k < 200 && !ShadowToast.showedToast(all); k++)
			poll();
		assertTrue(ShadowToast.showedToast(all));

		// On the joke list, menu item 4 refreshes it, which brings it back to the size of the
		// first loaded page.
		shadowOf(a).clickMenuItem(4);
		for (int k = 0; k < 200 && a.mJokeList.size() != first; k++)
			poll();
		assertEquals(first, a.mJokeList.size());

		// The single header is the ad row; tapping it opens a view intent instead of a joke.
		assertEquals(1, lv.getHeaderViewsCount());
		lv.getAdapter().getView(0, null, lv).performClick();
		assertEquals(Intent.ACTION_VIEW, next(a).getAction());
	}

	@Test
	public void savedListDeletesRowThenAll() throws Exception {
		JokeDB db = new JokeDB(app);
		JokeListTable table = new JokeListTable(db.getDatabase());
		// The table is emptied first so that exactly the two seeded rows exist, whatever earlier
		// tests saved.
		table.deleteAll();
		table.insert(joke(1, "a", "one"));
		table.insert(joke(2, "b", "two"));
		db.close();
		TypeGridActivity g = start(TypeGridActivity.class, new Intent().putExtra("type", "joke"));
		((GridView) g.findViewById(R.id.type_gridview)).performItemClick(null, 5, 5);
		JokeListActivity a = start(JokeListActivity.class, next(g));
		poll();
		assertEquals(2, a.mJokeList.size());
		final int row = a.mListView.getHeaderViewsCount();
		// The context menu is not opened; instead a menu item carries position row, the first row
		// after the headers, which deletes the first saved joke from the list and from the table.
		a.onContextItemSelected(new RoboMenuItem() {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, row, row);
			}
		});
		assertEquals(1, a.mJokeList.size());
		assertEquals(1, saved());
		// In the saved list, menu item 5 deletes all rows from both the list and the table.
		shadowOf(a).clickMenuItem(5);
		assertEquals(0, a.mJokeList.size());
		assertEquals(0, saved());
	}

	@Test
	public void c5_detailNavigatesSavesAndShares() throws Exception {
		JokeListActivity l = jokeList();
		Joke j = l.mJokeList.get(0);
		ListView lv = l.mListView;
		// Positions count the headers, so pos is the first real joke.
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Intent i = next(l);
		JokeDetailActivity d = start(JokeDetailActivity.class, i);
		WebView w = (WebView) d.findViewById(R.id.webView1);
		for (int k = 0; k < 200 && shadowOf(w).getLastLoadDataWithBaseURL() == null; k++)
			poll();
		// The detail page is HTML loaded into the WebView; the check only needs an h4 closing tag
		// in it.
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("</h4>"));
		// opening it counted a read on the server
		for (Joke k : VeldelinConfig.getNetworkLink().getJokeList(1, j.currentPage))
			if (k.id == j.id)
				assertEquals(j.popularity + 1, k.popularity);
		assertEquals(j.title, ((TextView) d.findViewById(R.id.title)).getText().toString());
		// The toast shows the joke's position in its list, for example "1/12" for the first of
		// twelve jokes.
		assertEquals(String.format(app.getString(R.string.joke_index_hint), "1/" + l.mJokeList.size()),
				ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.pick_last).performClick();
		// At the first joke, pick_last goes nowhere and only gives the info_already_head toast.
		toast(R.string.info_already_head);

		// The Favourites tab is built before the save, so it shows the joke only after it reloads
		// on resume.
		ActivityController<FavoriteTab> fav = Robolectric.buildActivity(FavoriteTab.class).setup();
		d.findViewById(R.id.save).performClick();
		assertFalse(d.findViewById(R.id.save).isEnabled());
		// the Favourites tab shows the saved joke when it is shown again
		fav.pause().resume();
		poll();
		assertEquals(j.id, ((Joke) fav.get().posts.get(0)).id);
		// A new detail screen for the same joke starts with save disabled, so the saved state is
		// read back from storage and not kept only in the first screen.
		assertFalse(start(JokeDetailActivity.class, i).findViewById(R.id.save).isEnabled());

		ResolveInfo ri = new ResolveInfo();
		ri.nonLocalizedLabel = "Notes";
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.notes";
		ri.activityInfo.name = "com.example.notes.Share";
		ri.activityInfo.applicationInfo = app.getApplicationInfo();
		// One ACTION_SEND handler for text/plain is registered, so the share dialog has exactly
		// one row to show and click.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		d.findViewById(R.id.share).performClick();
		ListView share = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		View row = share.getAdapter().getView(0, null, share);
		assertEquals("Notes", ((TextView) row.findViewById(R.id.share_app_name)).getText().toString());
		share.performItemClick(row, 0, 0);
		// The shared text ends with the joke's page path, built from its id.
		assertTrue(next(d).getStringExtra(Intent.EXTRA_TEXT).endsWith("/wangwen/" + j.id + ".htm"));
	}

	@Test
	public void c6_searchMatchesTitleOrTextIgnoringCase() throws Exception {
		// The keyword "world" matches joke 1 by its title and joke 2 by its text, in a different
		// case, and does not match joke 3.
		LaifudaoData.mJokeLists.put("1", Arrays.asList(joke(1, "Hello World", "abc"), joke(2, "other", "a big WORLD"),
				joke(3, "none", "zzz")));
		// a joke also on the hot list is listed once, and a search does not search the last results
		LaifudaoData.mJokeLists.put("-2", Arrays.asList(joke(2, "other", "a big WORLD")));
		// List "-3" starts out holding earlier results; the search must replace it and not search
		// within it.
		LaifudaoData.mJokeLists.put("-3", Arrays.asList(joke(1, "Hello World", "abc")));
		SearchResultActivity s = start(SearchResultActivity.class,
				new Intent().putExtra(SearchResultActivity.EXTRA_KEYWORD, "world"));
		ListView lv = (ListView) s.findViewById(R.id.listview);
		assertEquals(2, adapter(lv).getCount());
		TextView title = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.title);
		// The highlighted title carries exactly one span over its 11 characters.
		assertEquals(1, ((Spanned) title.getText()).getSpans(0, 11, Object.class).length);
		// a later search, left with Back: a row of this screen opens this screen's joke
		adapter((ListView) start(SearchResultActivity.class,
				new Intent().putExtra(SearchResultActivity.EXTRA_KEYWORD, "hello")).findViewById(R.id.listview));
		// Row 1 of the first screen is joke 2. Even after the later search for "hello", the intent
		// points at list -3 whose second entry is joke 2, so the first screen has put its own
		// results back in -3.
		lv.performItemClick(null, 1, 1);
		Intent i = next(s);
		assertEquals(-3, i.getIntExtra(JokeDetailActivity.EXTRA_JOKE_LIST_ID, 0));
		assertEquals(2, LaifudaoData.mJokeLists.get("-3").get(1).id);

		s = start(SearchResultActivity.class, new Intent().putExtra(SearchResultActivity.EXTRA_KEYWORD, "qqq"));
		// With no match the screen finishes itself and shows the search_result_null toast.
		for (int k = 0; k < 200 && !s.isFinishing(); k++)
			poll();
		toast(R.string.search_result_null);
	}

	@Test
	public void c7_suggestedAppsShowIconsAndOpenDownload() throws Exception {
		SuggestAppActivity s = start(SuggestAppActivity.class, null);
		ListView lv = (ListView) s.findViewById(R.id.listview);
		APP item = (APP) adapter(lv).getItem(0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(item.title, ((TextView) row.findViewById(R.id.app_title)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
		// The row shows the bundled placeholder icon until the downloaded icon replaces it, so the
		// wait ends when the drawable no longer comes from that resource.
		for (int k = 0; k < 200 && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.suggest_app_icon; k++)
			poll();
		assertNotEquals(R.drawable.suggest_app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		lv.performItemClick(row, 0, 0);
		// Tapping an app asks for confirmation first; only the positive button starts a view of
		// the app's apkUrl.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(item.apkUrl, next(s).getDataString());
	}

	@Test
	public void c8_picturesGridViewSaveShareAndSaved() throws Exception {
		Locale.setDefault(Locale.CHINA);
		VeldeLinDaoActivity v = start(VeldeLinDaoActivity.class, null);
		v.findViewById(R.id.button_picture).performClick();
		TypeGridActivity g = start(TypeGridActivity.class, next(v));
		// Type 11 belongs to the picture types, so waiting for it means the picture grid's type
		// list has arrived.
		Type t = type(11);
		GridView tg = (GridView) g.findViewById(R.id.type_gridview);
		// the picture grid: picture icons, no hot list in the menu, search over the pictures
		View button = tg.getAdapter().getView(5, null, tg).findViewById(R.id.type_button);
		// Cell 5 of the picture grid uses the icon_ertong picture icon.
		assertEquals(R.drawable.icon_ertong, shadowOf(button.getBackground()).getCreatedFromResId());
		RoboMenu menu = new RoboMenu(app);
		g.onCreateOptionsMenu(menu);
		// The picture grid's options menu has three items, where the joke grid has more.
		assertEquals(3, menu.size());
		tg.performItemClick(null, 0, 0);
		ImageListActivity il = start(ImageListActivity.class, next(g));
		GridView ig = il.mGridView;
		ListAdapter ia = (ListAdapter) adapter(ig);
		View cell = ia.getView(0, null, ig);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.title).getVisibility());
		assertEquals(il.mImageList.get(0).title, ((TextView) cell.findViewById(R.id.title)).getText().toString());
		ImageView thumb = (ImageView) cell.findViewById(R.id.content);
		// Thumbnails start as the pic_download_fail drawable and change once the download has
		// arrived.
		for (int k = 0; k < 200 && shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.pic_download_fail; k++)
			poll();
		assertNotEquals(R.drawable.pic_download_fail, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		// The footer comes right after the n image cells, so the adapter count is n + 1.
		int n = il.mImageList.size(), foot = ia.getCount() - 1;
		assertEquals(n, foot);
		assertEquals(app.getString(R.string.add_more),
				((TextView) ia.getView(foot, null, ig).findViewById(R.id.title)).getText().toString());
		assertEquals(0, t.currentPage);
		// With currentPage set to 1, the two footer taps load one page, the same one again, which
		// doubles the list to 2n; a second load would make it 3n.
		t.currentPage = 1; // the seed has one page a type: let the footer fetch it again as the next page
		ig.performItemClick(null, foot, foot);
		ig.performItemClick(null, foot, foot);
		for (int k = 0; k < 200 && il.mImageList.size() == n; k++)
			poll();
		poll();
		assertEquals(2 * n, il.mImageList.size());
		shadowOf(g).clickMenuItem(3);
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.serach_keyword)).setText(il.mImageList.get(0).title);
		search.findViewById(R.id.search_ok).performClick();
		SearchResultActivity found = start(SearchResultActivity.class, next(g));
		// A search from the picture grid gives picture results, shown with ImageListAdapter.
		assertTrue(adapter((ListView) found.findViewById(R.id.listview)) instanceof ImageListAdapter);

		ig.performItemClick(cell, 0, 0);
		ActivityController<PictureView> pc = Robolectric.buildActivity(PictureView.class, next(il)).setup();
		PictureView p = pc.get();
		WebView w = (WebView) p.findViewById(R.id.webView_image);
		for (int k = 0; k < 200 && shadowOf(w).getLastLoadDataWithBaseURL() == null; k++)
			poll();
		// The picture is shown from a local temporary copy, so the WebView data names a path in
		// the temp folder.
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("/laifudao/temp/"));
		p.findViewById(R.id.buttonSave).performClick();
		File saved = new File(PictureView.STORE_PATH + p.mImageName);
		assertTrue(saved.exists());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getPath()));
		// With storage removed, the same save gives the insert_sd_card toast and writes no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		p.findViewById(R.id.buttonSave).performClick();
		toast(R.string.insert_sd_card);
		// buttonBack starts a chooser that shares the picture as an EXTRA_STREAM.
		p.findViewById(R.id.buttonBack).performClick();
		Intent c = next(p);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertNotNull(((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		// Destroying the viewer empties the temp folder next to the folder that holds the saved
		// file.
		pc.pause().stop().destroy();
		assertEquals(0, new File(saved.getParentFile().getParentFile(), "temp").listFiles().length);

		// The grid's last cell opens the saved picture by its file path; after the file is deleted
		// it only gives the fav_null toast.
		tg.performItemClick(null, tg.getAdapter().getCount() - 1, 0);
		assertEquals(saved.getPath(), next(g).getData().getPath());
		saved.delete();
		tg.performItemClick(null, tg.getAdapter().getCount() - 1, 0);
		toast(R.string.fav_null);
	}

	@Test
	public void pictureWithoutUrlOrNetworkShowsError() throws Exception {
		// With no imageUrl extra the viewer shows error_load_image_fail.
		start(PictureView.class, new Intent());
		poll();
		toast(R.string.error_load_image_fail);
		// With no active network, a valid address still gives network_error, so connectivity is
		// checked before loading.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(PictureView.class, new Intent().putExtra("imageUrl", TestServer.start() + "/img/x.png"));
		poll();
		toast(R.string.network_error);
	}
}
