/*
 * Robolectric tests that start the LED sign activity with chosen preferences and check what its
 * renderer holds. They read tile colours from the LED_ON tile object's colour buffer, and also
 * check tile counts, texture ids, mirror flags, orientation and window brightness. Each test
 * starts from freshProcess() and writes preferences with commit(), either before the sign starts
 * or while it runs. It then advances the main looper with idle() so posted work, frames and
 * preference listeners run before anything is read. lit() turns a frame of tiles into a boolean
 * grid; shift() and densest() turn that grid into a scroll distance or the densest column and row.
 */
package com.caltenix.ledscroller;

import static com.caltenix.ledscroller.SignTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.view.View;

import com.caltenix.ledscroller.utils.ShaderHelper;
import com.caltenix.ledscroller_base.LedSourceAdapter;
import com.caltenix.ledscroller_base.MarqueeTextView;
import com.caltenix.ledscroller_base.R;
import com.caltenix.ledscroller_base.TileArrayRenderObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LedSignTest {
	/**
	 * Compared exactly against tileColor(), which returns 0xRRGGBB with no alpha byte; it is the
	 * stored default active colour 0xFFFA4202 without its alpha.
	 */
	private static final int ACTIVE = 0xFA4202;
	private static final int INACTIVE = 0x150E08;

	@Before
	public void setUp() {
		freshProcess();
	}

	/** Columns of lit (active-coloured) tiles, one string a row. */
	private static boolean[][] lit(TileArrayRenderObject o) {
		final boolean[][] lit = new boolean[o.getTileX()][o.getTileY()];
		for (int x = 0; x < o.getTileX(); x++) {
			for (int y = 0; y < o.getTileY(); y++) {
				// Only the red byte decides: the active colour's red 0xFA is above 0xC0 and the
				// inactive colour's 0x15 is below, so the two default colours split into lit and
				// dark.
				lit[x][y] = (tileColor(o, x, y) >> 16) > 0xC0;
			}
		}
		return lit;
	}

	/** The shift k (0..6) that best maps the later frame onto the earlier one: later(x) = earlier(x + k). */
	private static int shift(boolean[][] earlier, boolean[][] later) {
		int best = -1;
		int bestScore = -1;
		for (int k = 0; k <= 6; k++) {
			int score = 0;
			// Compares later column x with earlier column x + k over the columns both frames
			// share, so a larger k compares fewer columns.
			for (int x = 0; x + k < earlier.length; x++) {
				for (int y = 0; y < earlier[x].length; y++) {
					score += later[x][y] == earlier[x + k][y] ? 1 : 0;
				}
			}
			// Turns the match count into a whole percentage of the cells compared, so a large k is
			// not ranked lower just because it compares fewer columns; for example 13 columns and
			// 17 rows at k = 2 compare 11 * 17 = 187 cells. The grid needs more than six columns,
			// or the divisor reaches zero.
			score = score * 100 / ((earlier.length - k) * earlier[0].length);
			// The strict comparison keeps the smallest k among equal scores, so a frame that has
			// not changed gives 0.
			if (score > bestScore) {
				bestScore = score;
				best = k;
			}
		}
		return best;
	}

	@Test
	public void signShowsTheTextAsLitTilesMovingLeft() {
		prefs().edit().putString("pref_display_text", "HELLO").commit();
		final MainActivityAd a = startSign();
		final TileArrayRenderObject on = ledOn(a);
		assertNotNull("no LED_ON tile object", on);
		assertTrue(on.valid());
		int active = 0;
		int inactive = 0;
		for (int x = 0; x < on.getTileX(); x++) {
			for (int y = 0; y < on.getTileY(); y++) {
				// Counts by exact colour, so a tile in any third colour is counted in neither
				// total.
				active += tileColor(on, x, y) == ACTIVE ? 1 : 0;
				inactive += tileColor(on, x, y) == INACTIVE ? 1 : 0;
			}
		}
		assertTrue("lit tiles: " + active, active > 5);
		// More dark tiles than lit ones means the text covers only part of the sign, not every
		// tile.
		assertTrue("dark tiles: " + inactive, inactive > active);

		final boolean[][] before = lit(on);
		// Advancing the looper 200 ms lets the sign draw more frames; the same tile object is read
		// again, so its colour buffer must change in place.
		idle(200);
		// A shift above zero means later column x matches earlier column x + k, so the pattern has
		// moved toward lower x, that is to the left.
		assertTrue("the letters did not move left", shift(before, lit(on)) > 0);
		// the drawn frame shows the lit tiles in the active colour
		final android.graphics.Bitmap frame = standin.ShadowGpuGLES20.frame();
		int activePixels = 0;
		// Samples every fourth pixel in each direction, so the threshold of 20 counts samples
		// rather than all pixels.
		for (int x = 0; x < frame.getWidth(); x += 4) {
			for (int y = 0; y < frame.getHeight(); y += 4) {
				final int p = frame.getPixel(x, y);
				// A pixel counts as active when its red is above 0xF0 and its green is exactly
				// 0x42, the green byte of ACTIVE.
				activePixels += android.graphics.Color.red(p) > 0xF0 && android.graphics.Color.green(p) == 0x42 ? 1 : 0;
			}
		}
		assertTrue("active pixels: " + activePixels, activePixels > 20);
	}

	@Test
	public void everySettingIsAppliedAtStart() {
		// List preferences are stored as strings and colours, speed and brightness as ints, the
		// types the sign reads. The mirror value "1||2" holds an empty entry, and both mirror
		// flags must still end up set.
		prefs().edit().putString("pref_anim_direction", "4").putString("pref_anim_effect_type", "2")
				.putInt("pref_anim_speed", 40).putInt("pref_led_active_color", 0xFF00FF00)
				.putInt("pref_led_inactive_color", 0xFF000010).putInt("pref_led_alternate_color", 0xFF0000FF)
				.putBoolean("pref_led_use_multi_color", true).putString("pref_led_size", "12")
				.putString("pref_led_type", "2").putString("pref_screen_mirror", "1||2")
				.putString("pref_screen_lock", "1").putInt("pref_screen_brightness", 50).commit();
		final MainActivityAd a = startSign();
		final MarqueeTextView m = marquee(a);
		// Reads the view's private fields by reflection, so the check is on the values the view
		// applied rather than on the stored preferences.
		assertEquals(4, (int) ReflectionHelpers.getField(m, "mScrollDir"));
		assertEquals(2, (int) ReflectionHelpers.getField(m, "mEffectType"));
		assertEquals(40f, (float) ReflectionHelpers.getField(m, "mTextScrollSpeed"), 0);
		assertEquals(0xFF00FF00, (int) ReflectionHelpers.getField(m, "mTextActiveColor"));
		assertEquals(0xFF000010, (int) ReflectionHelpers.getField(m, "mTextInactiveColor"));
		assertEquals(0xFF0000FF, (int) ReflectionHelpers.getField(m, "mTextAlternateColor"));
		assertTrue(ReflectionHelpers.getField(m, "mUseMultiColor"));
		// 320 x 422 pixels: 26 x 35 tiles of 12 rather than 13 x 17 of 24
		assertEquals(26, ledOn(a).getTileX());
		assertEquals(35, ledOn(a).getTileY());
		// Led type "2" selects the led_square texture.
		assertEquals(R.drawable.led_square, ledOn(a).getShaderSettings().texResId);
		final LedSourceAdapter lsa = ledView(a).getSourceAdapter();
		assertTrue(lsa.getMirrorHoriz() && lsa.getMirrorVert());
		// Screen lock "1" gives landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// Brightness is stored as a percentage and reaches the window divided by 100, so 50
		// becomes 0.5.
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void aMalformedValueAtStartSkipsTheSettingsAfterIt() {
		// The direction "x" is not a number; the sign stops applying settings at that point, so
		// the brightness of 50, applied after it, never reaches the window.
		prefs().edit().putString("pref_anim_direction", "x").putInt("pref_screen_brightness", 50).commit();
		final MainActivityAd a = startSign();
		// The direction stays at its default, ScrollDirLeft.
		assertEquals(MarqueeTextView.ScrollDirLeft, (int) ReflectionHelpers.getField(marquee(a), "mScrollDir"));
		assertNotEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void changedSettingsReachTheRunningSign() {
		final MainActivityAd a = startSign();
		// The adapter is fetched once before any change, so the later checks show that the sign
		// reconfigures this same adapter instead of replacing it.
		final LedSourceAdapter lsa = ledView(a).getSourceAdapter();
		// With the default size "24" the sign has 13 columns and uses the led_dotglow texture.
		assertEquals(13, ledOn(a).getTileX());
		assertEquals(R.drawable.led_dotglow, ledOn(a).getShaderSettings().texResId);

		prefs().edit().putString("pref_display_text", "BYE").putString("pref_anim_direction", "2")
				.putString("pref_anim_effect_type", "0").putInt("pref_anim_speed", 5)
				.putBoolean("pref_led_use_multi_color", true).putString("pref_led_size", "12")
				.putString("pref_led_type", "1").putString("pref_screen_mirror", "2")
				.putString("pref_screen_lock", "2").putInt("pref_screen_brightness", 0).commit();
		// No restart follows the commit; 100 ms of looper time lets the change reach the running
		// sign.
		idle(100);
		final MarqueeTextView m = marquee(a);
		assertEquals("BYE", m.getText());
		assertEquals(2, (int) ReflectionHelpers.getField(m, "mScrollDir"));
		assertEquals(0, (int) ReflectionHelpers.getField(m, "mEffectType"));
		assertEquals(5f, (float) ReflectionHelpers.getField(m, "mTextScrollSpeed"), 0);
		assertTrue(ReflectionHelpers.getField(m, "mUseMultiColor"));
		assertEquals(26, ledOn(a).getTileX());
		assertEquals(R.drawable.led_rsquare, ledOn(a).getShaderSettings().texResId);
		assertFalse(lsa.getMirrorHoriz());
		assertTrue(lsa.getMirrorVert());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// Brightness 0 reaches the window as 0.
		assertEquals(0f, a.getWindow().getAttributes().screenBrightness, 0);

		// malformed values leave the setting as it was; a bad mirror entry stops after the good ones
		prefs().edit().putString("pref_led_size", "big").putString("pref_led_type", "7")
				.putString("pref_screen_mirror", "1|x|2").commit();
		idle(100);
		// The size "big" and the led type "7" are rejected, so 26 columns and led_rsquare stay.
		assertEquals(26, ledOn(a).getTileX());
		assertEquals(R.drawable.led_rsquare, ledOn(a).getShaderSettings().texResId);
		assertTrue(lsa.getMirrorHoriz());
		// Both mirror flags come from the whole new string: "1" sets horizontal, parsing stops at
		// "x", and vertical, which the earlier "2" had set, is cleared.
		assertFalse(lsa.getMirrorVert());
	}

	/** The column and the row with the most lit tiles. */
	private static int[] densest(boolean[][] lit) {
		final int[] cols = new int[lit.length];
		final int[] rows = new int[lit[0].length];
		for (int x = 0; x < lit.length; x++) {
			for (int y = 0; y < lit[x].length; y++) {
				// Adds each lit tile to its column total and its row total in a single pass.
				cols[x] += lit[x][y] ? 1 : 0;
				rows[y] += lit[x][y] ? 1 : 0;
			}
		}
		int bx = 0;
		int by = 0;
		for (int x = 0; x < cols.length; x++) {
			// The strict comparison keeps the lowest index among equal counts, so a grid with no
			// lit tile gives column 0 and row 0.
			bx = cols[x] > cols[bx] ? x : bx;
		}
		for (int y = 0; y < rows.length; y++) {
			by = rows[y] > rows[by] ? y : by;
		}
		return new int[] {bx, by};
	}

	@Test
	public void mirroringFlipsThePixels() {
		// an "L": its stem stands on the left, its foot at the bottom
		prefs().edit().putString("pref_display_text", "L").putString("pref_anim_direction", "0").commit();
		final MainActivityAd a = startSign();
		final TileArrayRenderObject on = ledOn(a);
		final int[] plain = densest(lit(on));
		// Row indices grow downward, so the foot of the L puts the densest row in the lower half.
		assertTrue(plain[0] < on.getTileX() / 2 && plain[1] > on.getTileY() / 2);

		prefs().edit().putString("pref_screen_mirror", "1").commit();
		idle(100);
		// Mirror "1" flips left and right: the stem's column moves to the right half while the
		// foot stays at the bottom.
		int[] now = densest(lit(on));
		assertTrue(now[0] > on.getTileX() / 2 && now[1] > on.getTileY() / 2);

		prefs().edit().putString("pref_screen_mirror", "2").commit();
		idle(100);
		now = densest(lit(on));
		// Mirror "2" replaces "1" rather than adding to it: the stem is back on the left and the
		// foot moves to the top.
		assertTrue(now[0] < on.getTileX() / 2 && now[1] < on.getTileY() / 2);

		prefs().edit().putString("pref_screen_mirror", "1|2").commit();
		idle(100);
		now = densest(lit(on));
		// "1|2" applies both flips, so the stem is on the right and the foot at the top.
		assertTrue(now[0] > on.getTileX() / 2 && now[1] < on.getTileY() / 2);
	}

	/**
	 * The large-land qualifier gives the two-pane layout, where menu_frame holds the settings list
	 * beside the sign.
	 */
	@Test
	@Config(qualifiers = "large-land")
	public void inTwoPanesTheSettingsPaneChangesTheSignAtOnce() {
		final MainActivityAd a = startSign();
		assertNotNull(a.findViewById(R.id.menu_frame));
		final android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// Clicks every checkbox preference in the pane's list; no looper time passes before the
		// check, so the change must reach the sign during the click itself.
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			final Object item = list.getAdapter().getItem(pos);
			if (item instanceof android.preference.CheckBoxPreference) {
				list.performItemClick(null, pos, pos);
			}
		}
		assertTrue(ReflectionHelpers.getField(marquee(a), "mUseMultiColor"));
	}

	@Test
	public void theTextKeepsTheHeightItIsGivenOverRelayouts() {
		final MarqueeTextView m = marquee(startSign());
		for (int pass = 0; pass < 3; pass++) {
			m.forceLayout();
			// Measures with exact 320 by 60 specs and forces a layout on each of three passes, so
			// any height the view added to itself on relayout would build up across the passes.
			m.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
			m.layout(0, 0, m.getMeasuredWidth(), m.getMeasuredHeight());
		}
		assertEquals(60, m.getHeight());
	}

	@Test
	public void withoutOpenGlEs2TheScreenOpensAndPausesWithNoSign() {
		final ConfigurationInfo es1 = new ConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x10000 reports OpenGL
		// ES 1.0.
		es1.reqGlEsVersion = 0x10000;
		final ActivityController<MainActivityAd> c = Robolectric.buildActivity(MainActivityAd.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivityAd.class).putExtra("hide_settings", true)).create();
		// The configuration is set after create() and before start(), so it is in place for every
		// later lifecycle step.
		shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(es1);
		c.start().resume().visible().pause();
		// The sign fragment created no view, and the activity still got through resume and pause.
		assertNull(fragment(c.get()).getView());
	}

	@Test
	public void aShaderThatDoesNotCompileGivesNoProgram() {
		// The vertex source declares an attribute but has no main(), so compiling fails and
		// compileShader returns 0.
		final int vs = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, "attribute vec4 a_Position;");
		assertEquals(0, vs);
		final int fs = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, "void main() {}");
		// An empty main() compiles, giving a positive shader handle.
		assertTrue(fs > 0);
		// Linking with the failed vertex shader's handle 0 gives program 0.
		assertEquals(0, ShaderHelper.createAndLinkProgram(vs, fs, new String[] {"a_Position"}));
	}
}
