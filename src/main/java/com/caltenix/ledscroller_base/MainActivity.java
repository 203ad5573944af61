/*
 * Hosts LedViewFragment full screen and, when the layout contains menu_frame, a
 * PreferenceListFragment beside it. In a single-pane layout the first launch in a process goes to
 * SettingsActivity and finishes, unless the intent carries hide_settings set to true. onResume
 * registers the content fragment as a shared-preference listener and registers a receiver for the
 * SHOWUI broadcast, and onPause undoes both, so the two methods must stay paired. doHideUI hides
 * or shows the settings pane, action bar and system bars. A touch, the SHOWUI broadcast or the
 * navigation bar coming back all restore the UI.
 */
package com.caltenix.ledscroller_base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Main activity, hosts the LED view and, when there is room, the settings pane
 */
public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Static, so it outlives this activity instance within the process; it becomes true at the end
	 * of every onCreate.
	 */
	private static boolean mRunning = false;
	
	private LedViewFragment mContent;
	private PreferenceListFragment mPrefs;
	/**
	 * True only for the two-pane layout; in that case the settings menu item is left out.
	 */
	private boolean mStaticMenuAvailable = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.responsive_content_frame);
		
		// The presence of menu_frame in the inflated layout is what selects the single-pane or
		// two-pane behaviour.
		if(findViewById(R.id.menu_frame) == null)
        {
			
            // if the menu is not present, then we won't be using a side bar menu
			mStaticMenuAvailable = false;
            // hide the action bar home button and title
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            boolean hidesettings = false;
            Bundle b = getIntent().getExtras();
            if(b != null) {
                hidesettings = b.getBoolean("hide_settings",false);
            }

            // run settings first if this is the first time it's called
            if(!mRunning && !hidesettings) {
                // startSettingsActivity already calls finish; onCreate still runs to the end, so
                // the fragments are attached and mRunning is set.
                startSettingsActivity();
                finish();
            }
        }
        else {
			mStaticMenuAvailable = true;

            // hide the action bar home button and title
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (mContent == null) {
        	mContent = new LedViewFragment();
        }
        
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
        
		if (mPrefs == null) {
        	// Always created, but attached only when menu_frame exists; doHideUI hides or shows it
        	// in either case.
        	mPrefs = new PreferenceListFragment(R.xml.settings);
        }
        if(findViewById(R.id.menu_frame) != null) {
        	getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mPrefs).commit();
        }
        
    	mRunning = true;
	}
	
	public void startSettingsActivity() {
		Intent i = new Intent(this,SettingsActivity.class);
		startActivity(i);
		finish();
	}
	
    @Override
    protected void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The content fragment is the preference listener, so it must be the same instance that
        // onResume registered.
        prefs.unregisterOnSharedPreferenceChangeListener(mContent);

        // The receiver is registered in onResume, and unregistering one that is not registered
        // throws IllegalArgumentException, so keep these calls paired.
        unregisterReceiver(mShowUIReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setup tasks based on SDK version
        registerReceiver(mShowUIReceiver,
                new IntentFilter("com.caltenix.custom.intent.action.SHOWUI"));

        // Jelly Bean is the level whose flags include hiding the navigation bar in the immersive
        // form used below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            View v = mContent.getView();
            if(v != null) {
                v.setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // The system clears HIDE_NAVIGATION when the user brings the bars
                                // back, so a cleared flag while hidden means the rest of the UI
                                // should return as well.
                                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && mHiddenUI) {
                                    // we just got out of immersive mode
                                    doHideUI(false);
                                }
                            }
                        });
            }
        }

        // register for changes from settings dialog
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(mContent);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is shown, so clearing first stops items from being added
		// twice.
		menu.clear();
		
		// Ids 84, 83 and 82 are matched in onOptionsItemSelected.
		MenuItem it = menu.add(Menu.NONE,84,0,R.string.action_about);
		it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		it = menu.add(Menu.NONE, 83, 0, R.string.action_hide_ui);
		it.setIcon(R.drawable.ic_hideui);
		it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		if(!mStaticMenuAvailable) {
			it = menu.add(Menu.NONE, 82, 0, R.string.action_settings);
			it.setIcon(R.drawable.ic_settings);
			it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 82: // settings selected
				// Opening settings replaces this activity rather than stacking on it.
				startSettingsActivity();
				finish();
				break;
            case 83:
                doHideUI(true);
				break;
            case 84: // about selected
                startActivity(new Intent(this, AboutActivity.class));
				break;
            default:
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the flags passed to setSystemUiVisibility; below Ice Cream Sandwich it returns 0, and
	 * on Jelly Bean or later it returns the three fullscreen and navigation flags combined.
	 */
	private int getVersionSpecificUiFlags() {
		int newVis = 0;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// lay out behind the system bars and hide both status and navigation bars
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newVis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// there is no 'immersive' for ICS, so dim the bars and hide the navigation bar
			newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		return newVis;
	}

	// hide Status Bar and optionally the Navigation Bar
    private boolean mHiddenUI = false;
    /**
     * Hides or shows the settings pane, its frame, the action bar and, when hiding, the system
     * bars; showing does not reset the system UI flags.
     */
    protected void doHideUI(boolean hide) {
        View v = mContent.getView();
        FrameLayout flay = (FrameLayout)findViewById(R.id.menu_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(hide) {
            // hide the menu panel
            ft.hide(mPrefs);
            if (flay != null) {
                flay.setVisibility(View.GONE);
            }
            // hide the system UI
            if (v != null) {
                if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                    // make the view immersive
                    v.setSystemUiVisibility(getVersionSpecificUiFlags());
                }
            }
            getSupportActionBar().hide();
        }
        else {
            ft.show(mPrefs);
            // show the menu panel
            if(flay != null) {
                flay.setVisibility(View.VISIBLE);
            }
            // show the action bar
            getSupportActionBar().show();
        }
        ft.commit();
        // Read by the touch handler, the SHOWUI receiver and the visibility listener to decide
        // whether to restore the UI.
        mHiddenUI = hide;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if(mHiddenUI) {
            // Only the down event restores the UI, so one gesture triggers a single restore.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                doHideUI(false);
            }
	    }
		return super.onTouchEvent(event);
	}

    // lets other components bring the hidden UI back
    private BroadcastReceiver mShowUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action used by the IntentFilter in onResume.
            if(intent.getAction().equals("com.caltenix.custom.intent.action.SHOWUI")) {
                if(mHiddenUI) {
                    // show the UI if we are hidden
                    doHideUI(false);
                }
            }
        }
    };
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void switchContent(Fragment fragment) {
		// The cast requires a LedViewFragment, since mContent is also the preference listener
		// registered in onResume and onPause.
		mContent = (LedViewFragment)fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
}
