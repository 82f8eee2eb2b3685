package com.veldelin.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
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
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareAllGird;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.UserInfo;
import com.veldelin.xiaohua.util.CommonUtils;

import java.time.Duration;
import java.util.HashMap;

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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks an option in the OptionDialog the intent starts and hands its result back. */
	private static void chooseOption(AccountActivity a, Intent options, int optionId) {
		OptionDialog dialog = Robolectric.buildActivity(OptionDialog.class, options).setup().get();
		dialog.findViewById(optionId).performClick();
		idle(500);
		assertTrue(dialog.isFinishing());
		shadowOf(a).receiveResult(options, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle(100);
	}

	@Test
	public void loginThroughOptionDialogSavesUser() {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_prompt).getVisibility());
		a.findViewById(R.id.login_layout).performClick();
		Intent options = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OptionDialog.class.getName(), options.getComponent().getClassName());
		chooseOption(a, options, 1);
		assertEquals("QZone用户", text(a, R.id.login_user_view));
		assertEquals(View.GONE, a.findViewById(R.id.login_prompt).getVisibility());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(QZone.NAME, prefs.getString("login_user_platform", null));
		assertEquals("QZone用户", prefs.getString("login_user_name", null));
		assertEquals(ShareSDK.getPlatform(app, QZone.NAME).getDb().getUserId(), prefs.getString("login_user_id", null));
	}

	@Test
	public void loginOnlyVisitClosesOnCancel() {
		Intent intent = new Intent(app, AccountActivity.class).putExtra("show_login_dialog", true);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		Intent options = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(options, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutClearsUser() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("login_user_platform", SinaWeibo.NAME)
				.putString("login_user_name", "someone").putString("login_user_id", "7").commit();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("someone", text(a, R.id.login_user_view));
		a.findViewById(R.id.login_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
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
		OAuthSettingPage page = Robolectric.buildActivity(OAuthSettingPage.class).setup().get();
		CheckedTextView qzone = (CheckedTextView) page.findViewById(R.id.qzone);
		assertFalse(qzone.isChecked());
		qzone.performClick();
		idle(100);
		assertEquals(QZone.NAME + page.getString(R.string.ssdks_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(qzone.isChecked());
		assertEquals("QZone用户", qzone.getText().toString());
		qzone.performClick();
		assertFalse(qzone.isChecked());
		assertFalse(ShareSDK.getPlatform(app, QZone.NAME).isValid());
		assertEquals(page.getString(R.string.not_login), qzone.getText().toString());
	}

	@Test
	public void optionDialogResultIds() {
		Intent options = new Intent(app, OptionDialog.class).putExtra("extra_params", new String[] { "a", "b" });
		OptionDialog dialog = Robolectric.buildActivity(OptionDialog.class, options).setup().get();
		dialog.findViewById(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("option_id", 0));
		assertEquals("b", shadowOf(dialog).getResultIntent().getStringExtra("option_title"));

		dialog = Robolectric.buildActivity(OptionDialog.class, options).setup().get();
		dialog.findViewById(R.id.btn_cancel).performClick();
		idle(500);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void userInfoParsePerPlatform() {
		HashMap res = new HashMap();
		res.put("id", 42L);
		res.put("nickname", "qq name");
		res.put("screen_name", "sina name");
		res.put("gender", "m");
		res.put("figureurl", "http://q/a.png");
		res.put("profile_image_url", "http://s/a.png");
		UserInfo qq = UserInfo.parse(ShareSDK.getPlatform(app, QZone.NAME), res);
		assertEquals("qq name", qq.userName);
		assertEquals("42", qq.userId);
		assertEquals("http://q/a.png", qq.avatarUrl);
		UserInfo sina = UserInfo.parse(ShareSDK.getPlatform(app, SinaWeibo.NAME), res);
		assertEquals("sina name", sina.userName);
		assertNull(UserInfo.parse(ShareSDK.getPlatform(app, TencentWeibo.NAME), res));
		assertNull(UserInfo.parse(ShareSDK.getPlatform(app, QZone.NAME), new HashMap()));
	}

	@Test
	public void shareAppDialogEmailSmsCopy() {
		String content = app.getString(R.string.share_app_content);
		ShareAppDialog dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_email).performClick();
		Intent email = shadowOf(dialog).getNextStartedActivity();
		assertEquals(content, email.getStringExtra(Intent.EXTRA_TEXT));
		idle(500);
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_sms).performClick();
		Intent sms = shadowOf(dialog).getNextStartedActivity();
		assertEquals("com.android.mms", sms.getPackage());
		assertEquals(content, sms.getStringExtra("sms_body"));

		dialog = Robolectric.buildActivity(ShareAppDialog.class).setup().get();
		dialog.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
	}

	private static Joke joke() {
		Joke j = new Joke(5, "title", "author", "2013-01-01", "type", 1, "the joke", 1, 1, 0);
		j.contentDetail = "the whole joke";
		return j;
	}

	@Test
	public void shareGridSharesJokeAndNotifies() {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.android.email";
		mail.activityInfo.name = "com.android.email.Compose";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommonUtils.shareJoke(host, joke(), false);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), intent.getComponent().getClassName());
		ShareAllGird grid = Robolectric.buildActivity(ShareAllGird.class, intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.weibo_grid);
		Platform[] platforms = ShareSDK.getPlatformList(app);
		assertEquals(platforms.length + 1, gridView.getAdapter().getCount());
		assertEquals("Email", gridView.getAdapter().getItem(platforms.length).toString());
		int qzone = 0;
		while (!QZone.NAME.equals(((Platform) gridView.getAdapter().getItem(qzone)).getName())) {
			qzone++;
		}
		gridView.performItemClick(null, qzone, qzone);
		idle(100);
		assertTrue(grid.isFinishing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(String.format(app.getString(R.string.share_completed),
				CommonUtils.getDisplayName(app, ShareSDK.getPlatform(app, QZone.NAME))), notice.tickerText.toString());
	}

	/** A platform that keeps the parameters it is asked to share. */
	private static class Recorder extends Platform {
		Platform.ShareParams shared;

		Recorder(String name) {
			super(name, "id", "nickname", "gender", "icon");
		}

		public void share(Platform.ShareParams params) {
			shared = params;
		}
	}

	@Test
	public void shareParametersPerPlatform() {
		Intent intent = new Intent().putExtra("joke", joke()).putExtra("title", "T").putExtra("text", "short text")
				.putExtra("titleUrl", "http://joke/5").putExtra("usercomment", "my words");
		Recorder qzone = new Recorder(QZone.NAME);
		ShareAllGird.shareSilently(app, intent, qzone, false);
		QZone.ShareParams qp = (QZone.ShareParams) qzone.shared;
		assertEquals("my words", qp.title);
		assertEquals("the whole joke", qp.text);
		Recorder sina = new Recorder(SinaWeibo.NAME);
		ShareAllGird.shareSilently(app, intent, sina, false);
		assertEquals("short text", ((SinaWeibo.ShareParams) sina.shared).text);
		Recorder wechat = new Recorder(Wechat.NAME);
		ShareAllGird.shareSilently(app, intent, wechat, false);
		assertNull(wechat.shared);
	}

	@Test
	public void wechatMessages() {
		Intent show = new Intent(app, WXEntryActivity.class).putExtra("wx_command", "show").putExtra("wx_ext_info", "from wechat");
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
		assertEquals("from wechat", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtra("wx_command", "get")).setup().get();
		assertEquals(app.getPackageName(), shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
	}
}
