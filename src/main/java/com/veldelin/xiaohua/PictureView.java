/*
 * Downloads one image whose URL arrives in the "imageUrl" intent extra and displays it in a
 * WebView. From there it can be saved to external storage or shared. Control runs initialize →
 * SHOW message → loadImage worker thread → HIDE message back on the main thread. The worker sets
 * mImageFile, which the HIDE handler, saveImage and shareImage then read. A temp copy made for
 * display lives in SHARE_PATH, and onDestroy empties that directory.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.veldelin.xiaohua.net.ImageHelper;
import com.veldelin.xiaohua.util.FileIO;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class PictureView extends Activity {

	private static final String TAG = "PictureView";
	private WebView mWebView;
	private Button buttonSave;
	private CustomToast mProgressDialog;
	private Button buttonShare;

	/**
	 * Written by the download thread and read on the main thread only after the HIDE message
	 * arrives. It stays null on any failure.
	 */
	public File mImageFile = null;

	public String mImageName;
	private String mImageUrl = null;
	static String ROOT;

	public static String STORE_PATH;
	public static String CACHE_PATH;
	private static String SHARE_PATH;

	static {
		if (checkSDCard()) {
			ROOT = Environment.getExternalStorageDirectory().toString();
		} else {
			ROOT = "/sdcard";
		}
		STORE_PATH = ROOT + "/laifudao/images/";
		CACHE_PATH = ROOT + "/laifudao/cache/";
		SHARE_PATH = ROOT + "/laifudao/temp/";
	}
	public static final int SHOW_PROGRESSDIALOG = 11101;
	public static final int HIDE_PROGRESSDIALOG = 11102;
	public static final int NETWORK_ERROR = 11105;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESSDIALOG:
				// The progress toast is created lazily and set to null after each dismiss, so a
				// later SHOW builds a fresh one.
				if (mProgressDialog == null)
					mProgressDialog = new CustomToast(PictureView.this);
				mProgressDialog.setMessage(getString(R.string.loading_data));
				mProgressDialog.show();
				loadImage();
				break;
			case HIDE_PROGRESSDIALOG:
				if (mImageFile != null) {
					// 复制文件到分享目录
					final String shareLoc = SHARE_PATH + mImageName;
					File target = new File(shareLoc);
					if (target.getParentFile() != null)
						target.getParentFile().mkdirs();
					if (FileIO.copyFile(mImageFile.getAbsolutePath(),
							target.getAbsolutePath())) {
						String strUri = Uri.fromFile(target).toString();
						Log.d(TAG, "Load file : " + strUri);
						// Apostrophes are encoded as %27 so the file URI cannot close the
						// single-quoted src attribute early.
						String html = "<body><table cellpadding='0' cellspacing='0' border='0' width='100%' height = '100%'> <tr>  <td align='center'> <img src='"
								+ strUri.replace("'", "%27") + "' /> </td> </tr> </table></body>";
						// 加载
						mWebView.loadDataWithBaseURL("", html, "text/html",
								"UTF-8", "");
					}
				} else {
					// A null file covers a missing URL, a malformed URL or any exception thrown
					// during the download.
					Toast.makeText(PictureView.this,
							getString(R.string.error_load_image_fail),
							Toast.LENGTH_SHORT).show();
				}

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

				break;
			case NETWORK_ERROR:
				// The network check in loadImage sends this before any thread starts, so no HIDE
				// message follows it.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Toast.makeText(PictureView.this,
						getString(R.string.network_error), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	private void loadImage() {
		if (!VeldelinConfig.isNetworkAvailable(PictureView.this)) {
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				// HIDE is sent even when the URL is null or the download throws. The dialog is
				// therefore dismissed and the failure toast shown.
				if (mImageUrl != null) {
					URL url;
					try {
						url = new URL(mImageUrl);
						mImageFile = ImageHelper.generateImageFile(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
			};
		}.start();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.pictureview);
		initialize();

		buttonSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImage();
			}
		});

		buttonShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareImage();
			}
		});
	}

	/**
	 * Returns true only after a successful copy. For example, a URL ending in "/a/b.jpg" is stored
	 * at STORE_PATH + "b.jpg".
	 */
	protected boolean saveImage() {
		if (mImageFile == null) {
			return false;
		} else {
			if (checkSDCard()) {
				String store_location = STORE_PATH + mImageName;
				File target = new File(store_location);
				File target_dir = target.getParentFile();
				if (target_dir != null && !target_dir.exists())
					target_dir.mkdirs();
				if (FileIO.copyFile(mImageFile.getAbsolutePath(),
						target.getAbsolutePath())) {
					Uri uri = Uri.fromFile(target);
					Log.d(TAG,
							"Scan file:"
									+ uri.toString()
									+ ", SD path="
									+ Environment
											.getExternalStorageDirectory());
					// The media-scanner broadcast makes the saved copy visible to gallery apps.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					Toast.makeText(
							this,
							getString(R.string.image_save_success) + ", "
									+ store_location, Toast.LENGTH_LONG)
							.show();
					return true;
				} else {
					Toast.makeText(
							this,
							getString(R.string.image_save_failed) + ", "
									+ store_location, Toast.LENGTH_LONG).show();
					return false;
				}
			} else {
				Toast.makeText(this,
						getString(R.string.insert_sd_card), Toast.LENGTH_LONG)
						.show();
				return false;
			}
		}
	}

	/**
	 * Shares the downloaded file itself, not the temp copy shown in the WebView.
	 */
	protected void shareImage() {
		if (mImageFile == null) {
			Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
		} else {
			final Uri u = Uri.fromFile(mImageFile);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.putExtra(Intent.EXTRA_STREAM, u);
			i.setType("image/*");
			startActivity(Intent.createChooser(i,
					getString(R.string.share_image)));
		}
	}

	// 程序从前台退到后台，或者隐藏
	protected void onPause() {
		super.onPause();

		// A download still in flight may send HIDE later. That handler checks for a null dialog
		// before dismissing it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only MEDIA_MOUNTED counts as available, so a read-only card also returns false.
	 */
	private static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	private void initialize() {
		mWebView = (WebView) findViewById(R.id.webView_image);
		// Starts the page at 70 percent zoom.
		mWebView.setInitialScale(70);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonShare = (Button) findViewById(R.id.buttonBack);

		mImageUrl = getIntent().getStringExtra("imageUrl");

		Log.d(TAG, "Got url in intent:" + mImageUrl);
		// Without a URL, no image name is derived; the download then shows the failure toast.
		int index = mImageUrl == null ? -1 : mImageUrl.lastIndexOf('/');
		if (index != -1)
			mImageName = mImageUrl.substring(index + 1);
		else
			mImageName = mImageUrl;
		// 异步加载
		mHandler.sendEmptyMessage(SHOW_PROGRESSDIALOG);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "+ onDestroy()");
		super.onDestroy();
		// 清除分享目录文件
		cleanTempFiles();
		Log.d(TAG, "- onDestory()");
	}

	/**
	 * Deletes only the entries listed directly in the temp folder. A missing folder makes
	 * listFiles return null, and the method returns.
	 */
	private void cleanTempFiles() {
		File shareDir = new File(SHARE_PATH);
		File[] files = shareDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
