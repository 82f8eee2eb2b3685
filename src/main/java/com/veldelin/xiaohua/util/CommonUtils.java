/*
 * Static helpers shared by the screens: display sizes, share labels and intents, likes, favorites,
 * votes, comments and the update check. Work that needs the network leaves the calling thread.
 * Votes and the update check start their own threads, and comments go through FeedbackSender. The
 * update check comes back through the shared main-thread handler. Local state such as likes,
 * buttons and saved jokes changes at once and never waits for the server.
 */
package com.veldelin.xiaohua.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.onekeyshare.CustomShare;
import cn.sharesdk.onekeyshare.ShareAllGird;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.veldelin.xiaohua.AppContext;
import com.veldelin.xiaohua.CommentCallback;
import com.veldelin.xiaohua.FeedbackSender;
import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.Settings;
import com.veldelin.xiaohua.VeldelinConfig;
import com.veldelin.xiaohua.db.JokeDB;
import com.veldelin.xiaohua.db.JokeListTable;
import com.veldelin.xiaohua.model.ClientInfo;
import com.veldelin.xiaohua.model.Joke;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
	/**
	 * Bound to the main looper when the class loads, so runnables posted from worker threads run
	 * on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/** A platform's weibo_* name, else its own name; a CustomShare's name. */
	public static String getDisplayName(Context context, Object platformOrCustomShare) {
		// Known platform names get a localized weibo_* label; for any other platform resId stays 0
		// and the platform keeps its own name.
		if (platformOrCustomShare instanceof Platform) {
			String name = ((Platform) platformOrCustomShare).getName();
			int resId = 0;
			if (SinaWeibo.NAME.equals(name)) {
				resId = R.string.weibo_sina;
			} else if (TencentWeibo.NAME.equals(name)) {
				resId = R.string.weibo_txt;
			} else if (QZone.NAME.equals(name)) {
				resId = R.string.weibo_qzone;
			} else if (KaiXin.NAME.equals(name)) {
				resId = R.string.weibo_kaixin;
			} else if (Twitter.NAME.equals(name)) {
				resId = R.string.weibo_twitter;
			}
			return resId == 0 ? name : context.getString(resId);
		}
		// Anything that is not a Platform is cast to CustomShare, so any other type throws
		// ClassCastException.
		return ((CustomShare) platformOrCustomShare).getName();
	}

	/** An e-mail intent; the caller adds subject, text and type. */
	public static Intent createShareIntent(Context context) {
		return new Intent(Intent.ACTION_SEND);
	}

	public static void copyText(Context context, String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}

	/**
	 * Likes the joke, or takes the like back when it is liked: the server is told, joke.likes and
	 * the button follow at once and the liked state is remembered for AppContext.isLiked.
	 */
	public static void toggleLike(Context context, Button button, Joke joke) {
		// The new state is the opposite of what isLiked reports. Writing it under the joke id
		// before anything else lets the next tap read it back and reverse it.
		boolean liked = !AppContext.getInstance().isLiked(context, joke);
		context.getSharedPreferences("liked_jokes", Context.MODE_PRIVATE).edit()
				.putBoolean(String.valueOf(joke.id), liked).commit();
		// likes moves by one either way: 12 becomes 13 on a like and 12 again on the next tap.
		joke.likes += liked ? 1 : -1;
		button.setBackgroundResource(liked ? R.drawable.icon_like : R.drawable.icon_like_info);
		// The server is sent up or unlike in the background; the local changes above neither wait
		// for nor depend on its answer.
		vote(joke.id, liked ? "up" : "unlike");
	}

	/**
	 * Same as toggleLike, so a second call takes the like back.
	 */
	public static void voteUp(Context context, Button button, Joke joke) {
		toggleLike(context, button, joke);
	}

	/** isHate true votes the joke down, false up. */
	public static void hate(Context context, Joke joke, boolean isHate) {
		// false sends the same up vote as a like, without touching the liked state, likes or any
		// button.
		vote(joke.id, isHate ? "down" : "up");
	}

	public static void voteDown(Context context, Button button, Joke joke) {
		// Only the server is told; the button and the local state stay as they are.
		hate(context, joke, true);
	}

	/**
	 * Each vote gets its own thread, and the returned Response is dropped, so the caller never
	 * learns whether the server took it.
	 */
	private static void vote(int jokeId, String vote) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("joke", String.valueOf(jokeId));
		params.put("vote", vote);
		new Thread() {
			public void run() {
				VeldelinConfig.getNetworkLink().post("/vote", params);
			}
		}.start();
	}

	/**
	 * Saves the joke in JokeListTable, or deletes it when it is saved. Saving also shares the joke
	 * when Settings.shareWhileSave is on.
	 */
	public static void toggleFavorite(Context context, Button button, Joke joke) {
		// A JokeDB is opened for each toggle and closed at the end.
		JokeDB db = new JokeDB(context);
		JokeListTable table = new JokeListTable(db.getDatabase());
		// Whether the joke is saved comes from AppContext.isFavorite, not from a query on the
		// table.
		if (AppContext.getInstance().isFavorite(joke.id)) {
			table.delete(joke);
			button.setBackgroundResource(R.drawable.icon_fav_info);
		} else {
			table.insert(joke);
			button.setBackgroundResource(R.drawable.icon_fav);
			if (Settings.shareWhileSave) {
				// Sharing on save sends the summary, not the whole text.
				shareJoke(context, joke, false);
			}
		}
		db.close();
	}

	/** fullText shares the joke's whole text, else its summary. */
	public static void shareJoke(Context context, Joke joke, boolean fullText) {
		// The joke itself goes along as the extra named joke, next to title and text; this
		// compiles only if Joke is Serializable or Parcelable.
		Intent intent = new Intent(context, ShareAllGird.class);
		intent.putExtra("notif_icon", R.drawable.icon);
		intent.putExtra("notif_title", context.getString(R.string.app_name));
		// share_joke_subject is a format string that takes the joke title.
		intent.putExtra("title", String.format(context.getString(R.string.share_joke_subject), joke.title));
		intent.putExtra("text", fullText ? joke.getContent() : joke.getDescription());
		intent.putExtra("joke", joke);
		context.startActivity(intent);
	}

	/**
	 * Posts the comment; cb.onPosted is told on the main thread whether the server took it.
	 */
	public static void postComment(Context context, String content, int jokeId, String platformFlag,
			String idInPlatform, String nickName, final CommentCallback cb) {
		// The map is built once and handed back each time FeedbackSender asks for parameters; the
		// values are sent as given.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("joke", String.valueOf(jokeId));
		params.put("content", content);
		params.put("platform", platformFlag);
		params.put("uid", idInPlatform);
		params.put("nick", nickName);
		FeedbackSender.send(context, new FeedbackSender.Callback() {
			public String getPath() {
				return "/comment";
			}

			public Map<String, String> getParams() {
				return params;
			}

			public void onSent(boolean success) {
				cb.onPosted(success);
			}
		});
	}

	/**
	 * Offers the download when the server's version is above this one's versionCode; otherwise
	 * says it is the latest, when showLatest.
	 */
	public static void checkUpdate(final Context context, final boolean showLatest) {
		// Without a network it returns at once, so no message appears even when showLatest is set.
		if (!VeldelinConfig.isNetworkAvailable(context)) {
			return;
		}
		new Thread() {
			public void run() {
				final ClientInfo client = VeldelinConfig.getNetworkLink().getClientInfo();
				// If the package info cannot be read, the installed version counts as 1, so any
				// server version above 1 offers the download.
				int versionCode = 1;
				try {
					versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// A null ClientInfo from a failed request counts as not newer. Example: server 5
				// and installed 4 shows the dialog; server 4, or no answer, shows the toast only
				// when showLatest is set.
				final boolean newer = client != null && client.version > versionCode;
				// Dialogs and toasts need the UI thread, so the result goes back through the main
				// handler.
				handler.post(new Runnable() {
					public void run() {
						if (newer) {
							showUpdateDialog(context, client);
						} else if (showLatest) {
							Toast.makeText(context, R.string.already_latest, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private static void showUpdateDialog(final Context context, final ClientInfo client) {
		new AlertDialog.Builder(context).setTitle(R.string.update_title).setMessage(R.string.update_content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// apkUrl is opened with ACTION_VIEW, which leaves the download to
						// whichever app handles that URL.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(client.apkUrl)));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public static void highlightView(View view) {
		// Fades from 30% to full opacity in 500 ms; no fill-after is set, so the view ends with
		// its normal look.
		Animation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	public static void animateRefresh(View view) {
		// One full turn in 500 ms about the view's own centre, at 0.5 of its width and 0.5 of its
		// height.
		Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}
}
