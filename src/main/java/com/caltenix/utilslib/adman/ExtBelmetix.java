/*
 * Belmetix offers adapter. It asks the Belmetix offer server for the app's offers; any answer
 * counts as a response. The offer wall itself is not rebuilt: the answer shows as a plain
 * full-screen placeholder screen.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;

import com.belmetix.mobile.webview.cpi.PflexCPIManager;
import com.belmetix.mobile.webview.utilities.HttpAsyncTask;

import java.util.HashMap;

public class ExtBelmetix extends BaseAdExtension {
	public static final int ID = 3;

	public ExtBelmetix(AdManager manager) {
		super(manager);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void load(int adType, final Activity activity) {
		final String url = new PflexCPIManager().getCPIStatsUrl() + "/offers/" + activity.getPackageName();
		new HttpAsyncTask(new HttpAsyncTask.Listener() {
			@Override
			public void onResponse(String body) {
				mHadResponse = true;
				if (!activity.isFinishing()) {
					AdPlaceholder.fullScreen(activity, "Belmetix offers: " + body);
				}
			}
		}).execute(url, true, new HashMap<String, String>());
	}
}
