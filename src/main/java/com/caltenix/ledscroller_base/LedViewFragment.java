/*
 * Builds the LED display screen and keeps it in step with the user's preferences. onCreateView
 * makes one LedView that serves as both the tile grid and the GL surface. It also makes an
 * invisible MarqueeTextView whose text reaches the view through a LedViewSourceAdapter. Only when
 * the device reports OpenGL ES 2.0 does it attach a CustomRenderer, size the tiles and call init
 * to apply the stored preferences. onSharedPreferenceChanged then reapplies one key at a time,
 * using the same parsing and defaults as init.
 */
package com.caltenix.ledscroller_base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.caltenix.ledscroller.utils.StringHelper;

public class LedViewFragment extends Fragment implements
	SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Holds the text, colors and scroll settings that the source adapter turns into pixels; it is
	 * created in onCreateView and kept invisible.
	 */
	private MarqueeTextView mInputView;
	private LedView mLedView;
	private CustomSurfaceView glSurfaceView;

	private CustomRenderer renderer;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// The same LedView object is also stored as glSurfaceView, so the renderer draws into the
		// view whose tiles init configures.
		mLedView = new LedView(getActivity());
		glSurfaceView = mLedView;
		
		mInputView = new MarqueeTextView(getActivity());
		mInputView.setVisibility(View.INVISIBLE);
		
		// set up the source adapter
		LedSourceAdapter sourceAdapter = new LedViewSourceAdapter(mInputView);
		
		// The adapter is set before the view is laid out, because LedView.onSizeChanged forwards
		// tile counts only to a non-null adapter.
		mLedView.setSourceAdapter(sourceAdapter);
		
        final ActivityManager activityManager =
                (ActivityManager)this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        final ConfigurationInfo configurationInfo =
                activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion packs the major version into the upper 16 bits, so 0x20000 means 2.0, and
        // a 3.0 device (0x30000) also passes.
        final boolean supportsEs2 =
                configurationInfo.reqGlEsVersion >= 0x20000;

        // GLSurfaceView requires setEGLContextClientVersion to be called before setRenderer, which
        // is why the version is set first.
        if (supportsEs2) {
            // Request an OpenGL ES 2.0 compatible context.
        	
        	glSurfaceView.setEGLContextClientVersion(2);

            // Set the renderer.
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            
            renderer = new CustomRenderer(glSurfaceView);
            
            // The display density goes to CustomSurfaceView.setRenderer together with the
            // renderer.
            glSurfaceView.setRenderer(renderer, displayMetrics.density);

            // Reset at once, not queued: init's setTileImage needs the tile array, and
            // resetTiles only allocates it, touching no GL resources.
            mLedView.resetTiles(3);
            // init depends on the tiles from resetTiles and on the adapter set above, because it
            // sets the tile size, the mirror flags and the LED image.
            this.init();
            
        } else {
        	// Without ES 2.0 no view is created and renderer stays null, so onResume and onPause
        	// leave the GL view alone.
        	return null;
        }
		return mLedView;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (this.renderer == null) {
			return;
		}
		
		// resets all scenes and objects
		final Scene sc = this.renderer.getActiveScene();
		sc.invalidate();
		
		// The scene is invalidated before the GL view resumes, so the render thread restarts
		// against reset objects.
		this.glSurfaceView.onResume();
	}
	
	@Override
	public void onPause() {
		if (this.renderer != null) {
			// The GL view is paused before the fragment's own onPause, the reverse of onResume,
			// where it resumes last.
			this.glSurfaceView.onPause();
		}
		
		super.onPause();
	}

	/**
	 * Each branch reapplies a single key with the same default as init. In branches that catch
	 * NumberFormatException, a malformed number leaves the previous setting in place.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// when the prefs change, apply them
		if (key.equals(AppConstants.PREF_DISPLAY_TEXT)) {
			String dispTxt = prefs
					.getString(
							AppConstants.PREF_DISPLAY_TEXT,
							getActivity()
									.getString(
											R.string.pref_default_scrolling_text));
			
			mInputView.setText(dispTxt);
			
			
		} else if (key.equals(AppConstants.PREF_ANIM_DIRECTION)) {
			int itemp;
			try {
				// List-style values are stored as strings, so they are parsed here; the default of
				// 1 matches init.
				itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_ANIM_DIRECTION, "1"));
				mInputView.setScrollDirection(itemp);
			} catch (NumberFormatException e) {
				// ignore malformed values
			}

		} else if (key.equals(AppConstants.PREF_ANIM_EFFECT_TYPE)) {
			int itemp;
			try {
				itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_ANIM_EFFECT_TYPE, "1"));
				mInputView.setEffectType(itemp);
			} catch (NumberFormatException e) {
				// ignore malformed values
			}

		} else if (key.equals(AppConstants.PREF_ANIM_SPEED)) {
			// Speed, the colors, brightness and the multi-color flag are stored as ints or
			// booleans, so they need no parsing.
			mInputView.setScrollSpeed(prefs.getInt(AppConstants.PREF_ANIM_SPEED, 18));
			
		} else if (key.equals(AppConstants.PREF_LED_ACTIVE_COLOR)) {
			// Colors are ARGB ints; each default has alpha 0xFF, so it is fully opaque.
			mInputView.setTextActiveColor(prefs.getInt(AppConstants.PREF_LED_ACTIVE_COLOR, 0xFFFA4202));
			
		} else if (key.equals(AppConstants.PREF_LED_INACTIVE_COLOR)) {
			mInputView.setTextInactiveColor(prefs.getInt(AppConstants.PREF_LED_INACTIVE_COLOR, 0xFF150E08));
		
		} else if (key.equals(AppConstants.PREF_LED_ALTERNATE_COLOR)) {			
			mInputView.setTextAlternateColor(prefs.getInt(AppConstants.PREF_LED_ALTERNATE_COLOR, 0xFFFAA88B));
			
		} else if (key.equals(AppConstants.PREF_LED_USE_MULTI_COLOR)) {
			mInputView.setUseMultiColor(prefs.getBoolean(AppConstants.PREF_LED_USE_MULTI_COLOR, false));
			
		} else if (key.equals(AppConstants.PREF_LED_SIZE)) {
			int itemp;
			try {
				itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_LED_SIZE, "24"));
				mLedView.setTileSize(itemp);
			} catch (NumberFormatException e) {
				// ignore malformed values
			}
			
		} else if (key.equals(AppConstants.PREF_LED_TYPE)) {
			int itemp;
			int resId = 0;
			try {
				itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_LED_TYPE, "0"));
				// The values 0, 1 and 2 each pick an LED image; any other number leaves resId at
				// 0, so the current image is kept.
				switch (itemp) {
				case 0:
					resId = R.drawable.led_dotglow;
					break;
				case 1:
					resId = R.drawable.led_rsquare;
					break;
				case 2:
					resId = R.drawable.led_square;
					break;
				}
				
				if (resId > 0) {
					mLedView.setTileImage(LedView.LED_ON, resId);
				}
			} catch (NumberFormatException e) {
				// ignore malformed values
			}
			
		} else if (key.equals(AppConstants.PREF_SCREEN_MIRROR)) {
			
			// the value may hold several options separated by '|'
			String temp = prefs.getString(AppConstants.PREF_SCREEN_MIRROR, "0");
			final String[] opts;
			// split takes a regex, so the bar has to be escaped; for example, "1|2" becomes {"1",
			// "2"}.
			if(temp.contains("|")) {
				opts = temp.split("\\|");
			} else {
				opts = new String[] { temp };
			}
			try {
				
				LedSourceAdapter lsa = mLedView.getSourceAdapter();
				
				if (lsa != null && opts != null && opts.length > 0) {
					int itemp;
					// Both flags are cleared first so that an option the user removed turns off.
					// After that, "1|2" goes to (true,false) and then (true,true), each step
					// keeping the other flag.
					lsa.setMirror(false, false);
					for(int i = 0; i < opts.length; i++) {
						// Empty pieces are not skipped here, so "|2" throws on its empty first
						// piece and the loop stops with the flags still at (false,false).
						itemp = Integer.parseInt(opts[i]);
						if (itemp == 1) {
							lsa.setMirror(true, lsa.getMirrorVert());
						} else if (itemp == 2) {
							lsa.setMirror(lsa.getMirrorHoriz(), true);
						}
						
					}
				}
			} catch (NumberFormatException nfe) {
				// ignore malformed values
			}
			
			
		
		} else if (key.equals(AppConstants.PREF_SCREEN_BRIGHTNESS)) {
			this.setScreenBrightness(prefs.getInt(AppConstants.PREF_SCREEN_BRIGHTNESS, 100));
			
		} else if (key.equals(AppConstants.PREF_SCREEN_LOCK)) {
			int itemp;
			itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_SCREEN_LOCK, "0"));
			this.setScreenLock(itemp);
			
		}
	}

	private void init() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
		mInputView.setText(prefs.getString(AppConstants.PREF_DISPLAY_TEXT, getActivity().getString(R.string.pref_default_scrolling_text)));

		// A single try block covers every parsed value, so the first malformed number stops all
		// settings after it. For example, a bad direction skips speed, colors, size, mirror,
		// brightness, lock and LED type; only the display text, set before the try, is always
		// applied.
		try {
			String temp;
			int itemp;
			
			temp = prefs.getString(AppConstants.PREF_ANIM_DIRECTION, "1");
			itemp = Integer.parseInt(temp);
			mInputView.setScrollDirection(itemp);
			
			itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_ANIM_EFFECT_TYPE, "1"));
			mInputView.setEffectType(itemp);
			
			mInputView.setScrollSpeed(prefs.getInt(AppConstants.PREF_ANIM_SPEED, 18));
			
			mInputView.setTextActiveColor(prefs.getInt(AppConstants.PREF_LED_ACTIVE_COLOR, 0xFFFA4202));			
			mInputView.setTextInactiveColor(prefs.getInt(AppConstants.PREF_LED_INACTIVE_COLOR, 0xFF150E08));			
			mInputView.setTextAlternateColor(prefs.getInt(AppConstants.PREF_LED_ALTERNATE_COLOR, 0xFFFAA88B));
			mInputView.setUseMultiColor(prefs.getBoolean(AppConstants.PREF_LED_USE_MULTI_COLOR, false));
			
			itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_LED_SIZE, "24"));
			this.mLedView.setTileSize(itemp);
			
			temp = prefs.getString(AppConstants.PREF_SCREEN_MIRROR, "0");
			final String[] opts;
			if(temp.contains("|")) {
				opts = temp.split("\\|");
			} else {
				opts = new String[] { temp };
			}
			
			final LedSourceAdapter lsa = mLedView.getSourceAdapter();
			
			if (lsa != null && opts != null && opts.length > 0) {
				lsa.setMirror(false, false);
				for(int i = 0; i < opts.length; i++) {
					// Empty pieces are skipped: "|2" splits into {"", "2"}, and only the vertical
					// flag is turned on.
					if (!StringHelper.isNullOrEmpty(opts[i])) {
						itemp = Integer.parseInt(opts[i]);
						if (itemp == 1) {
							lsa.setMirror(true, lsa.getMirrorVert());
						} else if (itemp == 2) {
							lsa.setMirror(lsa.getMirrorHoriz(), true);
						}
					}
				}
			}
			
			this.setScreenBrightness(prefs.getInt(AppConstants.PREF_SCREEN_BRIGHTNESS, 100));		
			itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_SCREEN_LOCK, "0"));
			this.setScreenLock(itemp);
			
			// The LED type comes last and uses the same 0-to-2 image mapping as the change
			// listener.
			itemp = Integer.parseInt(prefs.getString(AppConstants.PREF_LED_TYPE, "0"));
			int resId = 0;
			
			switch (itemp) {
			case 0:
				resId = R.drawable.led_dotglow;
				break;
			case 1:
				resId = R.drawable.led_rsquare;
				break;
			case 2:
				resId = R.drawable.led_square;
				break;
			}
			
			if (resId > 0) {
				mLedView.setTileImage(LedView.LED_ON, resId);
			}

			
		} catch (NumberFormatException nfe) {
			Log.e("LedViewFragment", "Error: Number format exception " + nfe);
		}

	}
	
	private void setScreenBrightness(final int brightness) {
		final WindowManager.LayoutParams lp = this.getActivity()
				.getWindow().getAttributes();

		// Converts the percent into the 0-to-1 range of screenBrightness; the float cast avoids
		// integer division, so 50 gives 0.5f rather than 0.
		lp.screenBrightness = (float) brightness / 100;

		// Writing the params back is what makes the window apply the new brightness.
		this.getActivity().getWindow().setAttributes(lp);
	}
	
	private void setScreenLock(final int lockOrientation) {

		// Values outside 0 to 4 pass SCREEN_ORIENTATION_UNSPECIFIED, the same as 0.
		int req = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		switch (lockOrientation) {
		case 0: // none
			req = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		case 1: // landscape
			req = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 2:
			req = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 3:
			req = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;		
		case 4:
			req = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		}

		// Requesting UNSPECIFIED for 0 replaces any orientation that was locked earlier.
		this.getActivity().setRequestedOrientation(req);
	}
	
}
