/*
 * Watches vertical drags in the intercept pass. Once the child can scroll no further in the drag
 * direction and the drag passes touch slop, it claims the gesture and records pullDirection.
 * onTouchEvent then shows the matching LoadingLayout and picks its label by whether the drag
 * exceeds 60 dp. On release it either enters the refreshing state and calls the listener, or
 * resets. The owner must call onRefreshComplete to hide both layouts and accept pulls again.
 */
package com.veldelin.xiaohua.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout holding a header LoadingLayout, the refreshable view and a footer
 * LoadingLayout. Pulling the view down at its top or up at its end past the pull threshold calls
 * the OnRefreshListener with direction 1 (header) or 2 (footer).
 */
public abstract class PullToRefreshBase extends LinearLayout {
	/**
	 * Bit flags: MODE_BOTH is both bits ORed, and each direction tests its own bit.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	private int mode = MODE_BOTH;
	private View refreshableView;
	private LoadingLayout headerLayout, footerLayout;
	private OnRefreshListener onRefreshListener;
	private boolean pullToRefreshEnabled = true;
	/**
	 * While refreshing, touches are swallowed by default, so the list cannot be scrolled.
	 */
	private boolean disableScrollingWhileRefreshing = true;
	private boolean refreshing = false;
	private int touchSlop;
	private float startY;
	/**
	 * 0 means no pull, 1 the header (pulled down at the top), 2 the footer (pulled up at the end);
	 * the value is also the listener's direction.
	 */
	private int pullDirection = 0;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		// Runs from the base constructor, before any subclass constructor body or field
		// initialiser, so the override must not rely on subclass fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the refreshable view all the space the header and footer
		// leave.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
		addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both layouts start hidden and appear only during a pull or a refresh.
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	public View getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	public LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
	}

	public void setLastUpdated(boolean isHeader, String time) {
		(isHeader ? headerLayout : footerLayout).setRefreshTime(time);
	}

	/**
	 * Only marks refreshing and optionally shows the header; gestures stay blocked until
	 * onRefreshComplete.
	 */
	public void setRefreshing(boolean showHeader) {
		refreshing = true;
		if (showHeader) {
			headerLayout.refreshing();
			headerLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Also the path taken when a pull is released short of the threshold or with no listener set.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		pullDirection = 0;
		headerLayout.reset();
		footerLayout.reset();
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	private int getPullThreshold() {
		// 60 dp in pixels: 60 at density 1.0, 180 at density 3.0.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, true claims every gesture from the child and false lets every gesture
		// through.
		if (refreshing) {
			return disableScrollingWhileRefreshing;
		}
		if (!pullToRefreshEnabled) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			// Each new gesture starts undecided, so a previous pull never carries over.
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - startY;
			// canScrollVertically(-1) being false means the view sits at its top, so a downward
			// drag selects the header. The mirror check selects the footer at the end. Each choice
			// needs its mode bit.
			if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0
					&& !refreshableView.canScrollVertically(-1)) {
				pullDirection = 1;
			} else if (dy < -touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0
					&& !refreshableView.canScrollVertically(1)) {
				pullDirection = 2;
			}
			break;
		}
		// Once a direction is chosen, the following events go to onTouchEvent instead of the
		// child.
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return disableScrollingWhileRefreshing;
		}
		// A touch with no claimed pull, such as one landing on the header itself, is declined.
		if (pullDirection == 0) {
			return false;
		}
		LoadingLayout layout = pullDirection == 1 ? headerLayout : footerLayout;
		// Distance is measured from the ACTION_DOWN seen in the intercept pass. At density 2 the
		// threshold is 120 px, so a 130 px drag shows the release label and a 100 px drag the pull
		// label.
		boolean released = Math.abs(event.getY() - startY) > getPullThreshold();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			layout.setVisibility(View.VISIBLE);
			if (released) {
				layout.releaseToRefresh();
			} else {
				layout.reset();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// refreshing is set before the listener runs, so a listener that calls
			// onRefreshComplete at once leaves the view idle again.
			if (released && onRefreshListener != null) {
				int direction = pullDirection;
				refreshing = true;
				layout.refreshing();
				onRefreshListener.onLoadMore(direction);
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
