package com.caltenix.ledscroller_base;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Settings screen for single-pane devices: the preferences above an ad area, and a Start item that
 * hands over to the sign.
 */
public class SettingsActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_frame);

		// A re-created activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.prefs_frame, new PreferenceListFragment(R.xml.settings)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem it = menu.add(Menu.NONE, 81, 0, R.string.action_start);
		it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 81) {
			// the sign takes the place of the settings screen
			startMainActivity();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void startMainActivity() {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("hide_settings", true);
		startActivity(i);
	}
}
