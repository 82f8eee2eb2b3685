/*
 * Robolectric tests drive the account, sharing and WeChat entry screens by building activities and
 * clicking their views. They read back preferences, started intents, toasts, the clipboard and
 * notifications. Activities started for a result do not run by themselves, so chooseOption builds
 * the OptionDialog from the captured intent and feeds its result back. idle advances the main
 * looper's clock so delayed finishes and posted callbacks run.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareAllGird;
import cn.sharesdk.onekeyshare.ShareGridAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.UserInfo;
import com.veldelin.xiaohua.util.CommonUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void idle(long millis) {
		// Runs the main-looper tasks due within the given time, so handlers posted with a delay
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks an option in the OptionDialog the intent starts and hands its result back. */
	private static void chooseOption(AccountActivity a, Intent options, int optionId) {
		// The dialog must be finishing after the click and a 500 ms idle. Its result code and
		// intent are then delivered to the account activity as if the system returned them.
		OptionDialog dialog = Robolectric.buildActivity(OptionDialog.class, options).setup().get();
		dialog.findViewById(optionId).performClick();
		idle(500);
		assertTrue(dialog.isFinishing());
		shadowOf(a).receiveResult(options, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle(100);
	}

	@Test
	public void loginThroughOptionDialogSavesUser() {
		// Starting from MoreTab also checks that tapping the current user opens AccountActivity.
		MoreTab tab = Robolectric.buildActivity(MoreTab.class).setup().get();
		tab.findViewById(R.id.current_user_view).performClick();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_prompt).getVisibility());
		a.findViewById(R.id.login_layout).performClick();
		Intent options = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OptionDialog.class.getName(), options.getComponent().getClassName());
		// OptionDialog gets the option titles in extra_params. View ids start at 1 for the first
		// title, as optionDialogResultIds shows with id 2 picking the second.
		assertArrayEquals(app.getResources().getStringArray(R.array.login_options), options.getStringArrayExtra("extra_params"));
		// Option 1 leads to a QZone login, after which the row shows the user's name and the QQ
		// logo and the prompt is hidden.
		chooseOption(a, options, 1);
		assertEquals("QZone用户", text(a, R.id.login_user_view));
		assertEquals(R.drawable.logo_qq, shadowOf(((ImageView) a.findViewById(R.id.login_avatar)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.login_prompt).getVisibility());
		// The login is saved under three default-preference keys, the id coming from the
		// platform's own database.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(QZone.NAME, prefs.getString("login_user_platform", null));
		assertEquals("QZone用户", prefs.getString("login_user_name", null));
		assertEquals(ShareSDK.getPlatform(app, QZone.NAME).getDb().getUserId(), prefs.getString("login_user_id", null));
	}

	@Test
	public void loginOnlyVisitClosesOnCancelOrLogin() {
		// show_login_dialog makes the activity open the option dialog by itself at start.
		Intent intent = new Intent(app, AccountActivity.class).putExtra("show_login_dialog", true);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		// Cancelling finishes the activity. A second run that picks option 2 finishes too and
		// saves the Sina platform.
		chooseOption(a, shadowOf(a).getNextStartedActivityForResult().intent, R.id.btn_cancel);
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		chooseOption(a, shadowOf(a).getNextStartedActivityForResult().intent, 2);
		assertTrue(a.isFinishing());
		assertEquals(SinaWeibo.NAME, PreferenceManager.getDefaultSharedPreferences(app).getString("login_user_platform", null));
	}

	@Test
	public void logoutClearsUser() {
		// A preset user starts the activity logged in, so tapping the login row asks to log out.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("login_user_platform", SinaWeibo.NAME)
				.putString("login_user_name", "someone").putString("login_user_id", "7").commit();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("someone", text(a, R.id.login_user_view));
		a.findViewById(R.id.login_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming removes all three keys and brings the prompt back.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertNull(prefs.getString("login_user_platform", null));
		assertNull(prefs.getString("login_user_name", null));
		assertNull(prefs.getString("login_user_id", null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_prompt).getVisibility());
	}

	@Test
	public void bindAndUnbindPlatform() {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The guide row opens OAuthSettingPage, which shows one checkable row per platform.
		a.findViewById(R.id.user_guide_view).performClick();
		Intent bind = shadowOf(a).getNextStartedActivity();
		OAuthSettingPage page = Robolectric.buildActivity(OAuthSettingPage.class, bind).setup().get();
		CheckedTextView qzone = (CheckedTextView) page.findViewById(R.id.qzone);
		assertFalse(qzone.isChecked());
		// Checking an unbound platform authorizes it. Completion shows a toast and puts the user's
		// name on the row.
		qzone.performClick();
		idle(100);
		assertEquals(QZone.NAME + page.getString(R.string.ssdks_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(qzone.isChecked());
		assertEquals("QZone用户", qzone.getText().toString());
		// A fresh page must read the binding back from ShareSDK, not from the previous page's
		// views.
		page = Robolectric.buildActivity(OAuthSettingPage.class, bind).setup().get();
		qzone = (CheckedTextView) page.findViewById(R.id.qzone);
		assertTrue(qzone.isChecked());
		assertEquals("QZone用户", qzone.getText().toString());
		// Unchecking unbinds at once, makes the platform invalid and restores the not-logged-in
		// text.
		qzone.performClick();
		assertFalse(qzone.isChecked());
		assertFalse(ShareSDK.getPlatform(app, QZone.NAME).isValid());
		assertEquals(page.getString(R.string.not_login), qzone.getText().toString());
		// the user cancels the authorization: the account stays unbound
		page.onCancel(ShareSDK.getPlatform(app, QZone.NAME), Platform.ACTION_USER_INFOR);
		idle(100);
		assertFalse(qzone.isChecked());
		assertEquals(page.getString(R.string.not_login), qzone.getText().toString());
	}

	@Test
	public void optionDialogResultIds() {
		// Clicking id 2 must return RESULT_OK with both the id and the second title.
		Intent options = new Intent(app, OptionDialog.class).putExtra("extra_params", new String[] { "a", "b" });
		OptionDialog dialog = Robolectric.buildActivity(OptionDialog.class, options).setup().get();
		dialog.findViewById(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("option_id", 0));
		assertEquals("b", shadowOf(dialog).getResultIntent().getStringExtra("option_title"));
	}

	@Test
	public void userInfoParsePerPlatform() {
		// One map carries fields for both platforms, so each parser must pick its own keys:
		// nickname and figureurl for QZone, screen_name for Sina.
		HashMap res = new HashMap();
		res.put("id", 42L);
		res.put("nickname", "qq name");
		res.put("screen_name", "sina name");
		res.put("gender", "m");
		res.put("figureurl", "http://q/a.png");
		res.put("profile_image_url", "http://s/a.png");
		UserInfo qq = UserInfo.parse(ShareSDK.getPlatform(app, QZone.NAME), res);
		assertEquals("qq name", qq.userName);
		// A numeric id comes back in string form.
		assertEquals("42", qq.userId);
		assertEquals("http://q/a.png", qq.avatarUrl);
		UserInfo sina = UserInfo.parse(ShareSDK.getPlatform(app, SinaWeibo.NAME), res);
		assertEquals("sina name", sina.userName);
		// A platform with no parser, or an empty response, gives null.
		assertNull(UserInfo.parse(ShareSDK.getPlatform(app, TencentWeibo.NAME), res));
		assertNull(UserInfo.parse(ShareSDK.getPlatform(app, QZone.NAME), new HashMap()));
	}

	@Test
	public void shareAppDialogEmailSmsCopy() {
		String content = app.getString(R.string.share_app_content);
		// Each button starts its intent at once but finishes the dialog only after a delay,
		// checked by idling 500 ms.
		ShareAppDialog dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_email).performClick();
		Intent email = shadowOf(dialog).getNextStartedActivity();
		assertEquals(content, email.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(dialog.isFinishing());
		idle(500);
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_sms).performClick();
		Intent sms = shadowOf(dialog).getNextStartedActivity();
		// SMS is aimed at the messaging package and carries the text in sms_body.
		assertEquals("com.android.mms", sms.getPackage());
		assertEquals(content, sms.getStringExtra("sms_body"));
		idle(500);
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
		idle(500);
		assertTrue(dialog.isFinishing());

		// With intent resolution checked and nothing registered, the SMS intent cannot start, yet
		// the dialog must still finish.
		shadowOf(app).checkActivities(true); // no SMS app
		dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_sms).performClick();
		assertNull(shadowOf(dialog).getNextStartedActivity());
		idle(500);
		assertTrue(dialog.isFinishing());
	}

	private static Joke joke() {
		// contentDetail differs from the short content, so the tests can tell which one a share
		// used.
		Joke j = new Joke(5, "title", "author", "2013-01-01", "type", 1, "the joke", 1, 1, 0);
		j.contentDetail = "the whole joke";
		return j;
	}

	@Test
	public void shareGridSharesJokeAndNotifies() {
		// Registers three image-sending apps so the grid offers its extra cells after the
		// platforms.
		for (String pkg : new String[] { "com.android.email", "com.google.android.gm", "com.android.mms" }) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = pkg;
			ri.activityInfo.name = pkg + ".Send";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), ri);
		}
		// what ViewJokePage's Share button calls
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// shareJoke opens the ShareAllGird activity instead of sharing directly.
		CommonUtils.shareJoke(host, joke(), false);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), intent.getComponent().getClassName());
		ShareAllGird grid = Robolectric.buildActivity(ShareAllGird.class, intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.weibo_grid);
		List platforms = Arrays.asList(ShareSDK.getPlatformList(app));
		int n = platforms.size();
		// Every ShareSDK platform comes first, then Email, Gmail and ShortMessage at positions n
		// to n + 2.
		assertEquals(n + 3, gridView.getAdapter().getCount());
		assertEquals("[Email, Gmail, ShortMessage]", String.valueOf(Arrays.asList(gridView.getAdapter().getItem(n),
				gridView.getAdapter().getItem(n + 1), gridView.getAdapter().getItem(n + 2))));
		// The QZone cell sits at the platform's index in getPlatformList, so the grid keeps that
		// order.
		int qzone = platforms.indexOf(ShareSDK.getPlatform(app, QZone.NAME));
		View cell = gridView.getAdapter().getView(qzone, null, gridView);
		assertEquals(app.getString(R.string.weibo_qzone), text(cell, R.id.weibo_txt));
		assertEquals(R.drawable.logo_qzone, shadowOf(((ImageView) cell.findViewById(R.id.weibo_img)).getDrawable()).getCreatedFromResId());
		// The click posts a sharing notification. After idling, the same first notification reads
		// as completed and the grid has finished.
		gridView.performItemClick(null, qzone, qzone);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.sharing), shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		idle(100);
		assertTrue(grid.isFinishing());
		assertEquals(String.format(app.getString(R.string.share_completed), app.getString(R.string.weibo_qzone)),
				shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		// Email at position n gets the joke title in the subject and the full text, not the short
		// one.
		gridView.performItemClick(null, n, n);
		Intent mail = shadowOf(grid).getNextStartedActivity();
		assertEquals(String.format(app.getString(R.string.share_joke_subject), "title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("the whole joke", mail.getStringExtra(Intent.EXTRA_TEXT));
		// the messaging app is gone by the time of the tap: the user is told
		shadowOf(app).checkActivities(true);
		gridView.performItemClick(null, n + 2, n + 2);
		// The failure toast ends with share_failed formatted with an empty argument.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(String.format(app.getString(R.string.share_failed), "")));
	}

	/** A platform that keeps the parameters it is asked to share. */
	private static class Recorder extends Platform {
		Platform.ShareParams shared;

		Recorder(String name) {
			super(name, "id", "nickname", "gender", "icon");
		}

		/**
		 * Records instead of sending, so the test can inspect the params built for each platform
		 * type.
		 */
		public void share(Platform.ShareParams params) {
			shared = params;
		}
	}

	@Test
	public void shareParametersPerPlatform() {
		Intent intent = new Intent(app, ShareAllGird.class).putExtra("joke", joke()).putExtra("title", "T")
				.putExtra("text", "short text").putExtra("titleUrl", "http://joke/5");
		ShareAllGird grid = Robolectric.buildActivity(ShareAllGird.class, intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.weibo_grid);
		Recorder[] recorders = { new Recorder(QZone.NAME), new Recorder(SinaWeibo.NAME), new Recorder(Wechat.NAME) };
		// Each recorder is inserted at position i and clicked there, so the grid builds params for
		// that platform's name.
		for (int i = 0; i < recorders.length; i++) {
			((ShareGridAdapter) gridView.getAdapter()).insert(recorders[i], i);
			gridView.performItemClick(null, i, i);
		}
		// QZone gets the title, full text and link; Sina only the short text; WeChat the full text
		// with the link as url.
		QZone.ShareParams qp = (QZone.ShareParams) recorders[0].shared;
		assertEquals("T", qp.title);
		assertEquals("the whole joke", qp.text);
		assertEquals("http://joke/5", qp.titleUrl);
		assertEquals("short text", ((SinaWeibo.ShareParams) recorders[1].shared).text);
		Wechat.ShareParams wp = (Wechat.ShareParams) recorders[2].shared;
		assertEquals("the whole joke", wp.text);
		assertEquals("http://joke/5", wp.url);
	}

	@Test
	public void wechatMessages() {
		// A show command toasts the extra info and finishes; a get command starts an activity of
		// this app.
		Intent show = new Intent(app, WXEntryActivity.class).putExtra("wx_command", "show").putExtra("wx_ext_info", "from wechat");
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
		assertEquals("from wechat", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtra("wx_command", "get")).setup().get();
		assertEquals(app.getPackageName(), shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
	}
}
