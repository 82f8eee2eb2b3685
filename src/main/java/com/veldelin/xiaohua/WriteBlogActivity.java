/*
 * Composes a post of at most 140 characters, optionally with an image shared in through
 * ACTION_SEND, and publishes it to whichever networks the two check boxes select, through
 * QQLoginHelper and SinaLoginHelper. The send button runs checkContent. Each checked service then
 * either starts its login or starts a worker thread that sends text or image and passes a state
 * code to showResult. showResult posts a toast, unchecks the box that succeeded, and finishes the
 * activity once both boxes are clear. A shared image is resolved to a file path and decoded at a
 * reduced sample size into the thumbnail on the image button.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.weibo.qq.QQLoginHelper;
import com.veldelin.xiaohua.weibo.sina.SinaLoginHelper;

import java.io.File;
import java.io.IOException;

public class WriteBlogActivity extends Activity {
	
	/**
	 * Result codes come from the send helpers or from the local size check, and showResult maps
	 * them to message strings. Any value not listed falls to the generic error message.
	 */
	public static final int STATE_IMAGE_TOO_LARGE = 1000;  //怎么说呢，图片尺寸过大
	public static final int STATE_SUCCESS = 1001; //微博发送成功
	public static final int STATE_CONTENT_NULL = 1002; //微博内容为空
	public static final int STATE_UNKNOWN = 1003;//未知错误
	public static final int STATE_IMAGE_NULL = 1004; // 读取图片数据为空
	public static final int STATE_PARAM_ERROR = 1005; //参数错
	public static final int STATE_REPEAT = 40025; //微博重复
	protected static final String TAG = "WriteBlog";
	private static final String EXTRA_JOKE_ID = "joke_id";
	/**
	 * The same limit turns the counter red in updateWordCount and rejects the text in
	 * checkContent.
	 */
	private static final int WORD_LIMIT = 140;
	/**
	 * Mb sets the 5 MB upload cap in the send threads, and Kb sets the size bands in
	 * smartDecodeImageThumbnail.
	 */
	private static final long Mb = 1024 * 1024;// bytes of 1M
	private static final long Kb = 1024; // bytes of 1K
	private Button mSendBtn;
	private ImageButton mEditImageBtn;
	private EditText mEditContent;
	private TextView mWordCountText;
    private String mImageFilePath;
	/**
	 * Each worker thread raises this under lock, and the runnable that showResult posts lowers it
	 * on the main thread.
	 */
	protected int mSendingCount;
	private static final int MSG_SHOW_PROGRESSDIALOG = 100;
	private static final int MSG_HIDE_PROGRESSDIALOG = 101;
	/**
	 * Set together with mImageFilePath from the shared intent and cleared together in deleteImage.
	 */
	private Uri mImageUri;
	private static final String TEMP_FILE_NAME = "weibo.jpg";
	/**
	 * The thumbnail now on the image button. This activity owns it and recycles it when it is
	 * replaced or removed, after a full success, and in onDestroy.
	 */
	private Bitmap mBitmap;
	private CheckBox mCheckSina;

	private CheckBox mCheckQQ;
	private boolean mIsSending = false;

	/** 当微博被发送中且未被发送完毕时，需通过该锁控制 */
	byte[] lock = new byte[0];
	private CustomToast mProgressDialog;

	/**
	 * showResult posts the uncheck runnable before the worker sends MSG_HIDE_PROGRESSDIALOG, so
	 * the box is already clear when the hide runs. A failed send leaves its box checked, so the
	 * progress toast stays up until onPause.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESSDIALOG:
				if (mProgressDialog == null)
					mProgressDialog = new CustomToast(WriteBlogActivity.this);
				mProgressDialog.setMessage(getString(R.string.msg_blod_is_sending));
				mProgressDialog.show();
				break;

			case MSG_HIDE_PROGRESSDIALOG:
				if ((mProgressDialog != null) && !mCheckSina.isChecked() && !mCheckQQ.isChecked()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			default:
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_blog_main);
		findViews();
		setListeners();
		checkLaunchIntent();
	}

	private void checkLaunchIntent(){
		checkSendAction();
	}
	
	/**
	 * Only an ACTION_SEND launch, matched without regard to case, fills the form, and only that
	 * case returns true. A share without EXTRA_STREAM hides the image button with GONE, so it
	 * takes no space. deleteImage uses INVISIBLE instead, which keeps the space.
	 */
	private boolean checkSendAction(){
		Intent intent = getIntent();
		String action = intent.getAction();
		boolean result= false;
        if(action!=null&&action.equalsIgnoreCase(Intent.ACTION_SEND)) {    
        	Log.d(TAG,"Got send action!");
	     String content = intent.getStringExtra(Intent.EXTRA_TEXT); 
		if (content != null) {
			mEditContent.setText(content);
		}
		Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if(imageUri != null){
			mImageUri = imageUri;
            mImageFilePath = getAbsPath(mImageUri);
            // An image path that resolves into this app's data directory is dropped. The decode
            // then gets null, and replaceImageBitmap clears the image, its path and its URI, so
            // only the text is kept.
            if (mImageFilePath != null && isInsideAppData(mImageFilePath)) {
                mImageFilePath = null;
            }
            // makeSure is true, so an out-of-memory decode is tried once more at a coarser sample
            // size. A null path returns null, and the call below then clears the image.
            Bitmap thumbnail = smartDecodeImageThumbnail(mImageFilePath,true);
    		replaceImageBitmap(thumbnail);
		}else{
			mEditImageBtn.setVisibility(View.GONE);
		}
		result = true;
    }
		return result;
	}

	/**
	 * Both paths are made canonical, which resolves ".." segments and links, so the check sees the
	 * real location. Adding the separator stops a sibling from matching: with base "/d/app",
	 * "/d/app/x" matches but "/d/appx" does not. If a path cannot be made canonical, it is treated
	 * as inside and the image is dropped.
	 */
	private boolean isInsideAppData(String path) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Passing the bitmap already held does not recycle it. A new bitmap recycles the old one only
	 * after the button shows the new one, so the button never draws a recycled bitmap.
	 */
	private void replaceImageBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			deleteImage();
		} else {
			mEditImageBtn.setImageBitmap(bitmap);
			mEditImageBtn.setVisibility(View.VISIBLE);

			if (mBitmap == null) {
				mBitmap = bitmap;
			} else if (bitmap != mBitmap) {
				mBitmap.recycle();
				mBitmap = bitmap;
			}
		}
	}

	
	/**
	 * Clearing mImageFilePath makes the send threads post text only. It also means the back key no
	 * longer asks for confirmation when the text is empty.
	 */
	private void deleteImage() {
		mEditImageBtn.setImageBitmap(null);
		mEditImageBtn.setVisibility(View.INVISIBLE);
		mImageFilePath = null;
        mImageUri = null;
        
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles without clearing the field, since the activity is being torn down.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	/* 有输入内容或图片时会拦截返回键
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;

		// Only the down event of BACK is consumed, and only while there is text or an image. All
		// other events go to the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按键响应
			int keyCode = event.getKeyCode();

			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:// 返回键

				if (mEditContent.getText().toString().length() > 0 || mImageFilePath != null) {// 如果输入框有内容或图片存在，提示一下
					createExitDialog();
					result = true;
				}
				break;

			default:
				break;
			}
		}

		if (!result) {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * Cancel only closes the dialog. OK finishes the activity and discards the draft without
	 * sending.
	 */
	private void createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(WriteBlogActivity.this);
		builder.setTitle(getResources().getString(R.string.alert_giveup_blog))
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// do nothing
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		builder.show();
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_btn:
				if (!mCheckSina.isChecked() && !mCheckQQ.isChecked()) {
					Toast.makeText(WriteBlogActivity.this, getString(R.string.select_blog_first),
							Toast.LENGTH_SHORT).show();
					break;
				}
				String content = checkContent();

				if (content != null) {

					// QQ is handled first. When it is not yet verified, the break below leaves the
					// whole switch, so a checked Sina box is not sent on this tap either.
					if (mCheckQQ.isChecked()) {
						QQLoginHelper weiboHelper = new QQLoginHelper(WriteBlogActivity.this);
						if (!QQLoginHelper.isVerified) { // 尚未授权腾讯微博，先走登录流程

							// Either toast follows the login attempt. No post is sent on this tap,
							// so the user must press send again.
							if (weiboHelper.login()) {
								Toast.makeText(WriteBlogActivity.this,
										getString(R.string.qq_blog_not_login), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WriteBlogActivity.this,
										getString(R.string.blog_error), Toast.LENGTH_SHORT).show();
							}
							break;
						} else { // 进入发布腾讯微博环节
							sendBlogToQQ(content);
						}
					}

					if (mCheckSina.isChecked()) {
						SinaLoginHelper helper = new SinaLoginHelper(WriteBlogActivity.this);
						// As with QQ, the Sina login path sends nothing; the post goes out on a
						// later tap once verifyWeiboInstance passes.
						if (!helper.verifyWeiboInstance()) {
							// 尚未授权新浪微博，提示并登录
							Toast.makeText(
									WriteBlogActivity.this,
									getString(R.string.sina_blog_not_login),
									Toast.LENGTH_SHORT).show();
							helper.login();
						} else { // 进入发布新浪微博环节
							sendBlogToSina(content);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void setListeners() {
		mSendBtn.setOnClickListener(mOnClickListener);
		mEditContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mEditContent.invalidate();
				mEditContent.requestLayout();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateWordCount(s.length());
			}
		});

	}
	
	/**
	 * The count is the raw length, for example 150 characters shows "150/140" in red. Typing is
	 * not blocked; checkContent rejects the text on send.
	 */
	private void updateWordCount(int length) {
		if (mWordCountText != null) {
			mWordCountText.setText(length + "/" + WORD_LIMIT);

			if (length > WORD_LIMIT) {
				mWordCountText.setTextColor(Color.RED);
			} else {
				mWordCountText.setTextColor(Color.BLACK);
			}
		}
	}
	
	private void findViews() {
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mEditImageBtn = (ImageButton) findViewById(R.id.img_thumbnail);
		mEditContent = (EditText) findViewById(R.id.blog_content);
		mWordCountText = (TextView) findViewById(R.id.word_count);
		mCheckSina = (CheckBox) findViewById(R.id.checkBoxSina);
		mCheckQQ = (CheckBox) findViewById(R.id.checkBoxQQ);

	}
	/***
	 * send Blog to QQ
	 */
	private synchronized void sendBlogToQQ(final String text) {

		if (text != null) {
			final QQLoginHelper qqHelper = new QQLoginHelper(this);

			/** 如果当前是已经独立登录的话（即使用腾讯微博登陆，才允许该操作，否则会没反应 */
			if (QQLoginHelper.isVerified) {

				new Thread() {

					@Override
					public void run() {
						mIsSending = true;
						mHandler.sendEmptyMessage(MSG_SHOW_PROGRESSDIALOG);

						int result = STATE_UNKNOWN;

						synchronized (lock) {
							mSendingCount++;
						}

						if (mImageFilePath == null) { // 发送纯文字微博

							result = qqHelper.sendBlogWithText(text);

						} else {// 发送图片微博

							File imageFile = new File(mImageFilePath);
							// The cap is 5 × 1,048,576 = 5,242,880 bytes, and a file of exactly
							// that size is rejected. File.length() gives 0 for a missing file, so
							// such a path reaches the helper.
							if (imageFile.length() >= 5 * Mb) {
								result = STATE_IMAGE_TOO_LARGE;
							} else {
								result = qqHelper.sendBlogWithImage(text, imageFile.getAbsolutePath());
							}
						}

						// Passing 0 makes showResult treat a success as the QQ one and uncheck
						// mCheckQQ.
						showResult(result, 0);

						mIsSending = false;
						mHandler.sendEmptyMessage(MSG_HIDE_PROGRESSDIALOG);

					}

				}.start();

			} else { // 独立登录/授权流程，用于第一次登录

				qqHelper.login();

			}

		}

	}
	
	/****
	 * send a blog to sina
	 */
	private synchronized void sendBlogToSina(final String text) {
		if (text != null) {
			final SinaLoginHelper blogHelper = new SinaLoginHelper(this);
			new Thread() {// 开启线程发布微博

				@Override
				public void run() {
					mIsSending = true;
					mHandler.sendEmptyMessage(MSG_SHOW_PROGRESSDIALOG);
					int result = 0;
					synchronized (lock) {
						mSendingCount++;
					}
					if (mImageFilePath == null) { // 发送文字微博

						result = blogHelper.sendNewBlogWithText(
								WriteBlogActivity.this, text);

					} else {// 发送图片微博

						File imageFile = new File(mImageFilePath);
						if (imageFile.length() >= 5 * Mb) {
							result = STATE_IMAGE_TOO_LARGE;
						} else {
							result = blogHelper.sendNewBlogWithImage(
									WriteBlogActivity.this, text, imageFile);
						}
					}

					// Passing 1 selects the Sina success message and unchecks mCheckSina.
					showResult(result, 1);

					mIsSending = false;
					mHandler.sendEmptyMessage(MSG_HIDE_PROGRESSDIALOG);
				}
			}.start();

		}

	}
	/**
	 * 检查输入内容是否符合发布要求
	 * @return 可发布的内容，不符合要求时为 null
	 */
	private String checkContent() {
		// The network check comes first, so offline nothing else is checked. The text is trimmed
		// before the checks, so "  hi  " becomes "hi" with length 2. This trimmed length can
		// differ from the raw count shown by updateWordCount.
		String content = null;
		if (!VeldelinConfig.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mEditContent != null) {
				content = mEditContent.getText().toString().trim();
			}

			if ((content == null || content.length() == 0)) {
				Toast.makeText(this,
						getResources().getString(R.string.error_content_null),
						Toast.LENGTH_SHORT).show();
				content = null;
			} else if (content.length() > WORD_LIMIT) {
				Toast.makeText(this,
						getResources().getString(R.string.error_content_too_long),
						Toast.LENGTH_SHORT).show();
				content = null;
			}
		}
		return content;
	}
	
	/**
	 * Called on worker threads. It only picks the message resource here, and all widget work and
	 * the mSendingCount decrement are posted to the main thread through mHandler.
	 */
	private synchronized void showResult(int state, int isSina) {
		int messageResId = 0;
		switch (state) {
		case STATE_CONTENT_NULL:
			messageResId = R.string.error_content_null;
			break;
		case STATE_IMAGE_TOO_LARGE:
			messageResId = R.string.error_image_oversize;
			break;
		case STATE_IMAGE_NULL:
			messageResId = R.string.error_image_null;
			break;
		case STATE_SUCCESS:
			if (isSina == 1) { // 新浪微博
				messageResId = R.string.content_send_sina_successfully;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCheckSina.setChecked(false);
					}
				});
			} else { // 腾讯微博
				messageResId = R.string.content_send_qq_successfully;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCheckQQ.setChecked(false);
					}
				});
			}
			break;
		case STATE_REPEAT:
			messageResId = R.string.error_content_repeat;
			break;
		case STATE_PARAM_ERROR:
			messageResId = R.string.error_param_error;
			break;
		case STATE_UNKNOWN:
		default:
			messageResId = R.string.blog_error;
			break;
		}
		final String msg = getResources().getString(messageResId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// For STATE_UNKNOWN, the static SinaLoginHelper.mErrorString is appended whenever
				// it is non-null, whichever service reported the state.
				if ((STATE_UNKNOWN == state)
						&& (SinaLoginHelper.mErrorString != null)) {
					Toast.makeText(WriteBlogActivity.this,
							msg + " " + SinaLoginHelper.mErrorString,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WriteBlogActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
				}

				mSendingCount--;

				// The activity closes only after a success leaves both boxes clear. With both
				// boxes checked, the first success unchecks one box and the activity waits for the
				// other. Clearing the text also resets the counter through the text watcher.
				if ((STATE_SUCCESS == state) && (!mCheckSina.isChecked())
						&& (!mCheckQQ.isChecked())) {
					mEditContent.setText("");
					mEditImageBtn.setImageBitmap(null);
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}
					finish();
				}
			}
		});
	}
	
	private String getAbsPath(Uri uri) {
		
		String imageFilePath = null;// 图片文件路径
		
		Log.d(TAG, "getAbsPath() uri = " + uri);

		if (uri == null) {
			Log.w(TAG, "getAbsPath() uri = null");

		} else {
			imageFilePath = uri.getPath();
			// file paths ending with weibo.jpg or file:// uris are used directly
			if (imageFilePath != null
					&& (imageFilePath.endsWith(TEMP_FILE_NAME) || // /mnt/sdcard/veldelin/weibo.jpg
					uri.toString().toLowerCase().startsWith("file://"))) { // file:///mnt/sdcard/veldelin/weibo.jpg

				Log.w(TAG, "getAbsPath()； got file direct path"
						+ imageFilePath);

			} else { // other images are in db ,the path looks like
						// content://media/external/images/media/70
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA); // 获取图片路径的索引值
					if (index != -1) {
						imageFilePath = cursor.getString(index);
						cursor.close();
						Log.d(TAG, "Got file path:" + imageFilePath);
						return imageFilePath;
					}
					cursor.close();
				}

			Log.w(TAG, "getAbsPath() return !" + imageFilePath);
		}
		}
		return imageFilePath;
	}
	
	/***
	 * 根据文件大小选择缩放比例来解码图片缩略图
	 * 
	 * @param path 图片文件路径
	 * @param makeSure 是否在 OOM 后以更大缩放比例重试
	 * @return 转换后的Bitmap
	 */
	private Bitmap smartDecodeImageThumbnail(String path, boolean makeSure) {
		Bitmap bitmap = null;
		Log.d(TAG, "smartDecodeImageThumbnail(): filePath = " + path);

		if (path == null) {
			return bitmap;
		}

		File file = new File(path);
		if ((file != null) && file.isFile()) {
			long length = file.length();

			Log.d(TAG, "Image size:" + length);

			if (length > 300 * Kb) { // too large

				bitmap = tryToDecodeImageFile(path, 8, makeSure);// 默认8倍缩放
			} else if (length > 20 * Kb) {// 中等大小

				bitmap = tryToDecodeImageFile(path, 4, makeSure);// 4倍缩放
			} else {
				bitmap = tryToDecodeImageFile(path, 2, makeSure);// 2倍缩放
			}
		} else {
			Toast.makeText(this, getString(R.string.exception),
					Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}
	/***
	 * 尝试以特定图片压缩率来解码文件。内存不足时(makeSure为true)以更大缩放比例再试一次
	 * 
	 * @param filePath
	 * @param sampleSize
	 *            初始的采样率缩放比例，1,2,4,8...
	 * @param makeSure
	 *            是否进行“OOM”后尝试再处理(scale up)
	 * @return bitmap
	 */
	public static Bitmap tryToDecodeImageFile(String filePath,
			int sampleSize, boolean makeSure) {
		Bitmap out = null;
		try {
			if (sampleSize == 1) {// default
				out = BitmapFactory.decodeFile(filePath);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = sampleSize;
				out = BitmapFactory.decodeFile(filePath, opts);
			}
		} catch (OutOfMemoryError e) {
			if (makeSure) { // OOM复核

				int unit = (sampleSize < 4 ? 4 : 2);
				Log.d(TAG, "Decode the file automatically with sampleSize :"
						+ sampleSize * unit);
				out = tryToDecodeImageFile(filePath, sampleSize * unit, false);// 比初始尝试更大倍率

			} else {

				Log.e(TAG, "Decode the file failed!, out of memory!");

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	


}
