/*
 * Drives the ad edition's activities under Robolectric, each test starting from freshProcess(). It
 * covers the adapters the app installs in AdManager, the settings banner, the interstitials on
 * back presses, one analytics session per sign, the remove-ads screen unlocking through the offer
 * server, and the rating prompt. Full-screen ads start as AdPlaceholder activities, which
 * showAndCloseStartedAd takes from the started-activity queue, builds and closes. Setting
 * pref_app_silent turns the ads off throughout.
 */
package com.caltenix.ledscroller;

import static com.caltenix.ledscroller.SignTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenix.utilslib.AdRemoveActivity;
import com.caltenix.utilslib.R;
import com.caltenix.utilslib.adman.AdManager;
import com.caltenix.utilslib.adman.AdPlaceholder;
import com.caltenix.utilslib.adman.ExtAdmob;
import com.caltenix.utilslib.adman.ExtAppBrain;
import com.caltenix.utilslib.adman.ExtBelmetix;
import com.caltenix.utilslib.adman.IAdExtension;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.BelmetixServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		freshProcess();
	}

	private static Intent signIntent() {
		// hide_settings set to true, as SettingsActivity.startMainActivity sends it, opens the
		// sign itself.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivityAd.class).putExtra("hide_settings", true);
	}

	private static String text(android.app.Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	@Test
	public void theAppStartsTheAdManagerWithItsAdaptersAndKeywords() {
		assertTrue(prefs().getBoolean("pref_app_used", false));
		final AdManager am = AdManager.instance();
		// getOptimalAdapter returns the first installed adapter with the id, so each check proves
		// that network's adapter is present.
		assertTrue(am.getOptimalAdapter(ExtAdmob.ID) instanceof ExtAdmob);
		assertTrue(am.getOptimalAdapter(ExtAppBrain.ID) instanceof ExtAppBrain);
		assertTrue(am.getOptimalAdapter(ExtBelmetix.ID) instanceof ExtBelmetix);
		assertTrue(am.isAdvertisingActive());
	}

	@Test
	public void theSettingsBannerShowsUntilTheAppIsSilent() {
		final ActivityController<SettingsActivityAd> c = Robolectric.buildActivity(SettingsActivityAd.class).setup();
		SettingsActivityAd s = c.get();
		LinearLayout ad = (LinearLayout) s.findViewById(com.caltenix.ledscroller_base.R.id.AdLayout);
		assertEquals(1, ad.getChildCount());
		// ExtAdmob puts the keyword list in the banner text, and List.toString gives [school,
		// study].
		assertTrue(String.valueOf(((TextView) ad.getChildAt(0)).getText()).contains("[school, study]"));
		// The ad area is 52 dp high in pixels: at density 1.5, Math.round(78.0) = 78.
		assertEquals(Math.round(52 * s.getResources().getDisplayMetrics().density), ad.getLayoutParams().height);

		// silent: the banner goes when the screen comes back, and a new screen gets none
		prefs().edit().putBoolean("pref_app_silent", true).commit();
		// ExtAdmob.onResume removes the earlier banner once advertising is inactive.
		c.pause().resume();
		assertEquals(0, ad.getChildCount());
		s = Robolectric.buildActivity(SettingsActivityAd.class).setup().get();
		ad = (LinearLayout) s.findViewById(com.caltenix.ledscroller_base.R.id.AdLayout);
		// ExtAdmob.show checks isAdvertisingActive, so the new screen's area stays empty.
		assertEquals(0, ad.getChildCount());
	}

	/** The ad placeholder that was started last shows its text full screen; a tap closes it. */
	private static String showAndCloseStartedAd() {
		// getNextStartedActivity takes the intent off the queue, so each started screen is checked
		// once.
		final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdPlaceholder.class.getName(), started.getComponent().getClassName());
		final AdPlaceholder ad = Robolectric.buildActivity(AdPlaceholder.class, started).setup().get();
		// Child 0 of the content view is the TextView that onCreate set as content.
		final TextView view = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		view.performClick();
		assertTrue(ad.isFinishing());
		return String.valueOf(view.getText());
	}

	@Test
	public void anInterstitialShowsOnTheFirstAndEveryFourthBackPress() {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Five fresh signs each get one back press; the interstitial comes on presses 1 and 5,
		// four apart.
		for (int press = 1; press <= 5; press++) {
			final MainActivityAd a = Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup().get();
			a.onBackPressed();
			assertTrue(a.isFinishing());
			if (press == 1 || press == 5) {
				// the placeholder is a screen of its own: it stays once the sign has finished
				assertEquals("AppBrain interstitial [school, study]", showAndCloseStartedAd());
			}
			// Nothing else is started, so the back press launches only the placeholder.
			assertNull(app.getNextStartedActivity());
		}

		// silent: no more interstitials
		prefs().edit().putBoolean("pref_app_silent", true).putInt("interstitial_count", 0).commit();
		// interstitial_count was just reset to 0, the count that gave an interstitial on press 1,
		// so only the silent flag keeps this one away.
		Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup().get().onBackPressed();
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void theSignOpensAndClosesOneAnalyticsSession() {
		final ActivityController<MainActivityAd> c = Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup();
		c.pause().stop();
		final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		// There are exactly two entries under the agent's log tag: the session starts during setup
		// and ends at stop.
		assertEquals(2, logs.size());
		assertTrue(logs.get(0).msg.startsWith("session started"));
		assertTrue(logs.get(1).msg.startsWith("session ended"));
	}

	@Test
	public void removeAdsOption1UnlocksOnceTheOfferServerAnswers() throws Exception {
		final BelmetixServer server = new BelmetixServer(0, System.out);
		// The server's URL reaches ExtBelmetix.load through the belmetix.url property; the finally
		// block clears it and stops the server.
		System.setProperty("belmetix.url", server.url());
		try {
			final ActivityController<AdRemoveActivity> c = Robolectric.buildActivity(AdRemoveActivity.class).setup();
			final AdRemoveActivity r = c.get();
			final String locked = r.getString(R.string.adman_remdlg_opt01_summary);
			assertEquals(locked, text(r, R.id.text_opt01_summary));
			assertEquals("Option 2: 0 points", text(r, R.id.text_opt02_title));

			r.findViewById(R.id.adman_remdlg_opt_button_unlock01).performClick();
			final IAdExtension belmetix = AdManager.instance().getOptimalAdapter(ExtBelmetix.ID);
			// The loop sleeps 20 ms and idles the main looper, up to 250 times (5 s), until the
			// adapter reports a response.
			for (int i = 0; i < 250 && !belmetix.hadResponse(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(belmetix.hadResponse());
			// ExtBelmetix.load asks for /offers/ followed by the package name.
			assertTrue(server.received.get(0).startsWith("/offers/com.caltenix.ledscroller_pstore_ad"));

			// the offers cover the screen; closing them resumes it, which shows option 1 unlocked
			c.pause();
			// The server's body, OK, follows the placeholder's prefix.
			assertEquals("Belmetix offers: OK", showAndCloseStartedAd());
			c.resume();
			assertEquals(r.getString(R.string.adman_remdlg_option_unlocked), text(r, R.id.text_opt01_summary));
			assertEquals(View.INVISIBLE, r.findViewById(R.id.adman_remdlg_opt_button_unlock01).getVisibility());
			assertEquals(r.getString(R.string.adman_remdlg_exitbutton_adfree), text(r, R.id.button_back));
			assertEquals(View.VISIBLE, r.findViewById(R.id.adman_remdlg_opt_button_unlock02).getVisibility());
			// Unlocking sets pref_app_silent, which turns isAdvertisingActive false.
			assertTrue(prefs().getBoolean("pref_app_silent", false));
			assertFalse(AdManager.instance().isAdvertisingActive());
		} finally {
			System.clearProperty("belmetix.url");
			server.stop();
		}
	}

	@Test
	public void theRatingPromptComesOnTheSixthLaunchUntilNever() {
		// Launches 1 to 5 stay below the rating threshold, so no dialog shows.
		for (int launch = 1; launch <= 5; launch++) {
			Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup();
		}
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// Later has no listener, so nothing is stored and the seventh launch asks again.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(10);

		// "later" asks again at the next launch, "never" is kept
		Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup();
		prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Never stores the flag, so on the eighth launch AppRater returns early and the shown
		// count stays 2.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		Robolectric.buildActivity(MainActivityAd.class, signIntent()).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
