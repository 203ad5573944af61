/*
 * Robolectric tests that drive the settings activity as a user would. They tap preferences in its
 * list, type into or choose from the dialogs those open, and then launch the sign through the
 * Start menu item to check that the stored values reached it. Each test first resets the process
 * flag, because MainActivity sends a first launch to settings. tap(), typeAndConfirm() and
 * choose() each idle the looper after their click, so the dialog or the stored value is ready for
 * the next step.
 */
package com.caltenix.ledscroller;

import static com.caltenix.ledscroller.SignTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.ListView;

import com.caltenix.ledscroller_base.MarqueeTextView;
import com.caltenix.utilslib.MinMaxTextWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		freshProcess();
	}

	private static SettingsActivityAd openSettings() {
		// setup() takes the activity through create, start, resume and visible; the following idle
		// lets the work it posted finish before the list is read.
		final SettingsActivityAd s = Robolectric.buildActivity(SettingsActivityAd.class).setup().get();
		idle(100);
		return s;
	}

	/** Taps the preference with that title and returns the dialog it opens. */
	private static AlertDialog tap(SettingsActivityAd s, String title) {
		final ListView list = (ListView) s.findViewById(android.R.id.list);
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			final Object item = list.getAdapter().getItem(pos);
			// Titles are compared as strings, so a preference with a null title compares as "null"
			// instead of throwing.
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
				list.performItemClick(null, pos, pos);
				idle(50);
				// The dialog is the latest one shown, so it must be the one this click opened.
				return (AlertDialog) ShadowDialog.getLatestDialog();
			}
		}
		// Fails the test and names the missing title instead of returning null.
		throw new AssertionError("no preference " + title);
	}

	private static void typeAndConfirm(AlertDialog d, String text) {
		((EditText) d.findViewById(android.R.id.edit)).setText(text);
		// The positive button stores what the dialog's edit field, android.R.id.edit, holds.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	private static void choose(AlertDialog d, int position) {
		// The position indexes the dialog's list of entries, as a tap on that row would.
		d.getListView().performItemClick(null, position, position);
		idle(50);
	}

	/** What the Start item launches, brought up as the launcher would. */
	private static MainActivityAd start(SettingsActivityAd s) {
		// Picking this item finishes settings and queues the sign's intent; the test then builds
		// the activity from that intent itself, because Robolectric does not start the next
		// activity on its own.
		pickMenuItem(s, 81);
		assertTrue(s.isFinishing());
		final Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivityAd.class.getName(), next.getComponent().getClassName());
		// This extra lets the launch skip the first-launch redirect to settings.
		assertTrue(next.getBooleanExtra("hide_settings", false));
		final MainActivityAd a = Robolectric.buildActivity(MainActivityAd.class, next).setup().get();
		idle(200);
		return a;
	}

	@Test
	public void settingsTypedInTheScreenShowOnTheSign() {
		final SettingsActivityAd s = openSettings();
		typeAndConfirm(tap(s, "Display text"), "HELLO");
		choose(tap(s, "Direction"), 2);
		// The speed field keeps at most 100, so "500" is stored and read back as 100.
		typeAndConfirm(tap(s, "Speed"), "500");
		typeAndConfirm(tap(s, "Brightness (0-100)"), "50");

		final MainActivityAd a = start(s);
		final MarqueeTextView m = marquee(a);
		assertEquals("HELLO", m.getText());
		assertEquals(MarqueeTextView.ScrollDirRight, (int) ReflectionHelpers.getField(m, "mScrollDir"));
		assertEquals(100f, (float) ReflectionHelpers.getField(m, "mTextScrollSpeed"), 0);
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void valuesAreStoredInTheTypesTheSignReads() {
		SettingsActivityAd s = openSettings();
		// the defaults are the sign's own
		assertEquals(0xFFFA4202, prefs().getInt("pref_led_active_color", 0));
		assertEquals(0xFF150E08, prefs().getInt("pref_led_inactive_color", 0));
		assertEquals(0xFFFAA88B, prefs().getInt("pref_led_alternate_color", 0));
		// These are read with int and string getters, so a preference stored as another type would
		// throw here.
		assertEquals(18, prefs().getInt("pref_anim_speed", 0));
		assertEquals(100, prefs().getInt("pref_screen_brightness", 0));
		assertEquals("24", prefs().getString("pref_led_size", null));
		assertEquals("0", prefs().getString("pref_screen_mirror", null));

		typeAndConfirm(tap(s, "Active colour (#AARRGGBB)"), "#FF00FF00");
		// Text that is not a colour leaves the stored value at its default, as the assertions
		// below show.
		typeAndConfirm(tap(s, "Inactive colour (#AARRGGBB)"), "not a colour");
		// Mirror entry 3 is stored as the string "1|2".
		choose(tap(s, "Mirror"), 3);
		assertEquals(0xFF00FF00, prefs().getInt("pref_led_active_color", 0));
		assertEquals(0xFF150E08, prefs().getInt("pref_led_inactive_color", 0));
		assertEquals("1|2", prefs().getString("pref_screen_mirror", null));

		// shown again as typed when the screen comes back
		s = openSettings();
		// A new settings activity shows the colour in the #AARRGGBB form it was typed in, not as
		// the stored int.
		assertEquals("#FF00FF00", ((EditText) tap(s, "Active colour (#AARRGGBB)").findViewById(android.R.id.edit)).getText().toString());

		final MainActivityAd a = start(s);
		assertEquals(0xFF00FF00, (int) ReflectionHelpers.getField(marquee(a), "mTextActiveColor"));
		assertTrue(ledView(a).getSourceAdapter().getMirrorHoriz() && ledView(a).getSourceAdapter().getMirrorVert());
	}

	@Test
	public void minMaxTextWatcherClampsBothEndsAndIgnoresOtherText() {
		final MinMaxTextWatcher w = new MinMaxTextWatcher(10, 100);
		// "1" may still become 15, so it stays as typed
		for (String[] c : new String[][] {{"500", "100"}, {"-5", "10"}, {"1", "1"}, {"50", "50"}, {"abc", "abc"}, {"", ""}}) {
			final SpannableStringBuilder e = new SpannableStringBuilder(c[0]);
			w.afterTextChanged(e);
			assertEquals(c[1], e.toString());
		}
	}

	@Test
	public void theFirstLaunchGoesToSettingsUnlessTheSignIsAskedFor() {
		// With no hide_settings extra and mRunning false, the activity finishes and starts
		// settings.
		MainActivityAd a = Robolectric.buildActivity(MainActivityAd.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(SettingsActivityAd.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// later launches in the same process go straight to the sign
		a = Robolectric.buildActivity(MainActivityAd.class).setup().get();
		// The first launch set mRunning, so the same plain launch now stays on the sign.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Resetting the flag again shows that the hide_settings extra alone is enough to skip
		// settings.
		freshProcess();
		a = startSign();
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theStoreEntryOpensTheOtherProductOrSaysThereIsNoStore() {
		SettingsActivityAd s = openSettings();
		tap(s, "Another app of ours");
		assertEquals("market://details?id=com.caltenix.ledclock", shadowOf(s).getNextStartedActivity().getDataString());

		// With activity checking on, starting an intent that no activity resolves throws, and the
		// entry answers with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(s, "Another app of ours");
		assertEquals("Error: Could not load Play Store...", ShadowToast.getTextOfLatestToast());
	}
}
