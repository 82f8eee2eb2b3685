/*
 * Each change is stored at once, in Settings and under setting_font_size, whether or not the user
 * made it.
 */
package com.veldelin.xiaohua;

import android.widget.SeekBar;
import android.widget.TextView;

/** The seek bar position is the font size index; the preview follows it. */
class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final MoreTab owner;
	private final TextView preview;

	FontSizeSeekListener(MoreTab owner, TextView preview) {
		this.owner = owner;
		this.preview = preview;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Settings.fontSize = progress;
		owner.prefs.edit().putInt("setting_font_size", progress).commit();
		// The size comes from MoreTab.getTextSizeForFontSize, called after the new index is
		// stored.
		preview.setTextSize(MoreTab.getTextSizeForFontSize());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
