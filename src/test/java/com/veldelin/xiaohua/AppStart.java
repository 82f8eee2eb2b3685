/*
 * Runs every launcher activity of the app against the local test server and prints what each one
 * shows, as a smoke run rather than a check. start() asks the package manager for the launcher
 * entries and builds each activity through create, start and resume. settle() then advances the
 * main looper until that activity starts another one, and that next screen is built and printed
 * too. print() and collect() walk the view tree depth first and turn it into one line of bracketed
 * texts, plus any dialog that is still showing.
 */
package com.veldelin.xiaohua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Type;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host part (README): starts the backend stand-in, then starts each launcher
 * activity by its manifest launcher intent, lets its delayed start run and prints each screen it
 * reaches. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// TestServer.start() returns the address it prints, so the run output shows which server
		// the screens talk to.
		System.out.println("backend stand-in: " + TestServer.start());
		// Limiting the query to this package keeps launchers of other installed packages out of
		// the loop.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		for (ResolveInfo entry : entries) {
			Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent)
					.setup().get();
			System.out.println("\n=== launcher: " + entry.activityInfo.name);
			print(activity);
			// Only one hop is followed: a screen that the reached activity starts in turn is never
			// built.
			Intent next = settle(activity);
			if (next != null && next.getComponent() != null) {
				Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				// With no activity given, settle runs all 30 rounds, which gives the reached
				// screen's background loads time to post before it is printed.
				settle(null);
				print(reached);
			}
		}
		TestServer.stop();
	}

	/**
	 * Each round advances the looper clock by 200 ms and also sleeps 100 ms of real time so worker
	 * threads can post results, stopping at the first started intent; 30 rounds cap the wait at 6
	 * s of looper time and about 3 s of real time.
	 */
	private static Intent settle(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 30 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(100);
			if (activity != null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
		}
		return next;
	}

	private static void print(Activity activity) {
		// Idling first runs posts that are still pending, so the printed texts match the settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		System.out.println("  texts: " + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.setLength(0);
			collect(dialog.getWindow().getDecorView(), texts);
			System.out.println("  dialog: " + texts);
			// Dismissing it stops the next print call from showing the same dialog again, since
			// the latest dialog stays the latest until a new one opens.
			dialog.dismiss();
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// GONE and INVISIBLE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		// An AdapterView is printed from its adapter, not from its child views, so rows that are
		// off screen are listed too; for example three items print as "[list of 3: a, b, c] ".
		if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView) view).getAdapter();
			texts.append("[list of ").append(adapter.getCount()).append(": ");
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				// Type items print their typeName and any other item prints its String.valueOf; no
				// separator follows the last item.
				texts.append(item instanceof Type ? ((Type) item).typeName : String.valueOf(item)).append(i + 1 < adapter.getCount() ? ", " : "] ");
			}
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
