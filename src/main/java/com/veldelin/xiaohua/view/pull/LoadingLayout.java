/*
 * Inflates the pull_loading layout and switches its label between the pull, release and refreshing
 * texts as a pull proceeds. The progress view is shown only while refreshing. PullToRefreshBase
 * drives the package-private state methods. setLabels replaces the three texts and returns to the
 * pull state.
 */
package com.veldelin.xiaohua.view.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldelin.xiaohua.R;

/**
 * Header or footer of PullToRefreshBase: a progress circle, the state label and the last refresh time.
 */
public class LoadingLayout extends FrameLayout {
	private TextView labelView;
	private TextView timeView;
	private View progressView;
	private String pullLabel, refreshingLabel, releaseLabel;
	/**
	 * Prefix put before the refresh time; empty by default, so the time shows alone.
	 */
	private String timeLabel = "";

	public LoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_loading, this);
		labelView = (TextView) findViewById(R.id.pull_label);
		timeView = (TextView) findViewById(R.id.pull_time);
		progressView = findViewById(R.id.pull_progress);
		setLabels(context.getString(R.string.refresh_list), context.getString(R.string.pull_up_to_refresh),
				context.getString(R.string.pull_to_refresh_release));
	}

	public void setLabels(String pullLabel, String refreshingLabel, String releaseLabel) {
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		this.releaseLabel = releaseLabel;
		reset();
	}

	public void setRefreshTimeLabel(String label) {
		timeLabel = label;
	}

	void setRefreshTime(String time) {
		timeView.setText(timeLabel + time);
		// A null or empty time hides the line instead of showing only the prefix.
		timeView.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	void reset() {
		labelView.setText(pullLabel);
		// Every path back to the pull state also hides the progress view, so it shows only between
		// refreshing() and the next reset.
		progressView.setVisibility(View.GONE);
	}

	void releaseToRefresh() {
		labelView.setText(releaseLabel);
	}

	void refreshing() {
		labelView.setText(refreshingLabel);
		progressView.setVisibility(View.VISIBLE);
	}
}
