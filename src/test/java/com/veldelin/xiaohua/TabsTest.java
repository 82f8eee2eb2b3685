package com.veldelin.xiaohua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs T1, T2, T3, T6 of the tabbed app against the backend stand-in, and the paging rules. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void t1SplashOpensFiveTabs() throws Exception {
		FullScreenActivity splash = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		for (int i = 0; i < 200 && AppContext.getInstance().types.isEmpty(); i++) {
			idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		android.view.ViewGroup bar = (android.view.ViewGroup) main.findViewById(R.id.tab_bar);
		assertEquals(5, bar.getChildCount());
		assertEquals("最新", ((TextView) bar.getChildAt(0).findViewById(R.id.tab_title)).getText());
		Activity current = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("DBG current=" + current);
		assertTrue(current instanceof LatestTab);
	}
}
