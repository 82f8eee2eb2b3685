/*
 * Robolectric tests for reading jokes: ViewJokePage and ViewJokeDetailPage with their swipes,
 * comment lists, like, favourite and vote buttons and sharing, and SendCommentActivity with its
 * character counter and platform choice. setUp starts TestServer and fetches one joke list, which
 * the tests search by joke id and pass to the pages. The tests read page state from fields such as
 * slipPage, itemViews, footerViews and jokeStates. await advances the looper clock while worker
 * threads finish. A sent comment is checked twice: read back from the server and seen again on the
 * reader page.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareAllGird;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.net.Links;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private Application app;
	/**
	 * A raw list of Joke objects shared by all tests; the pages are given this same list.
	 */
	private List jokes;

	private interface Condition {
		boolean holds();
	}

	/**
	 * Up to 100 passes. Each pass moves the looper clock 100 ms, so delayed posts fire, and sleeps
	 * 50 ms of real time for worker threads. The test fails if c still does not hold after the
	 * last pass.
	 */
	private static void await(Condition c) throws InterruptedException {
		for (int i = 0; i < 100 && !c.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(c.holds());
	}

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// newest jokes first: 125..121, then 120..111 (121 has 12 comments)
		jokes = new ArrayList(new Links().getJokeList(0, 13));
		jokes.addAll(new Links().getJokeList(0, 12));
		// Every test starts from these values; a test that needs other values sets them before it
		// builds a page.
		Settings.autoShowComment = true;
		Settings.shareWhileComment = true;
	}

	/**
	 * Linear search by id; returns -1 if no joke has that id.
	 */
	private int indexOf(int id) {
		for (int i = 0; i < jokes.size(); i++) {
			if (((Joke) jokes.get(i)).id == id)
				return i;
		}
		return -1;
	}

	/**
	 * The page is built from the intent that ViewJokePage.start actually started from a plain host
	 * activity, so it gets the same extras as on the real path.
	 */
	private ActivityController<ViewJokePage> startViewJokePage(int index) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ViewJokePage.start(host, jokes, index);
		return Robolectric.buildActivity(ViewJokePage.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	private static ListView currentList(View screen) {
		return (ListView) screen.findViewById(R.id.comment_list);
	}

	/**
	 * The list has header and footer views, so its adapter is a HeaderViewListAdapter; the wrapped
	 * adapter counts only comments.
	 */
	private static int commentCount(ListView listView) {
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Down, move and up at y 100, 100 ms apart. Moving to a smaller x goes to the next joke and
	 * moving to a larger x goes back, as the test shows.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void viewJokePageShowsJokeSwipesAndComposes() throws Exception {
		int index = indexOf(121);
		// With auto show off, comments load only after see_comments is clicked. Font size 3 gives
		// a 28 sp description, which is 28 times scaledDensity in pixels.
		Settings.autoShowComment = false;
		Settings.fontSize = 3;
		final ViewJokePage page = startViewJokePage(index).get();
		Joke joke = (Joke) jokes.get(index);
		final ListView listView = currentList(page.slipPage.getCurrentScreenView());
		View item = (View) page.itemViews.get(listView);
		assertEquals(joke.author, page.titleView.getText().toString());
		assertEquals(joke.title, text(item, R.id.viewPhotoTitle));
		// the joke's whole text, as its detail gives it
		String whole = new Links().getJokeDetail(joke).contentDetail;
		assertEquals(whole, text(item, R.id.viewPhotoDescription));
		float sp = app.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(28 * sp, ((TextView) item.findViewById(R.id.viewPhotoDescription)).getTextSize(), 0.1f);
		// The header shows the joke's comment count before any comment has loaded.
		assertEquals("(12)", text(item, R.id.joke_comments_header));
		assertEquals(0, commentCount(listView));
		item.findViewById(R.id.see_comments).performClick();
		// The first comment page holds 10 of the 12 comments.
		await(new Condition() {
			public boolean holds() {
				return commentCount(listView) == 10;
			}
		});

		// Turned on before the swipe, so the next joke loads its comments by itself; the wait ends
		// when jokeStates has an entry for that joke's id.
		Settings.autoShowComment = true;
		swipe(page.slipPage, 300, 50);
		Joke next = (Joke) jokes.get(index + 1);
		assertEquals(index + 1, page.currentIndex);
		assertEquals(next.author, page.titleView.getText().toString());
		final int nextId = next.id;
		await(new Condition() {
			public boolean holds() {
				return page.jokeStates.get(nextId) != null;
			}
		});
		swipe(page.slipPage, 50, 300);
		assertEquals(joke.author, page.titleView.getText().toString());

		item = (View) page.itemViews.get(currentList(page.slipPage.getCurrentScreenView()));
		item.findViewById(R.id.joke_share).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), share.getComponent().getClassName());
		// The share intent carries the same full detail text the page shows.
		assertEquals(whole, share.getStringExtra("text"));
		// With no saved login platform, compose opens AccountActivity. With one saved, it opens
		// SendCommentActivity with the joke as a Parcelable extra.
		PreferenceManager.getDefaultSharedPreferences(page).edit().remove("login_user_platform").commit();
		item.findViewById(R.id.inbox_compose_mail).performClick();
		assertEquals(AccountActivity.class.getName(), started(page));
		PreferenceManager.getDefaultSharedPreferences(page).edit().putString("login_user_platform", SinaWeibo.NAME).commit();
		item.findViewById(R.id.inbox_compose_mail).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(SendCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(121, ((Joke) intent.getParcelableExtra("extra_joke")).id);
	}

	@Test
	public void commentsLoadPageByPageUntilNoMore() throws Exception {
		final ViewJokePage page = startViewJokePage(indexOf(121)).get();
		final ListView listView = currentList(page.slipPage.getCurrentScreenView());
		final View footer = (View) page.footerViews.get(listView);
		// Auto show is on from setUp, so the first 10 comments load without a click.
		await(new Condition() {
			public boolean holds() {
				return commentCount(listView) == 10;
			}
		});
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(app.getString(R.string.pull_load_more), text(footer, R.id.pull_to_refresh_text_pull));
		// Clicking the footer loads the remaining 2 of 12 comments, after which the footer text
		// changes to no-more.
		footer.performClick();
		await(new Condition() {
			public boolean holds() {
				return commentCount(listView) == 12;
			}
		});
		assertEquals(app.getString(R.string.msg_no_more_comments), text(footer, R.id.pull_to_refresh_text_pull));
		// Once all comments are loaded, a click starts no load and only toasts.
		footer.performClick();
		assertEquals(app.getString(R.string.msg_no_more_comments), ShadowToast.getTextOfLatestToast());
		// all loaded: the loading row hides and the footer still says there are no more
		View item = (View) page.itemViews.get(listView);
		assertEquals(View.GONE, item.findViewById(R.id.viewPhotoCommentTitleProgress).getVisibility());
		assertEquals(app.getString(R.string.msg_no_more_comments), text(footer, R.id.pull_to_refresh_text_pull));
	}

	@Test
	public void likeAndFavoriteToggle() throws Exception {
		ViewJokePage page = startViewJokePage(indexOf(122)).get();
		Joke joke = (Joke) jokes.get(indexOf(122));
		int likes = joke.likes;
		View item = (View) page.itemViews.get(currentList(page.slipPage.getCurrentScreenView()));
		assertEquals(View.VISIBLE, item.findViewById(R.id.viewPhotoImage).getVisibility());
		assertEquals(View.INVISIBLE, item.findViewById(R.id.see_comments).getVisibility());
		// The first click adds one to the shown count, switches the background to icon_like and
		// records the like in AppContext; the second click undoes the count and the record.
		item.findViewById(R.id.joke_like).performClick();
		assertEquals(String.valueOf(likes + 1), text(item, R.id.joke_likes));
		assertEquals(R.drawable.icon_like, shadowOf(item.findViewById(R.id.joke_like).getBackground()).getCreatedFromResId());
		assertTrue(AppContext.getInstance().isLiked(page, joke));
		item.findViewById(R.id.joke_like).performClick();
		assertEquals(String.valueOf(likes), text(item, R.id.joke_likes));
		assertFalse(AppContext.getInstance().isLiked(page, joke));

		item.findViewById(R.id.joke_favorite).performClick();
		// Favourites are tracked in AppContext by joke id, and each click flips the state.
		assertTrue(AppContext.getInstance().isFavorite(joke.id));
		item.findViewById(R.id.joke_favorite).performClick();
		assertFalse(AppContext.getInstance().isFavorite(joke.id));
		// The vote is sent in the background. Polling with vote none reads the down-vote count
		// back, which reaches 1 only after the hate click's request has been handled.
		item.findViewById(R.id.joke_hate).performClick();
		// the stand-in answers any vote with the joke's down votes
		final Map<String, String> params = new HashMap<String, String>();
		params.put("joke", String.valueOf(joke.id));
		params.put("vote", "none");
		await(new Condition() {
			public boolean holds() {
				return new Links().post("/vote", params).asString().contains("<cai>1</cai>");
			}
		});
	}

	@Test
	public void viewJokeDetailPageVotesLoadsAndSendsComments() throws Exception {
		// ViewJokeDetailPage takes its jokes from this static field, not from the intent, so the
		// field is set before the build; only the start index goes in as an extra.
		ViewJokeDetailPage.jokes = jokes;
		final int index = indexOf(125);
		final Joke joke = (Joke) jokes.get(index);
		Intent intent = new Intent(app, ViewJokeDetailPage.class).putExtra("extra_start_index", index);
		final ViewJokeDetailPage page = Robolectric.buildActivity(ViewJokeDetailPage.class, intent).setup().get();
		assertEquals(joke.title, page.titleView.getText().toString());
		final ListView listView = currentList(page.slipPage.getCurrentScreenView());
		View header = (View) page.headerViews.get(listView);
		assertEquals(joke.getContent(), text(header, R.id.content));
		int likes = joke.likes;
		header.findViewById(R.id.joke_up).performClick();
		// One up vote shows one more than the joke's likes.
		assertEquals(String.valueOf(likes + 1), text(header, R.id.joke_up_text));
		header.findViewById(R.id.joke_share).performClick();
		assertEquals(ShareAllGird.class.getName(), started(page));

		final int before = joke.commentCount;
		// joke_comment loads all of this joke's comments; the wait compares the list with the
		// joke's commentCount.
		header.findViewById(R.id.joke_comment).performClick();
		await(new Condition() {
			public boolean holds() {
				return commentCount(listView) == before;
			}
		});

		page.findViewById(R.id.btnSend).performClick();
		// Sending empty content only toasts alert_no_comment.
		assertEquals(app.getString(R.string.alert_no_comment), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.edtContent)).setText("企鹅真可爱");
		page.findViewById(R.id.btnSend).performClick();
		await(new Condition() {
			public boolean holds() {
				return commentCount(listView) == before + 1;
			}
		});
		// Position 0 of the adapter is the header, so position 1 is the first comment: the new
		// comment is placed first.
		assertEquals("企鹅真可爱", ((java.util.Map) listView.getAdapter().getItem(1)).get("content"));

		// showNext returns true while there is a following joke; the title changes to that joke's
		// title.
		assertTrue(page.slipPage.showNext());
		assertEquals(((Joke) jokes.get(index + 1)).title, page.titleView.getText().toString());
	}

	/**
	 * The platform views are set up asynchronously, so the method waits for platformViews before
	 * any check reads them.
	 */
	private SendCommentActivity startSendComment(Joke joke) throws Exception {
		Intent intent = new Intent(app, SendCommentActivity.class).putExtra("extra_joke", joke);
		final SendCommentActivity activity = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
		await(new Condition() {
			public boolean holds() {
				return activity.platformViews != null;
			}
		});
		return activity;
	}

	/**
	 * A platform counts as selected when its view is VISIBLE. An unknown name fails the test with
	 * that name.
	 */
	private static boolean checked(SendCommentActivity activity, String name) {
		for (int i = 0; i < activity.platformNames.length; i++) {
			if (activity.platformNames[i].equals(name))
				return activity.platformViews[i].getVisibility() == View.VISIBLE;
		}
		throw new AssertionError(name);
	}

	@Test
	public void sendCommentCountsDownAndPosts() throws Exception {
		// An array, so the anonymous listener can write to it. Only completed share actions are
		// counted.
		final int[] shared = new int[1];
		// SinaWeibo is authorized and so starts selected; QZone is not and starts unselected.
		ShareSDK.getPlatform(app, SinaWeibo.NAME).authorize();
		ShareSDK.getPlatform(app, SinaWeibo.NAME).setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				shared[0] += action == Platform.ACTION_SHARE ? 1 : 0;
			}

			public void onError(Platform platform, int action, Throwable t) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		final Joke joke = (Joke) jokes.get(indexOf(120));
		ActivityController<ViewJokePage> controller = startViewJokePage(indexOf(120));
		final ViewJokePage page = controller.get();
		final SendCommentActivity activity = startSendComment(joke);
		assertTrue(checked(activity, SinaWeibo.NAME));
		assertFalse(checked(activity, QZone.NAME));
		TextView counter = (TextView) activity.findViewById(R.id.tv_content_counter);
		EditText edit = (EditText) activity.findViewById(R.id.edt_content);
		edit.setText("abc");
		// The counter shows 140 minus the length: "abc" leaves 137, and 140 characters leave 0 and
		// turn the counter opaque red (ARGB 0xffff0000).
		assertEquals("137", counter.getText().toString());
		edit.setText(new String(new char[140]).replace('\0', '哈'));
		assertEquals("0", counter.getText().toString());
		assertEquals(0xffff0000, counter.getCurrentTextColor());

		VeldelinApplication.setNetworkConnected(true);
		// No login platform is saved yet, so the first send opens AccountActivity instead of
		// posting.
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals(AccountActivity.class.getName(), started(activity));
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("login_user_platform", SinaWeibo.NAME).putString("login_user_name", "读者").commit();
		// Text of only spaces counts as empty and only toasts.
		edit.setText("  ");
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals(app.getString(R.string.hint_comment_should_no_empty), ShadowToast.getTextOfLatestToast());

		edit.setText("南瓜真大");
		activity.findViewById(R.id.btn_send).performClick();
		// A valid send shows the progress dialog at once. When it completes, the activity
		// finishes, comment_sent is toasted, SinaWeibo has shared exactly once, and its name is
		// saved under share_weibos_in_comment for the next compose.
		assertTrue(activity.progressDialog.isShowing());
		await(new Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		});
		assertEquals(app.getString(R.string.comment_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shared[0]);
		assertEquals(SinaWeibo.NAME, PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("share_weibos_in_comment", null));
		// The server's first comment page for the joke now holds the text and the login name.
		String body = new Links().get("/comments?joke=" + joke.id + "&page=1").asString();
		assertTrue(body.contains("<neirong>南瓜真大</neirong>") && body.contains("读者"));
		// Pausing and resuming the reader page reloads its comments, and the new comment appears
		// first, after the header.
		controller.pause().resume();
		final ListView list = currentList(page.slipPage.getCurrentScreenView());
		await(new Condition() {
			public boolean holds() {
				return commentCount(list) > 0 && ((java.util.Map) list.getAdapter().getItem(1)).get("content").equals("南瓜真大");
			}
		});
	}

	@Test
	public void savedPlatformListSelectsBoundOnes() throws Exception {
		ShareSDK.getPlatform(app, SinaWeibo.NAME).authorize();
		ShareSDK.getPlatform(app, QZone.NAME).authorize();
		ShareSDK.getPlatform(app, TencentWeibo.NAME).authorize();
		// Three platforms are authorized, but the saved list names only QZone and SinaWeibo. The
		// empty entry between the commas is skipped, and TencentWeibo stays unselected.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("share_weibos_in_comment", "QZone,,SinaWeibo").commit();
		SendCommentActivity activity = startSendComment((Joke) jokes.get(0));
		assertTrue(checked(activity, SinaWeibo.NAME));
		assertTrue(checked(activity, QZone.NAME));
		assertFalse(checked(activity, TencentWeibo.NAME));
		assertEquals(2, activity.selectedPlatforms.size());
		((View) activity.platformViews[0].getParent()).performClick();
		assertFalse(checked(activity, SinaWeibo.NAME));
		((View) activity.platformViews[3].getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.platformViews[3].getVisibility() == View.VISIBLE && activity.selectedPlatforms.size() == 2);

		// An empty saved list selects nothing, even with platforms authorized.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("share_weibos_in_comment", "").commit();
		activity = startSendComment((Joke) jokes.get(0));
		assertEquals(0, activity.selectedPlatforms.size());
	}
}
