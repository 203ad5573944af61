/*
 * Offers two ways to switch the app to ad-free mode and keeps their rows in step with the ad
 * manager and a points count. onResume resumes the shared AdManager and refreshes both rows.
 * Option one unlocks once the adapter returned by getOptimalAdapter has had a response, and option
 * two once currPoints reaches reqPoints. Unlocking hides that option's button, relabels the exit
 * button and stores pref_app_silent as true.
 */
package com.caltenix.utilslib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.caltenix.utilslib.adman.AdManager;
import com.caltenix.utilslib.adman.ExtBelmetix;
import com.caltenix.utilslib.adman.IAdExtension;

public class AdRemoveActivity extends Activity {

	int currPoints = 0;
	/**
	 * The number of points option two needs; setOption02Status compares currPoints against it.
	 */
	int reqPoints = 100;

	private TextView mOption01Title;
	private TextView mOption01Summary;
	private TextView mOption02Title;
	private TextView mOption02Summary;
	private Button mOption01But;
	private Button mOption02But;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The views looked up below exist only after setContentView inflates this layout.
		setContentView(R.layout.adremove);

		mOption01Title = (TextView)findViewById(R.id.text_opt01_title);
		mOption02Title = (TextView)findViewById(R.id.text_opt02_title);
		mOption01Summary = (TextView)findViewById(R.id.text_opt01_summary);
		mOption02Summary = (TextView)findViewById(R.id.text_opt02_summary);

		mOption01But = (Button)findViewById(R.id.adman_remdlg_opt_button_unlock01);
		mOption02But = (Button)findViewById(R.id.adman_remdlg_opt_button_unlock02);
	}

	// When changing the button to "ad-free" mode, also set the silent pref on
	private void setButtonUnlocked(Button but) {
		// INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
		but.setVisibility(View.INVISIBLE);

		final Button exitbut = (Button)findViewById(R.id.button_back);
		exitbut.setText(getResources().getString(R.string.adman_remdlg_exitbutton_adfree));

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("pref_app_silent", true);
		// Committed on every refresh that finds an option unlocked, so the flag is written again
		// on each resume while the condition holds.
		edit.commit();
	}

	private void setOption01Status() {
		final Resources rs = getResources();
		final AdManager am = AdManager.instance();
		
		// Both outcomes keep the same title and swap only the summary text.
		final IAdExtension iax = am.getOptimalAdapter(ExtBelmetix.ID);
		
		// Any response from the Belmetix adapter counts as unlocking option 1; iax is assumed
		// non-null.
		if (iax.hadResponse() == false) {
			mOption01Title.setText(rs.getString(R.string.adman_remdlg_opt01_title));
			mOption01Summary.setText(rs.getString(R.string.adman_remdlg_opt01_summary));
		} else {
			mOption01Title.setText(rs.getString(R.string.adman_remdlg_opt01_title));
			mOption01Summary.setText(rs.getString(R.string.adman_remdlg_option_unlocked));

			setButtonUnlocked(mOption01But);
		}
	}

	private void setOption02Status() {
		final Resources rs = getResources();

		if (currPoints < reqPoints) {
			// The title is formatted with the current points and the summary with the required
			// points, for example 40 and 100 while still locked.
			mOption02Title.setText(String.format(rs.getString(R.string.adman_remdlg_opt02_title), currPoints));
			mOption02Summary.setText(String.format(rs.getString(R.string.adman_remdlg_opt02_summary), reqPoints));
		} else {
			setButtonUnlocked(mOption02But);

			mOption02Title.setText(String.format(rs.getString(R.string.adman_remdlg_opt02_title), currPoints));
			mOption02Summary.setText(rs.getString(R.string.adman_remdlg_option_unlocked));
		}
	}

	private void setViewStatus() {
		setOption01Status();
		// Both rows are recomputed from current state, so repeated calls give the same result.
		setOption02Status();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdManager am = AdManager.instance();
		am.onResume(this);
		// The rows refresh on every resume; mUpdateResults is the only other refresh, and it
		// covers option two alone.
		setViewStatus();
	}
	
	@Override
	protected void onPause() {
		AdManager am = AdManager.instance();
		// The manager is paused before the activity's own pause handling runs.
		am.onPause();
		super.onPause();
	}

	public void onOption01Button(View v) {
		AdManager am = AdManager.instance();
		// Asks the manager to load from the same adapter id that setOption01Status checks; the row
		// shows the outcome at a later refresh.
		am.load(ExtBelmetix.ID, -1, this);
	}

	/**
	 * Option two has no action here; its row changes only with currPoints.
	 */
	public void onOption02Button(View v) {

	}

	public void onExitButton(View v) {
		finish();
	}
	
	// we need to update the UI from the UI thread. no actual point unless we get async events.
    final Handler mHandler = new Handler();
    /**
     * mHandler is created with the activity on that thread, so posting this runnable through it
     * updates option two's row there.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	setOption02Status();
        }
    };

}
