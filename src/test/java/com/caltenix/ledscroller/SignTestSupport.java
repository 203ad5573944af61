package com.caltenix.ledscroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.caltenix.ledscroller_base.LedView;
import com.caltenix.ledscroller_base.LedViewFragment;
import com.caltenix.ledscroller_base.MainActivity;
import com.caltenix.ledscroller_base.MarqueeTextView;
import com.caltenix.ledscroller_base.R;
import com.caltenix.ledscroller_base.RenderableObject;
import com.caltenix.ledscroller_base.TileArrayRenderObject;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screens as the launcher and the settings screen do, and reads the sign. */
final class SignTestSupport {
	private SignTestSupport() {
	}

	/** The first launch of the process, as MainActivity tells it apart. */
	static void freshProcess() {
		ReflectionHelpers.setStaticField(MainActivity.class, "mRunning", false);
	}

	static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** MainActivityAd as the settings screen's Start item launches it. */
	static MainActivityAd startSign() {
		final Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivityAd.class).putExtra("hide_settings", true);
		final MainActivityAd a = Robolectric.buildActivity(MainActivityAd.class, i).setup().get();
		idle(500);
		return a;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static LedViewFragment fragment(FragmentActivity a) {
		return (LedViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static LedView ledView(FragmentActivity a) {
		return ReflectionHelpers.getField(fragment(a), "mLedView");
	}

	static MarqueeTextView marquee(FragmentActivity a) {
		return ReflectionHelpers.getField(fragment(a), "mInputView");
	}

	static TileArrayRenderObject ledOn(FragmentActivity a) {
		for (RenderableObject o : ledView(a).getRenderer().getActiveScene().mObjects) {
			if (o.getUserId() == LedView.LED_ON) {
				return (TileArrayRenderObject) o;
			}
		}
		return null;
	}

	/** The tile's colour as 0xRRGGBB, read from the first vertex of tile (x, y). */
	static int tileColor(TileArrayRenderObject o, int x, int y) {
		final int at = (y * o.getTileX() + x) * 24;
		final java.nio.FloatBuffer c = o.beginColorBuffer();
		return Math.round(c.get(at) * 255) << 16 | Math.round(c.get(at + 1) * 255) << 8 | Math.round(c.get(at + 2) * 255);
	}

	/** Picks the options-menu item with that id through the activity's panel callbacks, as a tap does. */
	static void pickMenuItem(Activity a, int id) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(id));
	}

	static MenuBuilder menu(Activity a) {
		final MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}
}
