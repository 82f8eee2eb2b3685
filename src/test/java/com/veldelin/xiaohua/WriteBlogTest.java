/*
 * Drives WriteBlogActivity under Robolectric through sharing to Sina and QQ weibo: input checks
 * shown as toasts, the OAuth detour through VeldelinOAuthActivity, and posting. Posts are checked
 * through the static posted lists on Weibo and T_API. open() builds the screen from an ACTION_SEND
 * intent, send() ticks a box and clicks send, and waitFor() pumps the main looper while background
 * sends finish. authorize() and finishPage() feed callback URLs into the OAuth page's
 * WebViewClient.
 */
package com.veldelin.xiaohua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.veldelin.xiaohua.weibo.qq.QQLoginHelper;
import com.veldelin.xiaohua.weibo.sina.AccountPersist;
import com.veldelin.xiaohua.weibo.sina.SinaLoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4j.Weibo;

@RunWith(RobolectricTestRunner.class)
public class WriteBlogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Login state lives in static fields of both helpers and would leak between tests, so every
	 * test starts signed out.
	 */
	@Before
	public void signedOut() {
		SinaLoginHelper.mWeibo = new SinaLoginHelper.AccountWeibo();
		QQLoginHelper.isVerified = false;
	}

	private WriteBlogActivity open(String text, Uri image) {
		Intent i = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
		if (image != null)
			i.putExtra(Intent.EXTRA_STREAM, image);
		// setup() runs the create/start/resume steps, so views and the initial word count are
		// ready when this returns.
		return Robolectric.buildActivity(WriteBlogActivity.class, i).setup().get();
	}

	/**
	 * True if a toast with that resource's text has shown at any time in the current test, not
	 * only the latest one.
	 */
	private static boolean toasted(int res) {
		return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(res));
	}

	private static void send(Activity a, int box) {
		// 0 leaves the boxes as they are. A box ticked earlier stays ticked, since nothing unticks
		// it.
		if (box != 0)
			((CheckBox) a.findViewById(box)).setChecked(true);
		a.findViewById(R.id.send_btn).performClick();
	}

	/** Runs the main looper until the screen finishes or a toast with res shows (max 10 s). */
	private static void waitFor(Activity a, int res) throws Exception {
		// The sleep gives worker threads time and idle() runs what they posted back to the main
		// thread. On timeout it returns quietly, so callers assert afterwards.
		for (int i = 0; i < 200 && !a.isFinishing() && !toasted(res); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the OAuth page the screen started, follows the stand-in server's redirect and finishes the page there. */
	private static VeldelinOAuthActivity authorize(Activity a, String platform) throws Exception {
		// getNextStartedActivity consumes the intent, so a later call does not see this page
		// again.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(VeldelinOAuthActivity.class.getName(), started.getComponent().getClassName());
		String url = started.getStringExtra(VeldelinOAuthActivity.EXTRA_OAUTH_URL);
		assertTrue(url, url.startsWith(TestServer.start() + "/oauth/authorize?platform=" + platform + "&oauth_token="));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The redirect target is the app's callback URL that the page itself must see, so it is
		// read from the Location header instead of being followed.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		VeldelinOAuthActivity page = Robolectric.buildActivity(VeldelinOAuthActivity.class, started).setup().get();
		finishPage(page, callback);
		return page;
	}

	private static void finishPage(VeldelinOAuthActivity page, String url) {
		WebView web = (WebView) page.findViewById(R.id.webView_oauth);
		// Robolectric's WebView loads nothing, so the screen's own client is called directly as if
		// the page had reached the URL.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, url);
	}

	@Test
	public void sinaLoginThenSendPostsAndCloses() throws Exception {
		TestServer.start();
		WriteBlogActivity a = open("一个笑话", null);
		// 一个笑话 is 4 characters, counted against a limit of 140.
		assertEquals("4/140", ((TextView) a.findViewById(R.id.word_count)).getText().toString());
		send(a, R.id.checkBoxSina);
		// Sending while logged out shows this toast and also starts the OAuth page that
		// authorize() picks up.
		assertTrue(toasted(R.string.sina_blog_not_login));

		VeldelinOAuthActivity page = authorize(a, "sina");
		assertTrue(page.isFinishing());
		assertTrue(toasted(R.string.sina_blog_login_ok));
		String[] user = new AccountPersist().getActiveUser(app);
		assertEquals(String.valueOf(Weibo.USER_ID), user[0]);
		assertEquals(Weibo.SCREEN_NAME, user[1]);

		// The posted list is static and grows across tests, so its size beforehand gives the index
		// of this test's post.
		int posted = Weibo.posted.size();
		// Drops the in-memory login, so the send must restore the account saved by AccountPersist.
		SinaLoginHelper.mWeibo = new SinaLoginHelper.AccountWeibo(); // as after a restart
		send(a, 0);
		waitFor(a, R.string.content_send_sina_successfully);
		assertTrue(toasted(R.string.content_send_sina_successfully));
		assertTrue(a.isFinishing());
		assertEquals("一个笑话", Weibo.posted.get(posted).getText());
	}

	@Test
	public void contentChecks() {
		// Only spaces: after a box is ticked the content counts as empty. The first send shows
		// that choosing a platform is checked before content.
		WriteBlogActivity a = open("  ", null);
		send(a, 0);
		assertTrue(toasted(R.string.select_blog_first));
		send(a, R.id.checkBoxSina);
		assertTrue(toasted(R.string.error_content_null));
		StringBuilder longText = new StringBuilder();
		// 141 characters is one over the limit. The counter turns opaque red (ARGB 0xFFFF0000) and
		// sending is refused.
		for (int i = 0; i < 141; i++)
			longText.append('字');
		((EditText) a.findViewById(R.id.blog_content)).setText(longText);
		assertEquals(0xFFFF0000, ((TextView) a.findViewById(R.id.word_count)).getCurrentTextColor());
		send(a, 0);
		assertTrue(toasted(R.string.error_content_too_long));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the send stops at the network check, so no OAuth page is started.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(a, 0);
		assertTrue(toasted(R.string.network_error));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Back with unsent text opens a confirm dialog instead of closing the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void qqTokenParseThenSend() throws Exception {
		WriteBlogActivity a = open("qq", null);
		send(a, R.id.checkBoxQQ);
		assertTrue(toasted(R.string.qq_blog_not_login));
		// Request token saved by the helper when the first send started the login page. Callbacks
		// must carry this token.
		String token = QQLoginHelper.oauth.getOauth_token();
		Intent started = shadowOf(a).getNextStartedActivity();
		VeldelinOAuthActivity page = Robolectric.buildActivity(VeldelinOAuthActivity.class, started).setup().get();
		// the token exchange fails on the network: no login
		OAuthClient client = QQLoginHelper.authClient;
		// Makes the access-token exchange fail. The real client is put back right after, so the
		// later callbacks use it.
		QQLoginHelper.authClient = new OAuthClient() {
			public OAuth accessToken(OAuth oauth) throws Exception {
				throw new java.io.IOException("network down");
			}
		};
		finishPage(page, "android://VeldelinOAuthActivity/qq?oauth_token=" + token + "&oauth_verifier=654321");
		QQLoginHelper.authClient = client;
		assertFalse(page.isFinishing());
		assertFalse(new QQLoginHelper(app).isVerified);
		// a callback whose token is not the one requested is refused
		finishPage(page, "android://VeldelinOAuthActivity/qq?oauth_token=other&oauth_verifier=123456");
		assertFalse(page.isFinishing());
		assertFalse(new QQLoginHelper(app).isVerified);

		finishPage(page, "android://VeldelinOAuthActivity/qq?oauth_token=" + token + "&oauth_verifier=654321");
		assertTrue(page.isFinishing());
		assertTrue(toasted(R.string.qq_blog_login_ok));
		assertEquals("654321", QQLoginHelper.oauth.getOauth_verifier());
		// Clears the static flag so that the constructor must set it again from saved data. This
		// proves the login was stored, not only held in memory.
		QQLoginHelper.isVerified = false;
		assertTrue(new QQLoginHelper(app).isVerified);

		int posted = T_API.posted.size();
		send(a, 0);
		waitFor(a, R.string.content_send_qq_successfully);
		assertTrue(toasted(R.string.content_send_qq_successfully));
		assertTrue(a.isFinishing());
		assertEquals("qq", T_API.posted.get(posted));
	}

	@Test
	public void sinaPinNeedsSixDigits() throws Exception {
		WriteBlogActivity a = open("sina", null);
		send(a, R.id.checkBoxSina);
		Intent started = shadowOf(a).getNextStartedActivity();
		VeldelinOAuthActivity page = Robolectric.buildActivity(VeldelinOAuthActivity.class, started).setup().get();
		// A five-digit verifier is refused: the page stays open, a failure toast shows and no
		// account is saved.
		finishPage(page, "android://VeldelinOAuthActivity/sina?oauth_token=t&oauth_verifier=12345");
		assertFalse(page.isFinishing());
		assertEquals("Login failed!", ShadowToast.getTextOfLatestToast());
		assertNull(new AccountPersist().getActiveUser(app));
	}

	@Test
	public void imagesOfFiveMbAreRefused() throws Exception {
		// A saved, active Sina account lets the send go out without the OAuth page.
		new AccountPersist().addUser(app, 1L, "u", "t", "s");
		new AccountPersist().setActiveUser(app, 1L);
		// 5 × 1024 × 1024 = 5,242,880 bytes is refused and 5,242,879 is posted, so an image must
		// be strictly smaller than 5 MiB.
		long[] sizes = { 5 * 1024 * 1024, 5 * 1024 * 1024 - 1 };
		for (long size : sizes) {
			WriteBlogActivity a = open("图", png(tmp.newFile(size + ".png"), size));
			assertEquals(View.VISIBLE, a.findViewById(R.id.img_thumbnail).getVisibility());
			int posted = Weibo.posted.size();
			send(a, R.id.checkBoxSina);
			if (size >= 5 * 1024 * 1024) {
				waitFor(a, R.string.error_image_oversize);
				assertTrue(toasted(R.string.error_image_oversize));
				assertFalse(a.isFinishing());
				assertEquals(posted, Weibo.posted.size());
			} else {
				waitFor(a, R.string.content_send_sina_successfully);
				assertTrue(a.isFinishing());
				assertNotNull(Weibo.posted.get(posted));
			}
		}
		// an image inside the app's own data folder is dropped
		WriteBlogActivity own = open("图", png(new File(app.getFilesDir(), "own.png"), 100));
		assertEquals(View.INVISIBLE, own.findViewById(R.id.img_thumbnail).getVisibility());
	}

	private static Uri png(File f, long size) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// Sets the file to exactly size bytes, extending or cutting it, so the size check sees the
		// wanted length. When the file is extended, it still starts with a PNG header.
		raf.setLength(size);
		raf.close();
		return Uri.fromFile(f);
	}
}
