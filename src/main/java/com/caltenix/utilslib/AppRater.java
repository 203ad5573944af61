/*
 * Counts each launch in the "apprater" preferences and records the first launch's time. Once both
 * the launch and the day thresholds are met, it shows a three-button dialog that shares the same
 * editor. Rate and never both store the never flag, after which every call returns at once.
 */
package com.caltenix.utilslib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * Counts the app's launches and the days since the first one; once both reach their thresholds it
 * offers to rate the app: open its store page, later, or never (kept).
 */
public class AppRater {
	private static final String PREFS = "apprater";
	private static final String KEY_NEVER = "dontshowagain";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

	public static void app_launched(Context context, String appName, int daysUntilPrompt, int launchesUntilPrompt) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		if (prefs.getBoolean(KEY_NEVER, false)) {
			return;
		}

		final SharedPreferences.Editor editor = prefs.edit();
		// A missing count reads as 0, so the first launch stores 1.
		final long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
		editor.putLong(KEY_LAUNCHES, launches);

		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// 0 marks a first-launch time never stored; it is set once and then kept.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		// 24L makes the day product a long: 30 days is 2,592,000,000 ms, beyond int's
		// 2,147,483,647. With daysUntilPrompt 0, only the launch count decides.
		if (launches >= launchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000) {
			showRateDialog(context, appName, editor);
		}
	}

	private static void showRateDialog(final Context context, String appName, final SharedPreferences.Editor editor) {
		// Later has no listener, so nothing is stored, and the next launch, whose count still
		// meets the threshold, prompts again.
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.apprater_title, appName))
				.setMessage(context.getString(R.string.apprater_message, appName))
				.setPositiveButton(R.string.apprater_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rating sets never before trying to open the store page, so the prompts
						// end even when no store can open it.
						editor.putBoolean(KEY_NEVER, true).commit();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "Error: Could not load Play Store...", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNeutralButton(R.string.apprater_later, null)
				.setNegativeButton(R.string.apprater_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean(KEY_NEVER, true).commit();
					}
				})
				.show();
	}
}
