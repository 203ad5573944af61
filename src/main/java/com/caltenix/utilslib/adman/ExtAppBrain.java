/*
 * AppBrain adapter. The AppBrain network is not rebuilt here: its interstitial is a plain
 * full-screen placeholder screen.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;

public class ExtAppBrain extends BaseAdExtension {
	public static final int ID = 2;

	public ExtAppBrain(AdManager manager) {
		super(manager);
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void load(int adType, Activity activity) {
		if (mManager.isAdvertisingActive()) {
			AdPlaceholder.fullScreen(activity, "AppBrain interstitial " + mKeywords);
			mHadResponse = true;
		}
	}
}
