/*
 * Robolectric tests for the More tab and the screens it opens. They cover saved and reloaded
 * settings, the font-size table, the cache size and its clearing, the version line, the update
 * check, the feedback dialog, and posting jokes and feedback to TestServer. Each test builds an
 * activity, clicks its views, then runs the main looper through waitFor until background work has
 * posted its result. Results are read from the latest toast, the latest AlertDialog and the
 * started intents, so each check sees only the most recent one. The timeout test points the server
 * URL property at a socket that never answers, then restores the old value.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.storage.CacheDirectory;
import com.veldelin.xiaohua.net.Links;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Lets a condition throw, so checks that read views or do I/O fit into waitFor as anonymous
	 * classes.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * Makes up to 200 passes with 50 ms of real sleep each, about 10 s. Each pass first runs the
	 * looper's queued tasks, so results posted from worker threads arrive before c is checked. The
	 * real sleep gives those threads time to run, because they do not run on the looper.
	 */
	private static void waitFor(Cond c) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.ok())
				return;
			Thread.sleep(50);
		}
		// If c still fails after the last pass, this check fails the test with the message.
		assertTrue("condition not met in 10 s", c.ok());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Compares only the newest toast, so a matching toast followed by any other toast gives false.
	 */
	private static boolean toastIs(int id) {
		return str(id).equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The most recently shown AlertDialog in this test, or null if none has been shown.
	 */
	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * After the click, the looper is drained so the work the click posts (dismissal, toasts,
	 * started tasks) runs before the caller checks.
	 */
	private static void confirm() {
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call builds a new, fully set-up tab that reads the saved settings afresh; the last
	 * check of the settings test depends on this.
	 */
	private static MoreTab moreTab() {
		return Robolectric.buildActivity(MoreTab.class).setup().get();
	}

	/**
	 * Takes the started intent off the queue, so two calls give two successive starts; with
	 * nothing started, getComponent is called on null and throws.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void moreTabSettingsAreSavedAndReloaded() {
		MoreTab tab = moreTab();
		((CheckBox) tab.findViewById(R.id.setting_auto_show_comment)).performClick();
		((CheckBox) tab.findViewById(R.id.setting_share_while_comment)).performClick();
		// List item 2 is shown as "5页" and stored as downloadCount 2; choosing it also closes the
		// dialog.
		tab.findViewById(R.id.setting_download_count).performClick();
		shadowOf(latestDialog()).clickOnItem(2);
		assertEquals("5页", ((TextView) tab.findViewById(R.id.download_count_view)).getText().toString());
		assertFalse(latestDialog().isShowing());

		tab.findViewById(R.id.setting_font_size).performClick();
		AlertDialog fontDialog = latestDialog();
		((SeekBar) fontDialog.findViewById(R.id.font_seek_bar)).setProgress(4);
		assertEquals(30f, ((TextView) fontDialog.findViewById(R.id.text_size_preview)).getTextSize(), 0.01f);

		// Sets the fields to other values, so the reload below must take its values from the saved
		// preferences and not from fields the clicks left behind.
		Settings.autoShowComment = true;
		Settings.shareWhileComment = true;
		Settings.downloadCount = 0;
		Settings.fontSize = 1;
		MoreTab.loadSettings(tab);
		assertFalse(Settings.autoShowComment);
		assertTrue(Settings.shareWhileSave);
		assertFalse(Settings.shareWhileComment);
		assertEquals(2, Settings.downloadCount);
		assertEquals(4, Settings.fontSize);
		// A tab built after the click shows the saved unchecked state.
		assertFalse(((CheckBox) moreTab().findViewById(R.id.setting_auto_show_comment)).isChecked());
	}

	@Test
	public void fontSizeMapping() {
		// fontSize values 0 to 4 map in order to these sizes.
		int[] sizes = {16, 20, 24, 28, 30};
		for (int i = 0; i < sizes.length; i++) {
			Settings.fontSize = i;
			assertEquals(sizes[i], MoreTab.getTextSizeForFontSize());
		}
		// 9 is outside 0..4 and gets 20, the same size as index 1.
		Settings.fontSize = 9;
		assertEquals(20, MoreTab.getTextSizeForFontSize());
	}

	@Test
	public void cacheSizeShownThenCleared() throws Exception {
		// Three 1000-byte files make 3000 bytes, formatted with Formatter.formatFileSize and the
		// tab as context, so the text matches the view exactly.
		File dir = new File(CacheDirectory.getPath());
		for (int i = 0; i < 3; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, "img" + i));
			out.write(new byte[1000]);
			out.close();
		}
		final MoreTab tab = moreTab();
		final TextView cacheView = (TextView) tab.findViewById(R.id.cache_size_view);
		final String size = Formatter.formatFileSize(tab, 3000);
		// The size is computed away from the main thread, so the view's text is awaited, not read
		// at once.
		waitFor(new Cond() {
			public boolean ok() {
				return size.equals(cacheView.getText().toString());
			}
		});
		tab.findViewById(R.id.setting_clear_cache).performClick();
		confirm();
		// After the confirm, the newest dialog is the progress dialog of the clear. The wait needs
		// both the no-data text and that dialog closed.
		final AlertDialog progress = latestDialog();
		waitFor(new Cond() {
			public boolean ok() {
				return str(R.string.no_data_cached).equals(cacheView.getText().toString()) && !progress.isShowing();
			}
		});
		// listFiles returns an empty array, not null, so the directory is still there but holds no
		// files.
		assertEquals(0, dir.listFiles().length);
		// nothing left to clear: the confirm only toasts
		tab.findViewById(R.id.setting_clear_cache).performClick();
		confirm();
		assertTrue(toastIs(R.string.no_data_cached));
	}

	@Test
	public void versionLineRowsAndFeedbackDialog() throws Exception {
		TestServer.start();
		MoreTab tab = moreTab();
		// The version line is version_prefix followed by the version name the shadowed package
		// reports.
		assertEquals(str(R.string.version_prefix) + "2.0", ((TextView) tab.findViewById(R.id.version_info_show)).getText().toString());
		// Rows and activity classes pair by index; each click must start exactly the class at the
		// same index.
		int[] rows = {R.id.setting_suggest_app, R.id.setting_submit_joke, R.id.setting_share_app, R.id.setting_feedback, R.id.current_user_view};
		Class[] screens = {SuggestAppActivity.class, SubmitActivity.class, ShareAppDialog.class, FeedbackActivity.class, AccountActivity.class};
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(tab));
		}
		// The check runs in the background; the wait ends when the dialog offering the newer
		// version is showing. Confirming it starts an intent whose data URL contains /download/.
		tab.findViewById(R.id.setting_check_update).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return latestDialog() != null && latestDialog().isShowing();
			}
		});
		confirm();
		assertTrue(shadowOf(tab).getNextStartedActivity().getDataString().contains("/download/"));
		// server version 3 is no longer newer
		shadowOf(tab.getPackageManager()).getInternalMutablePackageInfo(tab.getPackageName()).versionCode = 3;
		tab.findViewById(R.id.setting_check_update).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return toastIs(R.string.already_latest);
			}
		});
		// The login header opens the feedback input dialog; its no button only dismisses it.
		tab.findViewById(R.id.login_header).performClick();
		AlertDialog dialog = latestDialog();
		dialog.findViewById(R.id.input_no_btn).performClick();
		assertFalse(dialog.isShowing());
		tab.findViewById(R.id.login_header).performClick();
		dialog = latestDialog();
		// With empty content, OK toasts error_content_null and leaves the dialog open. With text,
		// OK closes the dialog at once, and the send finishes later with the feedback_sent toast.
		dialog.findViewById(R.id.input_ok_btn).performClick();
		assertTrue(toastIs(R.string.error_content_null));
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.input_feedback_content)).setText("好玩");
		dialog.findViewById(R.id.input_ok_btn).performClick();
		assertFalse(dialog.isShowing());
		waitFor(new Cond() {
			public boolean ok() {
				return toastIs(R.string.feedback_sent);
			}
		});
	}

	@Test
	public void submitValidationOrder() {
		// An empty saved login name leaves the nickname field empty, so the third required field
		// is still missing after subject and contact are filled.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("login_user_name", "").commit();
		SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class).setup().get();
		// Each click toasts only the first missing field, in a fixed order: subject, contact, then
		// the third.
		a.findViewById(R.id.btn_post).performClick();
		assertTrue(toastIs(R.string.submit_no_subject));
		type(a, R.id.edt_subject, "s");
		a.findViewById(R.id.btn_post).performClick();
		assertTrue(toastIs(R.string.submit_no_contact));
		type(a, R.id.edt_contact, "c");
		a.findViewById(R.id.btn_post).performClick();
		assertTrue(toastIs(R.string.submit_no_from));
		// No dialog was shown, so none of the failed clicks got as far as showing a progress
		// dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	@Test
	public void submitJokeReachesServer() throws Exception {
		TestServer.start();
		// The saved login name fills the nickname field when the activity is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("login_user_name", "小明").commit();
		final SubmitActivity a = Robolectric.buildActivity(SubmitActivity.class).setup().get();
		assertEquals("幽默笑话", ((TextView) a.findViewById(R.id.txt_recipient)).getText().toString());
		assertEquals("小明", ((EditText) a.findViewById(R.id.edt_nick)).getText().toString());
		a.findViewById(R.id.btn_selecteType).performClick();
		// List item 1 sets selectedType 1 and relabels the recipient; the server query below names
		// this type as type=2.
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(1, a.selectedType);
		assertEquals("冷笑话", ((TextView) a.findViewById(R.id.txt_recipient)).getText().toString());
		// The nanoTime suffix gives this run's subject a text that earlier runs against the same
		// server are unlikely to have left, so the contains checks below concern this run.
		String subject = "投稿" + System.nanoTime() % 1000000;
		type(a, R.id.edt_subject, subject);
		type(a, R.id.edt_contact, "me@mail.example");
		type(a, R.id.edt_nick, "阿强");
		a.findViewById(R.id.btn_post).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return a.isFinishing();
			}
		});
		assertTrue(toastIs(R.string.feedback_sent));
		// A successful post finishes the activity, toasts feedback_sent and closes its progress
		// dialog.
		assertFalse(a.progressDialog.isShowing());

		// The next submit starts with the nickname typed last; unticked, the joke is sent but not listed.
		final SubmitActivity b = Robolectric.buildActivity(SubmitActivity.class).setup().get();
		assertEquals("阿强", ((EditText) b.findViewById(R.id.edt_nick)).getText().toString());
		b.findViewById(R.id.btn_selecteType).performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		((CheckBox) b.findViewById(R.id.cbx_consent)).setChecked(false);
		String unlisted = "不公开" + System.nanoTime() % 1000000;
		type(b, R.id.edt_subject, unlisted);
		type(b, R.id.edt_contact, "me@mail.example");
		b.findViewById(R.id.btn_post).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return b.isFinishing();
			}
		});
		assertTrue(toastIs(R.string.feedback_sent));
		// the listed joke is the newest of type 2 (冷笑话): on that type's last page
		Matcher m = Pattern.compile("<zongyeshu>(\\d+)</zongyeshu>").matcher(new Links().get("/jokes?type=2&page=1").asString());
		assertTrue(m.find());
		String last = new Links().get("/jokes?type=2&page=" + m.group(1)).asString();
		assertTrue(last.contains(subject));
		assertFalse(last.contains(unlisted));
	}

	@Test
	public void feedbackValidationAndPost() throws Exception {
		TestServer.start();
		final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Contact is checked before the title. A title of two spaces still counts as missing.
		a.findViewById(R.id.submit_feedback).performClick();
		assertTrue(toastIs(R.string.feedback_no_contact_prompt));
		type(a, R.id.feedback_contact_input, "me@mail.example");
		type(a, R.id.feedback_title_input, "  ");
		a.findViewById(R.id.submit_feedback).performClick();
		assertTrue(toastIs(R.string.feedback_no_feedback_prompt));
		type(a, R.id.feedback_title_input, "建议");
		a.findViewById(R.id.submit_feedback).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return a.isFinishing();
			}
		});
		assertTrue(toastIs(R.string.feedback_sent));
	}

	@Test
	public void feedbackTimesOutAfter15s() throws Exception {
		// a server that takes the connection and never answers
		ServerSocket silent = new ServerSocket(0);
		// Kept, so the finally block can restore the property for the other tests.
		String old = System.getProperty("veldelin.server.url");
		// The silent socket accepts the connection and never writes, so the request can only end
		// through the client's own timeout.
		System.setProperty("veldelin.server.url", "http://127.0.0.1:" + silent.getLocalPort());
		try {
			final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
			type(a, R.id.feedback_contact_input, "c");
			type(a, R.id.feedback_title_input, "t");
			a.findViewById(R.id.submit_feedback).performClick();
			// idleFor moves the looper clock forward. At 14.9 s the progress dialog is still up;
			// 0.2 s more passes 15 s, the timeout task runs, hides the dialog and toasts
			// feedback_timeout.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
			assertTrue(a.progressDialog.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertFalse(a.progressDialog.isShowing());
			assertTrue(toastIs(R.string.feedback_timeout));
			// Closing the socket makes the still-running request fail, which toasts
			// feedback_failed; the activity stays open.
			silent.close();
			waitFor(new Cond() {
				public boolean ok() {
					return toastIs(R.string.feedback_failed);
				}
			});
			assertFalse(a.isFinishing());
		} finally {
			// Closing an already closed ServerSocket has no effect. This close also covers an
			// assertion that failed before the first one.
			silent.close();
			if (old == null)
				System.clearProperty("veldelin.server.url");
			else
				System.setProperty("veldelin.server.url", old);
		}
	}
}
