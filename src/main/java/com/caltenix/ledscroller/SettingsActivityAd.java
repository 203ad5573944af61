package com.caltenix.ledscroller;

import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltenix.ledscroller_base.R;
import com.caltenix.ledscroller_base.SettingsActivity;
import com.caltenix.utilslib.adman.AdManager;
import com.caltenix.utilslib.adman.ExtAdmob;

/**
 * Ad-enabled settings screen. It returns to MainActivityAd instead of the base activity, and it
 * pauses and resumes the shared AdManager.
 */
public class SettingsActivityAd extends SettingsActivity
{
	
	@Override
	public void startMainActivity() {
		Intent i = new Intent(this, MainActivityAd.class);
		// "hide_settings" is set to true on the Intent that starts MainActivityAd.
		i.putExtra("hide_settings", true);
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
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.AdLayout);
		// The banner is shown only if ads are active and the layout defines AdLayout.
		if (am.isAdvertisingActive() && (adLayout != null)) {
			ViewGroup.LayoutParams lp = adLayout.getLayoutParams();
			// Converts 52 dp to pixels, e.g. density 2.0 gives 104 px, before the banner is
			// attached.
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			am.showUnManaged(ExtAdmob.ID, ExtAdmob.AdBanner, this, adLayout);
		}
	}

}
