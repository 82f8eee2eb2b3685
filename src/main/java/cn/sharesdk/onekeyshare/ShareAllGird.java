/*
 * Shows a panel of share targets that slides up from the bottom and sends the shared content to
 * whichever target the user taps. onCreate builds the target list from the ShareSDK platforms plus
 * matching email, Gmail and MMS apps, hands it to ShareGridAdapter and plays the show animation. A
 * tap makes this activity the platform's action listener and builds per-platform ShareParams from
 * the launching Intent's extras and its parcelled Joke. It then posts a sharing notification,
 * starts the share and closes. Platform results are posted to mHandler as MSG_ACTION_CALLBACK
 * messages with an outcome code in arg1, and ShareHandler turns each code into a notification or
 * toast; the static shareSilently overloads share the same way without the panel.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareAllGird extends Activity implements OnClickListener,
		OnItemClickListener, PlatformActionListener {
	/**
	 * Log tag, also used by ShareHandler when a callback message carries no Platform.
	 */
	protected static final String TAG = "ShareAllGird";
	/** handle the message type */
	private static final int MSG_TOAST = 1;
	/** The message of a platform action; ShareHandler switches on it. */
	static final int MSG_ACTION_CALLBACK = 2;
	/**
	 * Sent as arg1 for a cancel; ShareHandler's cancel case. The other arg1 values (1, 2, 4, 5)
	 * are written as literals in the callbacks below.
	 */
	static final int MSG_CANCEL_NOTIFY = 3;
	/**
	 * Targets in grid order: ShareSDK platforms first, then the app-based entries. onItemClick
	 * indexes this list by the clicked position, so it must be the same list the adapter was
	 * given.
	 */
	private List weiboList;
	/**
	 * Adapter over weiboList; it draws one icon and label per target.
	 */
	private ShareGridAdapter mAdapter;
	/**
	 * Built along with the activity, so its messages run on the thread that created the activity;
	 * the platform callbacks only post to it.
	 */
	Handler mHandler = new ShareHandler(this);
	/** animation for dialog show */
	private Animation animShow;
	/** animation for dialog hide */
	private Animation animHide;
	/** Content view */
	private View mContentView;
	/**
	 * Container of the grid whose height layoutGrid caps; it stays null until initContentView
	 * finds it.
	 */
	private View mLayoutGrid;
	private GridView mGridView;
	private Button btnCancel;
	/**
	 * Preferred panel height in dp; layoutGrid converts it to pixels before comparing it with the
	 * screen height.
	 */
	private static final int DESIRE_HEIGHT = 450;

	/**
	 * Both animations move vertically by the view's own height over 300 ms: show starts one full
	 * height below the resting place and rises to it, hide starts at the resting place and drops
	 * one height.
	 */
	private void initAnim() {
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);

		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(300);
	}

	private void initContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mContentView = inflater.inflate(R.layout.share_gridview, null);
		mGridView = (GridView) mContentView.findViewById(R.id.weibo_grid);
		btnCancel = (Button) mContentView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		mLayoutGrid = mContentView.findViewById(R.id.layout_grid);
		// Must come after mLayoutGrid is looked up, because layoutGrid does nothing while that
		// field is null.
		layoutGrid();
	}

	/**
	 * Uses the preferred height unless the screen is shorter than it, in which case it uses the
	 * screen height minus 80 px. For example, if the preferred height converts to 675 px on a 600
	 * px screen, the panel gets 520 px; on a 1280 px screen it gets 675 px.
	 */
	private void layoutGrid() {
		if (mLayoutGrid != null) {
			// The cast requires layout_grid's parent in share_gridview to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutGrid.getLayoutParams();
			int desiredHeight = CommonUtils.dipToPx(this, DESIRE_HEIGHT);
			int screenHeight = CommonUtils.getScreenHeight(this);
			layoutParams.height = screenHeight < desiredHeight ? (screenHeight - 80) : desiredHeight;
			mLayoutGrid.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Shares to one target without the grid. A Platform gets a listener that reports cancel,
	 * completion and failure as 2-second notifications. Targets named ShortMessage, Email or Gmail
	 * go straight to their own send methods. Any other object, or a name with no branch below,
	 * leaves sp null, so nothing is shared. A null intent returns before anything happens.
	 */
	public static void shareSilently(final Context context, Intent intent,
			Object platOrDialog, boolean showNotification) {
		if (intent == null) {
			return;
		}
		// Created on the calling thread, so that thread needs a Looper; it is used only to
		// schedule the delayed notification clears.
		final Handler handler = new Handler();

		if (showNotification) {
			int icon = intent.getIntExtra("notif_icon", 0);
			String title = intent.getStringExtra("notif_title");
			String text = context.getString(R.string.sharing);
			// A 5-second sharing notice. showNotification clears all notifications first, so a
			// later result notice replaces it.
			showNotification(context, icon, title, handler, 5 * 1000, text);
		}

		// isPlatAction decides both whether the notifying listener is installed and whether share
		// is called at the end.
		boolean isPlatAction = platOrDialog instanceof Platform;
		if (isPlatAction) {
			final Platform plat = (Platform) platOrDialog;
			// Replaces any listener already set on the platform. Results go straight to
			// notifications here, not through ShareHandler.
			plat.setPlatformActionListener(new PlatformActionListener() {
				private final int icon = intent.getIntExtra("notif_icon", 0);
				private final String notifyTitle = intent
						.getStringExtra("notif_title");

				public void onCancel(Platform platform, int action) {
					showNotification(
							context,
							icon,
							notifyTitle,
							handler,
							2 * 1000,
							String.format(
									context.getString(R.string.share_canceled),
									CommonUtils.getDisplayName(context,
											plat)));
				}

				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					showNotification(
							context,
							icon,
							notifyTitle,
							handler,
							2 * 1000,
							String.format(
									context.getString(R.string.share_completed),
									CommonUtils.getDisplayName(context,
											plat)));
				}

				public void onError(Platform platform, int action, Throwable t) {
					showNotification(
							context,
							icon,
							notifyTitle,
							handler,
							2 * 1000,
							String.format(
									context.getString(R.string.share_failed),
									CommonUtils.getDisplayName(context,
											plat)));
				}
			});
		}

		String address = intent.getStringExtra("address");
		String title = intent.getStringExtra("title");
		String titleUrl = intent.getStringExtra("titleUrl");
		String text = intent.getStringExtra("text");
		String imagePath = intent.getStringExtra("imagePath");
		String imageUrl = intent.getStringExtra("imageUrl");
		String url = intent.getStringExtra("url");
		String comment = intent.getStringExtra("comment");
		String userTitle = intent.getStringExtra("usercomment");
		String site = intent.getStringExtra("site");
		String siteUrl = intent.getStringExtra("siteUrl");

		// The Email, Gmail, Wechat, WechatMoments and QZone branches all read this Joke, so for
		// those targets the intent must carry a joke extra.
		Joke j = intent.getParcelableExtra("joke");

		String platformName = "";
		if (isPlatAction) {
			platformName = ((Platform) platOrDialog).getName();
		} else {
			if (platOrDialog instanceof CustomShare) {
				CustomShare cs = (CustomShare) platOrDialog;

				platformName = cs.getName();
			}
		}

		// The names are matched before any ShareParams are built. Each cast assumes that the
		// object carrying the name is an instance of the matching class.
		if ("ShortMessage".equals(platformName)) {
			((MMSShare) platOrDialog).sendMMS(text, imagePath);
		} else if ("Email".equals(platformName)) {
			((EmailShare) platOrDialog).sendEmail(title, j.getContent(), imagePath);
		} 
		else if("Gmail".equals(platformName)) {
			((GmailShare) platOrDialog).sendEmail(title, j.getContent(), imagePath);
		} 
		else {
			Platform.ShareParams sp = null;
			// shareType starts at 1 and becomes 4 when the joke is an image or imagePath names an
			// existing file. For example, a text joke whose imagePath points at a deleted file
			// keeps type 1 but still carries the path.
			if (Wechat.NAME.equals(platformName)) {
				Wechat.ShareParams wechatParams = new Wechat.ShareParams();
				wechatParams.title = title;
				wechatParams.text = j.getText();
				wechatParams.shareType = 1;
				if (imagePath != null ) {
					wechatParams.imagePath = imagePath;
				} 
				if (j.isImage() || (imagePath != null && new File(imagePath).exists()) ) {
					wechatParams.shareType = 4;
				}
				
				wechatParams.url = titleUrl;
				// Without a valid client the method returns before share, so the only notice the
				// user sees is the 5-second sharing notice, if one was posted.
				if(!((Platform) platOrDialog).isClientValid()) {
					Log.e("Test", "wechat not valid");
					return;
				}
				sp = wechatParams;
				
			} else if (WechatMoments.NAME.equals(platformName)) {
				WechatMoments.ShareParams momentsParams = new WechatMoments.ShareParams();
				momentsParams.title = title;
				momentsParams.text = j.getText();
				momentsParams.shareType = 1;
				if (imagePath != null ) {
					momentsParams.imagePath = imagePath;
				}
				if (j.isImage() || (imagePath != null && new File(imagePath).exists()) ) {
					momentsParams.shareType = 4;
				}
				
				momentsParams.url = titleUrl;
				if(!((Platform) platOrDialog).isClientValid()) {
					Log.e("Test", "wechat not valid");
					return;
				}
				sp = momentsParams;
				
			} else if (QQ.NAME.equals(platformName)) {
				QQ.ShareParams qqParams = new QQ.ShareParams();
				qqParams.title = title;
				qqParams.text = text;
				qqParams.titleUrl = titleUrl;
				if(!((Platform) platOrDialog).isClientValid()) {
					Log.e("Test", "QQ not valid");
					return;
				}
				sp = qqParams;
				
			} else if (QZone.NAME.equals(platformName)) {
				QZone.ShareParams qzoneParams = new QZone.ShareParams();
				// A usercomment extra, when present, replaces the title for QZone.
				if(userTitle != null)
					qzoneParams.title = userTitle;
				else
					qzoneParams.title = title;
				qzoneParams.text = j.getText();
				qzoneParams.titleUrl = titleUrl;
				// QZone is given a fixed image URL; the intent's imagePath and imageUrl are not
				// used for it.
				qzoneParams.imageUrl = "http://share.example/images/client_logo.png";
				sp = qzoneParams;
			} else if (SinaWeibo.NAME.equals(platformName)) {
				SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
				sp = sinaParams;
				sinaParams.text = text;
				sinaParams.imagePath = imagePath;
			} else if (TencentWeibo.NAME.equals(platformName)) {
				TencentWeibo.ShareParams tencentParams = new TencentWeibo.ShareParams();
				sp = tencentParams;
				tencentParams.text = text;
				tencentParams.imagePath = imagePath;
			} else if (Twitter.NAME.equals(platformName)) {
				Twitter.ShareParams twitterParams = new Twitter.ShareParams();
				sp = twitterParams;
				twitterParams.text = text;
				twitterParams.imagePath = imagePath;
			} else if (KaiXin.NAME.equals(platformName)) {
				KaiXin.ShareParams kaixinParams = new KaiXin.ShareParams();
				sp = kaixinParams;
				kaixinParams.text = text;
			}
			// Only Platform targets reach share. An exception thrown by share is printed and not
			// rethrown.
			if (sp != null && isPlatAction) {
				try {
					Platform plat = (Platform) platOrDialog;
					plat.share(sp);	
				}catch (Exception e) {
			        e.printStackTrace();	     
			    }
			}
		}

	}

	/**
	 * Posts a single 5-second sharing notice and then shares to each platform in array order with
	 * per-call notices turned off. Each platform still gets its own result listener, and every
	 * platform reads the same intent extras.
	 */
	public static void shareSilently(Context context, Intent intent,
			Platform[] plats) {
		if (intent == null) {
			return;
		}
		Handler handler = new Handler();

		int icon = intent.getIntExtra("notif_icon", 0);
		String title = intent.getStringExtra("notif_title");
		String text = context.getString(R.string.sharing);
		showNotification(context, icon, title, handler, 5 * 1000, text);

		for (Platform plat : plats) {
			shareSilently(context, intent, plat, false);
		}
	}

	/**
	 * Instance counterpart of the static overload that reads extras from getIntent(). It skips the
	 * isClientValid checks and keeps the listener that onItemClick set, so results reach the user
	 * through onCancel, onComplete, onError and ShareHandler. Unlike the static version, QZone
	 * always uses the title extra here.
	 */
	private void shareSilently(Object obj) {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		String address = intent.getStringExtra("address");
		String title = intent.getStringExtra("title");
		String titleUrl = intent.getStringExtra("titleUrl");
		String text = intent.getStringExtra("text");
		String imagePath = intent.getStringExtra("imagePath");
		String imageUrl = intent.getStringExtra("imageUrl");
		String url = intent.getStringExtra("url");
		String comment = intent.getStringExtra("comment");
		String site = intent.getStringExtra("site");
		String siteUrl = intent.getStringExtra("siteUrl");

		int id = intent.getIntExtra("image_id", 0);

		Joke j = intent.getParcelableExtra("joke");

		String platformName = "";
		if (obj instanceof Platform) {
			platformName = ((Platform) obj).getName();
		} else {
			if (obj instanceof CustomShare) {
				CustomShare cs = (CustomShare) obj;
				platformName = cs.getName();
			}
		}

		if ("ShortMessage".equals(platformName)) {
			((MMSShare) obj).sendMMS(text, imagePath);
		} else if ("Email".equals(platformName)) {
			((EmailShare) obj).sendEmail(title, j.getContent(), imagePath);
		} 
		else if ("Gmail".equals(platformName)) {
			((GmailShare) obj).sendEmail(title, j.getContent(), imagePath);
		} 
		else {
			Platform.ShareParams sp = null;
			if (Wechat.NAME.equals(platformName)) {
				Wechat.ShareParams wechatParams = new Wechat.ShareParams();
				wechatParams.title = title;
				wechatParams.text = j.getText();
				wechatParams.imagePath = imagePath;
				wechatParams.shareType = 1;
				if (j.isImage() || (imagePath != null && new File(imagePath).exists()) ) {
					wechatParams.shareType = 4;
				}
				wechatParams.url = titleUrl;
				sp = wechatParams;
			} else if (WechatMoments.NAME.equals(platformName)) {
				WechatMoments.ShareParams momentsParams = new WechatMoments.ShareParams();
				momentsParams.title = title;
				momentsParams.text = j.getText();
				momentsParams.imagePath = imagePath;
				momentsParams.shareType = 1;
				if (j.isImage() || (imagePath != null && new File(imagePath).exists()) ) {
					momentsParams.shareType = 4;
				}
				momentsParams.url = titleUrl;
				sp = momentsParams;
			} else if (QQ.NAME.equals(platformName)) {
				QQ.ShareParams qqParams = new QQ.ShareParams();
				qqParams.title = title;
				qqParams.text = text;
				qqParams.titleUrl = titleUrl;
				sp = qqParams;
			} else if (QZone.NAME.equals(platformName)) {
				QZone.ShareParams qzoneParams = new QZone.ShareParams();
				qzoneParams.title = title;
				qzoneParams.text = j.getText();
				qzoneParams.titleUrl = titleUrl;
				qzoneParams.imageUrl = "http://share.example/images/client_logo.png";
				sp = qzoneParams;
			} else if (SinaWeibo.NAME.equals(platformName)) {
				SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
				sinaParams.text = text;
				sinaParams.imagePath = imagePath;
				sp = sinaParams;
			} else if (TencentWeibo.NAME.equals(platformName)) {
				TencentWeibo.ShareParams tencentParams = new TencentWeibo.ShareParams();
				tencentParams.text = text;
				tencentParams.imagePath = imagePath;
				sp = tencentParams;
			} else if (Twitter.NAME.equals(platformName)) {
				Twitter.ShareParams twitterParams = new Twitter.ShareParams();
				twitterParams.text = text;
				twitterParams.imagePath = imagePath;
				sp = twitterParams;
			} else if (KaiXin.NAME.equals(platformName)) {
				KaiXin.ShareParams kaixinParams = new KaiXin.ShareParams();
				kaixinParams.text = text;
				sp = kaixinParams;
			}
			// Posted whenever the ShareParams branch is reached, even if no params matched, and
			// always just before share. The 5-second clear is scheduled on mHandler.
			int icon = intent.getIntExtra("notif_icon", 0);
			String notifyTitle = intent.getStringExtra("notif_title");
			String tips = getString(R.string.sharing);
			showNotification(this.getApplicationContext(),
					icon, notifyTitle, mHandler, 5 * 1000, tips);

			if (sp != null && (obj instanceof Platform)) {
				Platform plat = (Platform) obj;
				plat.share(sp);
			}
		}

	}

	/** show notification */
	final void showNotification(long cancelTime, String text) {
		// The icon and title come from the launching intent's notif_icon and notif_title extras;
		// if there is no intent, nothing is shown.
		Intent shareIntent = getIntent();
		if (shareIntent != null) {
			int icon = shareIntent.getIntExtra("notif_icon", 0);
			String title = shareIntent.getStringExtra("notif_title");
			showNotification(this.getApplicationContext(), icon, title,
					mHandler, cancelTime, text);
		}
	}

	/**
	 * show notification
	 * 
	 * @param cancelTime
	 *            when to cancel
	 * @param text
	 *            the notification text
	 */
	static void showNotification(Context context, int icon, String title,
			Handler handler, long cancelTime, String text) {
		// Only one notice is kept at a time. All notifications are cleared, a new one is posted
		// with id 1, and when cancelTime is positive the handler clears all of them again after
		// that many ms. Pending clears from earlier calls still run: after a 5000 ms sharing
		// notice at 0 s, a 2000 ms result posted at 4 s is removed at 5 s.
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);

			// clear all of the notification
			nm.cancelAll();

			final long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, text, when);
			notification.setLatestEventInfo(context, title, text,
					PendingIntent.getActivity(context, 0, new Intent(), 0));
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// send the notification
			final int id = 1;
			nm.notify(id, notification);

			if (cancelTime > 0){
				// Post a message to cancel the notification
				handler.postDelayed(new Runnable() {
					public void run() {
						if (nm != null) {
							nm.cancelAll();
						}
					}
				}, cancelTime);
			}
		} catch(Exception e) {
			// Any exception is printed and swallowed, so callers never see a failure from here.
			e.printStackTrace();
		}
	}

	/**
	 * Plays animHide and calls the real finish only when the animation ends; onItemClick calls
	 * super.finish() directly to skip it. Requires onCreate to have run, because animHide and
	 * mContentView are set there.
	 */
	public void finish() {
		// dismiss the dialog
		Animation anim = animHide;
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				ShareAllGird.super.finish();
			}
		});

		mContentView.clearAnimation();
		mContentView.startAnimation(anim);
	}

	protected List getCustomizedWeiboList() {
		Platform[] platforms = ShareSDK.getPlatformList(this);
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/*");
		// The capacity leaves room for two extra entries; the ArrayList grows if all three apps
		// match.
		List targets = new ArrayList(platforms.length + 2);
		for (Platform platform : platforms) {
			targets.add(platform);
		}
		PackageManager manager = getPackageManager();
		List<ResolveInfo> apps = manager.queryIntentActivities(it, 0);
		if (apps.size() > 0) {
			for (ResolveInfo ri : apps) {
				if (ri.activityInfo.packageName
						.equalsIgnoreCase("com.android.email")) {
					EmailShare em = new EmailShare(this, ri);
					if (!targets.contains(em))
						targets.add(em);
				} 
				else if (ri.activityInfo.packageName.equalsIgnoreCase("com.google.android.gm")) {
					GmailShare gm = new GmailShare(this, ri);
					if (!targets.contains(gm))
						targets.add(gm);
				}
				else if (ri.activityInfo.packageName
						.equalsIgnoreCase("com.android.mms")) {
					MMSShare sm = new MMSShare(this, ri);
					if (!targets.contains(sm))
						targets.add(sm);
				}
			}
		}
		return targets;
	}

	/**
	 * The callbacks do no UI work. Each puts its outcome code in arg1, the action in arg2 and the
	 * platform in obj, then posts to mHandler so ShareHandler can show the result.
	 */
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	public void onClick(View v) {
		if(v.equals(btnCancel)) {
			finish();
		}
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		// Code 1 selects the completed notice in ShareHandler.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
	}

	/**
	 * Re-applies the height cap because the screen height changes with orientation. This is called
	 * instead of a restart only for changes the manifest declares as handled.
	 */
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		layoutGrid();
	}

	/**
	 * Order matters: the content view and the animations must exist before setContentView and the
	 * show animation, and weiboList must be filled before a click can reach onItemClick.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContentView();
		initAnim();
		setContentView(mContentView);

		weiboList = getCustomizedWeiboList();
		mAdapter = new ShareGridAdapter(this, weiboList);
		mGridView.setAdapter( mAdapter );
		mGridView.setOnItemClickListener(this);

		mContentView.clearAnimation();
		mContentView.startAnimation(animShow);
		ShareSDK.logDemoEvent(1, null);
	}


	/**
	 * arg1 starts at 2, the failed notice, and is narrowed by the exception's simple class name.
	 * The three Wechat client or support exceptions give 4 and a missing QQ client gives 5, and
	 * ShareHandler shows both as toasts instead of notifications.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		String exName = t.getClass().getSimpleName();
		if ("WechatClientNotExistException".equals(exName)
				|| "WechatTimelineNotSupportedException".equals(exName)
				|| "WechatFavoriteNotSupportedException".equals(exName)) {
			msg.arg1 = 4;
		} else if ("QQClientNotExistException".equals(exName)) {
			msg.arg1 = 5;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Only Platform items get this activity as listener; the other entries send through their own
	 * classes. The share starts before super.finish(), which closes at once without the hide
	 * animation.
	 */
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Object itemAtPosition = weiboList.get(position);
		try {
			if ( itemAtPosition instanceof Platform) {
				Platform plat = (Platform) itemAtPosition;
				plat.setPlatformActionListener(this);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareSilently(itemAtPosition);
		super.finish();
	}
}
