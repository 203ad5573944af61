/*
 * Ad-supported variant of the main activity. It wires the ad manager into pause and resume, shows
 * an interstitial on some back presses, and adds a "more apps" menu entry. It also opens and
 * closes an analytics session in onStart and onStop and routes settings to the ad-enabled settings
 * screen.
 */
package com.caltenix.ledscroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.caltenix.ledscroller_base.MainActivity;
import com.caltenix.utilslib.AppRater;
import com.caltenix.utilslib.R;
import com.caltenix.utilslib.adman.AdManager;
import com.caltenix.utilslib.adman.ExtAppBrain;

public class MainActivityAd extends MainActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hands the app name and the values 0 and 6 to AppRater on every create.
		AppRater.app_launched(this, getResources().getString(R.string.app_name), 0 , 6);
	}
	
	@Override
	public void startSettingsActivity()
	{
		Intent i = new Intent(this, SettingsActivityAd.class);
		startActivity(i);
	}

	@Override
	protected void onPause() {
		AdManager am = AdManager.instance();
		am.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdManager am = AdManager.instance();
		am.onResume(this);
	}
	
    @Override
    public void onBackPressed() 
    {
        // The counter is persisted in default SharedPreferences, so the cycle carries over between
        // launches.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Load full screen ad if user is exiting (every fourth time)
        int interstitialCount = sp.getInt("interstitial_count", 0);
        // Stored counts run 0→1→2→3→0, so a load happens on the 1st, 5th, 9th, and so on, back
        // press.
        if (interstitialCount == 0) {
    		AdManager am = AdManager.instance();
    		am.load(ExtAppBrain.ID, -1, this);
        }
        if (++interstitialCount > 3) {
        	interstitialCount = 0;
        }
	    SharedPreferences.Editor edit = sp.edit();
	    edit.putInt("interstitial_count", interstitialCount);	    
	    // The counter is committed synchronously before super.onBackPressed, which may finish the
	    // activity.
	    edit.commit();
        
    	super.onBackPressed();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	boolean ret = super.onPrepareOptionsMenu(menu);    
            int ORDER_INDEX_BREAD_CRUMBS = 0;
            int ACTION_MORE_APPS = 138;
	    // Item id 138 must match the case in onOptionsItemSelected, and the item is kept in the
	    // overflow menu.
	    MenuItem menuMoreApps = menu.add(Menu.NONE, ACTION_MORE_APPS, ORDER_INDEX_BREAD_CRUMBS, com.caltenix.ledscroller_pstore_ad.R.string.action_more_apps);
	    menuMoreApps.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return ret;
    }
	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {  	
        switch(item.getItemId()) 
        {
          case 138:
  			try {
  				Intent intent = new Intent(Intent.ACTION_VIEW);
  				// If no installed app handles the market: URI, startActivity throws
  				// ActivityNotFoundException and a toast is shown instead.
  				intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
  				startActivity(intent);
  			}
  			catch (ActivityNotFoundException anfe) {
  			    Toast.makeText(this, "Error: Could not load Play Store...", Toast.LENGTH_LONG).show();
  			}
            break;

          default:
              break;        
        }
  
        // Every item, including 138, still passes to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void doHideUI(boolean hide)
    {
    	super.doHideUI(hide);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Session start here pairs with onEndSession in onStop.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");   	
    }
    
    @Override
    protected void onStop() { 	
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }

}
