/*
 * Sets up the app process: it records "pref_app_used" as true on every start, then starts the
 * AdManager singleton. It next installs two ad adapters and sets the targeting keywords, so these
 * calls run before any activity uses the manager.
 */
package com.caltenix.ledscroller;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.caltenix.utilslib.adman.AdManager;
import com.caltenix.utilslib.adman.AdVariable;
import com.caltenix.utilslib.adman.ExtAdmob;
import com.caltenix.utilslib.adman.ExtAppBrain;
import com.caltenix.utilslib.adman.IAdExtension;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationAd extends Application
{
	
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor edit = sp.edit();
	    edit.putBoolean("pref_app_used", true);
	    edit.commit();
		
        AdManager am = AdManager.instance();
    	// start is called before adapters are installed and keywords set.
    	am.start(this);
    	
    	List<IAdExtension> adsList = new ArrayList<IAdExtension>();  	
    	// The banner adapter is built with an ad unit id and an empty third value.
    	adsList.add(new ExtAdmob(am, new AdVariable(ExtAdmob.AdBanner, "YOUR_ADMOB_UNIT_ID", "")));   
    	adsList.add(new ExtAppBrain(am));
    	am.installAdapters(this, adsList);
    	
    	// Keywords for ad targeting
    	List<String> keywords = new ArrayList<String>();
    	keywords.add("school");
    	keywords.add("study");
    	
    	am.setKeywords(keywords);
    	   	
    }

}
