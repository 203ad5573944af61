/*
 * Robolectric tests of the sign activity's options menu and of hiding and showing its UI. Menus
 * are built and items picked through SignTestSupport's panel callbacks. The two-pane cases use the
 * large-land qualifier so that the settings pane exists beside the sign.
 */
package com.caltenix.ledscroller;

import static com.caltenix.ledscroller.SignTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.view.menu.MenuBuilder;
import com.caltenix.ledscroller_base.AboutActivity;
import com.caltenix.ledscroller_base.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignScreenTest {

	@Before
	public void setUp() {
		freshProcess();
	}

	private static List<String> titles(MenuBuilder menu) {
		final List<String> titles = new ArrayList<>();
		// String.valueOf turns a null title into "null", so the list can still be compared.
		for (int i = 0; i < menu.size(); i++) {
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
		}
		return titles;
	}

	/** A finger put down on the middle of the sign. */
	private static void touchDown(MainActivityAd a) {
		final View sign = ledView(a);
		final int[] at = new int[2];
		sign.getLocationInWindow(at);
		final long now = SystemClock.uptimeMillis();
		// The sign's location in the window plus half its size gives its centre in window
		// coordinates; only a down event is sent, with no up.
		final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				at[0] + sign.getWidth() / 2f, at[1] + sign.getHeight() / 2f, 0);
		a.dispatchTouchEvent(down);
		idle(50);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void hideUiThenATouchOrTheBroadcastBringsItBack() {
		final MainActivityAd a = startSign();
		final View pane = a.findViewById(R.id.menu_frame);
		// The Hide UI item hides the action bar and the settings pane; the idle lets the change
		// take effect.
		pickMenuItem(a, 83);
		idle(50);
		assertFalse(a.getActionBar().isShowing());
		assertEquals(View.GONE, pane.getVisibility());

		// a touch on the sign sends SHOWUI, which the activity answers
		touchDown(a);
		assertTrue(a.getActionBar().isShowing());
		assertEquals(View.VISIBLE, pane.getVisibility());

		pickMenuItem(a, 83);
		idle(50);
		// Sent as a plain broadcast with the SHOWUI action, which the activity's receiver answers
		// just as it does after the touch.
		a.sendBroadcast(new Intent("com.caltenix.custom.intent.action.SHOWUI"));
		idle(50);
		assertTrue(a.getActionBar().isShowing());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		MainActivityAd a = startSign();
		// Titles come in menu order, and the single-pane sign also offers Settings.
		assertEquals(List.of("About", "Hide UI", "Settings", "More apps"), titles(menu(a)));

		pickMenuItem(a, 84);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertEquals("file:///android_asset/html/about.html",
				shadowOf((android.webkit.WebView) about.findViewById(R.id.web_about)).getLastLoadedUrl());

		// With an app to handle it, this item starts a view intent for the publisher search.
		pickMenuItem(a, 138);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals("market://search?q=pub:ExamplePublisher", next.getDataString());

		// This item leaves the sign: it starts settings and finishes the activity.
		pickMenuItem(a, 82);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivityAd.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());

		// without a store app, more apps says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a = startSign();
		// With activity checking on, the store intent no longer resolves, so the item shows a
		// toast instead of starting it.
		pickMenuItem(a, 138);
		assertEquals("Error: Could not load Play Store...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void twoPanesHaveNoSettingsItem() {
		// With the settings pane on screen, the menu has no Settings item.
		assertEquals(List.of("About", "Hide UI", "More apps"), titles(menu(startSign())));
	}
}
