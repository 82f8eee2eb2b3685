/*
 * Places at most three children one page width apart and keeps scrollX at one width, so the middle
 * slot fills the view. init binds every slot from the callback. During a drag the content scrolls
 * with the finger; on release, move either snaps back or shifts the current index. It then rotates
 * the slot array, rebinds only the slot that wrapped round, scrolls back to the middle and reports
 * the new index. Until init supplies a callback, paging returns false and only snaps back.
 */
package com.veldelin.xiaohua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pager: three screen views (previous, current, next) side by side; a swipe or fling
 * moves to the neighbour and the view that falls off is rebound for the new neighbour.
 */
public class SlipPage extends ViewGroup {
	private ScreenCallback callback;
	private boolean loop = false;
	/**
	 * Callback index shown in the middle slot; slot s shows index current + s - 1.
	 */
	private int current;
	/**
	 * A slot stays null until a view is first bound to it. After that it keeps its view, hidden
	 * when its index is out of range.
	 */
	private View[] screens = new View[3];
	private float downX, downY, lastX;
	private boolean dragging;
	private int touchSlop;
	private VelocityTracker velocityTracker;

	public SlipPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Rebinds all three slots around startIndex, passing each slot's existing view as convertView.
	 */
	public void init(ScreenCallback callback, int startIndex) {
		this.callback = callback;
		current = startIndex;
		for (int slot = 0; slot < 3; slot++) {
			bind(slot);
		}
		requestLayout();
	}

	public void setup(SlipListener listener, int startIndex) {
		init(listener, startIndex);
	}

	/**
	 * Wrapping changes which neighbours exist, so the slots are rebound at the current index;
	 * before init only the flag is stored.
	 */
	public void setLoop(boolean loop) {
		if (this.loop != loop) {
			this.loop = loop;
			if (callback != null) {
				init(callback, current);
			}
		}
	}

	public View getCurrentScreenView() {
		return screens[1];
	}

	public void refreshLayout() {
		requestLayout();
	}

	public boolean showNext() {
		return move(1);
	}

	public boolean showPrevious() {
		return move(-1);
	}

	/**
	 * Returns -1 when there is no screen at that offset. With loop on, count 5, current 0 and
	 * offset -1 give (-1 % 5 + 5) % 5 = 4; without loop the same call gives -1. With count 0 both
	 * modes give -1.
	 */
	private int indexAt(int offset) {
		int count = callback.getCount();
		int index = current + offset;
		if (loop && count > 0) {
			return (index % count + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void bind(int slot) {
		View old = screens[slot];
		int index = indexAt(slot - 1);
		// An out-of-range slot hides its old view rather than removing it, so the child count
		// stays stable.
		if (index < 0) {
			if (old != null) {
				old.setVisibility(View.INVISIBLE);
			}
			return;
		}
		View view = callback.getScreenView(index, old);
		// Returning old means the callback rebound it in place; only a different view replaces the
		// child.
		if (view != old) {
			if (old != null) {
				removeView(old);
			}
			addView(view);
			screens[slot] = view;
		}
		view.setVisibility(View.VISIBLE);
	}

	private boolean move(int step) {
		// At the first or last screen without loop, the page only snaps back to the middle slot.
		if (callback == null || indexAt(step) < 0) {
			scrollTo(getWidth(), 0);
			return false;
		}
		current = indexAt(step);
		View[] old = screens;
		screens = new View[3];
		// For step 1, slot 0 takes old slot 1 and slot 1 takes old slot 2. Slot 2 takes old slot
		// 0, the view that fell off, which bind reuses for the new next screen. For step -1 the
		// rotation runs the other way.
		for (int slot = 0; slot < 3; slot++) {
			screens[slot] = old[(slot + step + 3) % 3];
		}
		bind(step > 0 ? 2 : 0);
		// Resetting the scroll before relayout puts the new current view exactly where the finger
		// left it.
		scrollTo(getWidth(), 0);
		requestLayout();
		callback.onScreenChanged(current);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exactly the pager's own size, so each screen is one full page.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int slot = 0; slot < 3; slot++) {
			if (screens[slot] != null) {
				// Slot s starts at x = s * width, so scrollX = width shows the middle slot.
				screens[slot].layout(slot * width, 0, (slot + 1) * width, b - t);
			}
		}
		// During a drag the scroll follows the finger and must not be reset by a relayout.
		if (!dragging) {
			scrollTo(width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Only a horizontal move past touch slop that outweighs the vertical travel takes the
			// gesture; vertical scrolling stays with the children.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Content moves against the finger: dragging left by 10 px scrolls 10 px toward the
			// next slot.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			float dx = ev.getX() - downX;
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			// A drag past a third of the width, or a fling above 1000 px/s, changes page. On a 720
			// px page a 250 px leftward drag shows the next screen, while a slow 200 px drag snaps
			// back.
			if (dx < -getWidth() / 3 || velocity < -1000) {
				showNext();
			} else if (dx > getWidth() / 3 || velocity > 1000) {
				showPrevious();
			} else {
				scrollTo(getWidth(), 0);
			}
			break;
		}
		return true;
	}
}
