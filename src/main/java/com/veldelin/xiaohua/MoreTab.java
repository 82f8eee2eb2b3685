/*
 * Settings tab that shows and edits the values held in the static fields of Settings and stored in
 * the default SharedPreferences. loadSettings copies the stored values into Settings; initViews
 * shows them in the check boxes, the download-count text and the version line, and wires each row
 * to onClick. A check box change writes to Settings and to prefs at once, while the download-count
 * and font-size dialogs pass their changes to listener classes. Each onResume recomputes the cache
 * size shown, and clearing the cache hands the files to CacheClearTask, which reports progress to
 * a dialog.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.storage.CacheDirectory;
import com.veldelin.xiaohua.util.CommonUtils;

import java.io.File;

/**
 * 更多标签页
 *
 */
public class MoreTab extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private CheckBox autoShowCommentBox;
	private CheckBox shareWhileSaveBox;
	private CheckBox shareWhileCommentBox;
	SharedPreferences prefs;
	TextView downloadCountView;
	private TextView versionView;
	TextView cacheView;
	String[] downloadCountOptions ;
	/**
	 * The defaults are true for the three switches, 0 for the download-count index, and 1 for the
	 * font size, which maps to 20 in getTextSizeForFontSize. This must run before initViews, which
	 * reads Settings.
	 */
	public static void loadSettings(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Settings.autoShowComment = prefs.getBoolean("setting_auto_show_comment", true);
		Settings.shareWhileSave = prefs.getBoolean("setting_share_while_save", true);
		Settings.shareWhileComment = prefs.getBoolean("setting_share_while_comment", true);
		Settings.downloadCount = prefs.getInt("setting_download_count", 0);
		Settings.fontSize = prefs.getInt("setting_font_size", 1);
	}
	
	final void startBackgroundTask(){
		// Started again on every onResume, so the size shown reflects any clearing done since.
		CacheSizeTask task = new CacheSizeTask(MoreTab.this);
		task.start();
	}

	private void initViews() {
		autoShowCommentBox = (CheckBox) findViewById(R.id.setting_auto_show_comment);
		shareWhileSaveBox = (CheckBox) findViewById(R.id.setting_share_while_save);
		shareWhileCommentBox = (CheckBox) findViewById(R.id.setting_share_while_comment);
		autoShowCommentBox.setChecked(Settings.autoShowComment);
		shareWhileSaveBox.setChecked(Settings.shareWhileSave);
		shareWhileCommentBox.setChecked(Settings.shareWhileComment);
		// The listeners are attached after setChecked, so restoring the saved state does not call
		// onCheckedChanged and rewrite prefs.
		autoShowCommentBox.setOnCheckedChangeListener(this);
		shareWhileSaveBox.setOnCheckedChangeListener(this);
		shareWhileCommentBox.setOnCheckedChangeListener(this);
		downloadCountView = (TextView) findViewById(R.id.download_count_view);
		downloadCountOptions = getResources().getStringArray(R.array.download_count_options);
		// A stored index outside the options array leaves the text as the layout set it.
		if(Settings.downloadCount < downloadCountOptions.length){
			downloadCountView.setText(downloadCountOptions[Settings.downloadCount]);
		}
		versionView = (TextView) findViewById(R.id.version_info_show);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionView.setText(getString(R.string.version_prefix) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		cacheView = (TextView) findViewById(R.id.cache_size_view);
		// Placeholder shown until the cache size is computed.
		cacheView.setText(R.string.cache_calculating);
		findViewById(R.id.login_header).setOnClickListener(MoreTab.this);
		findViewById(R.id.current_user_view).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_download_count).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_clear_cache).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_font_size).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_suggest_app).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_submit_joke).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_share_app).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_feedback).setOnClickListener(MoreTab.this);
		findViewById(R.id.setting_check_update).setOnClickListener(MoreTab.this);
	}

	private void showInputDialog() {
        /*@setView 装入一个EditView*/
        final AlertDialog.Builder inputDialog = new AlertDialog.Builder(MoreTab.this);
        LayoutInflater inflater = LayoutInflater.from(MoreTab.this);
        View view = inflater.inflate(R.layout.feedback, null, false);
        // The custom layout supplies its own input and buttons. Both listeners receive the dialog
        // so they can close it.
        final EditText contentEdit = (EditText) view.findViewById(R.id.input_feedback_content);
        Button okBtn = (Button) view.findViewById(R.id.input_ok_btn);
        Button noBtn = (Button) view.findViewById(R.id.input_no_btn);
        final AlertDialog dialog = inputDialog.create();
        // Zero spacing and, below, a null window background let the layout's own look fill the
        // dialog.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
        okBtn.setOnClickListener(new FeedbackSubmitListener(MoreTab.this, contentEdit, dialog));
        noBtn.setOnClickListener(new FeedbackCancelListener(MoreTab.this, dialog));
	}

	private void openShareDialog() {
		Intent intent = new Intent(MoreTab.this, ShareAppDialog.class);
		startActivity(intent);
	}

	private void showDownloadCountDialog() {
		new AlertDialog.Builder(MoreTab.this)
        .setSingleChoiceItems(R.array.download_count_options, Settings.downloadCount, new DownloadCountChoiceListener(MoreTab.this))
        .show();
	}
	private void checkUpdate() {
		CommonUtils.checkUpdate(MoreTab.this, true);
	}
	
	private void showFontSizeDialog() {
		AlertDialog dialog = new AlertDialog.Builder(MoreTab.this).create();
    	View view = this.getLayoutInflater().inflate(R.layout.set_font_size, null);
    	SeekBar seekBar = (SeekBar) view.findViewById(R.id.font_seek_bar);
    	final TextView fontPreview = (TextView) view.findViewById(R.id.text_size_preview);
    	// The seek bar position is the Settings.fontSize index itself. The preview starts at the
    	// matching size, and FontSizeSeekListener updates it as the bar moves.
    	seekBar.setProgress(Settings.fontSize);
    	fontPreview.setTextSize(getTextSizeForFontSize());
        seekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(MoreTab.this, fontPreview));
        dialog.setView(view);
        dialog.setTitle(R.string.fontsize_title);
        dialog.show();
	}

	/**
	 * Maps the font-size index to a text size: 0 gives 16, 2 gives 24, 3 gives 28, 4 gives 30, and
	 * 1 or any other value gives 20. TextView.setTextSize(float) reads the value in sp.
	 */
	static int getTextSizeForFontSize(){
		int textSize = 20;
    	switch(Settings.fontSize){
    	case 0:
    		textSize = 16;
    		break;
    	case 2:
    		textSize = 24;
    		break;
    	case 3:
    		textSize = 28;
    		break;
    	case 4:
    		textSize = 30;
    		break;
    	}
    	return textSize;
    }

	private void showClearCacheConfirm() {
		new AlertDialog.Builder(MoreTab.this).setTitle(R.string.clear_cache_confirm)
        .setPositiveButton(R.string.ok, new ClearCacheConfirmListener(MoreTab.this))
        .setNegativeButton(R.string.cancel, new ClearCacheCancelListener(MoreTab.this))
        .show();
	}
	
	protected void clearCacheFiles() {
		final ProgressBar progressBar = new ProgressBar(MoreTab.this);
		// The dialog is built first but shown only when there are files to delete.
		AlertDialog dialog = new AlertDialog.Builder(MoreTab.this)
		    .setTitle(R.string.clearingcache)
			.setView(progressBar)
			.create();
		dialog.setCanceledOnTouchOutside(false);
		File cacheDir = new File(CacheDirectory.getPath());
		if(!cacheDir.exists() || !cacheDir.isDirectory()){
			Toast.makeText(MoreTab.this, R.string.no_data_cached, Toast.LENGTH_SHORT).show();
			return;
		}
		File[] cachedFiles = cacheDir.listFiles();
		// listFiles returns null on an I/O error; in that case no toast is shown.
		if(cachedFiles == null){
			return;
		}
		int count = cachedFiles.length;
		if (count > 0) {
			// The maximum equals the file count, so the progress can advance by one per deleted
			// file.
			progressBar.setMax(count);
			dialog.show();
			CacheProgressCallback callback = new CacheProgressCallback(
					MoreTab.this, progressBar, dialog);
			CacheClearTask task = new CacheClearTask(MoreTab.this, cachedFiles, callback);
			task.start();
		} else {
			Toast.makeText(MoreTab.this, R.string.no_data_cached,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			case R.id.setting_auto_show_comment:
				Settings.autoShowComment = isChecked;
				prefs.edit().putBoolean("setting_auto_show_comment", isChecked).commit();
				break;
			case R.id.setting_share_while_save:
				Settings.shareWhileSave = isChecked;
				prefs.edit().putBoolean("setting_share_while_save", isChecked).commit();
				break;
			case R.id.setting_share_while_comment:
				Settings.shareWhileComment = isChecked;
				prefs.edit().putBoolean("setting_share_while_comment", isChecked).commit();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_header:
			showInputDialog();
			break;
		case R.id.current_user_view:
			startActivity(new Intent(MoreTab.this, AccountActivity.class));
			break;
		case R.id.setting_download_count:
			showDownloadCountDialog();
			break;
		case R.id.setting_font_size:
			showFontSizeDialog();
			break;
		case R.id.setting_clear_cache:
			showClearCacheConfirm();
			break;
		case R.id.setting_suggest_app:
			startActivity(new Intent(MoreTab.this, SuggestAppActivity.class));
			break;
		case R.id.setting_submit_joke:
			openSubmitActivity();
			break;
		case R.id.setting_share_app:
			openShareDialog();
			break;
		case R.id.setting_feedback:
			startActivity(new Intent(MoreTab.this, FeedbackActivity.class));
			break;
		case R.id.setting_check_update:
			checkUpdate();
			break;
		}
	}

	public void openSubmitActivity() {
		startActivity(new Intent(MoreTab.this, SubmitActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tab);
		// prefs must be set before initViews, because onCheckedChanged uses it once the listeners
		// are attached.
		prefs = PreferenceManager.getDefaultSharedPreferences(MoreTab.this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startBackgroundTask();
	}
}
