/*
 * AdMob adapter. The AdMob network is not rebuilt here: a banner shows a plain placeholder in
 * its place.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.view.ViewGroup;

public class ExtAdmob extends BaseAdExtension {
	public static final int ID = 1;
	public static final int AdBanner = 1;

	private final AdVariable mUnit;

	public ExtAdmob(AdManager manager, AdVariable unit) {
		super(manager);
		mUnit = unit;
	}

	@Override
	public int getId() {
		return ID;
	}

	@Override
	public void show(int adType, Activity activity, ViewGroup layout) {
		if (adType == mUnit.adType && mManager.isAdvertisingActive()) {
			layout.removeAllViews();
			layout.addView(AdPlaceholder.banner(activity, "AdMob banner " + mUnit.unitId + " " + mKeywords));
			mHadResponse = true;
		}
	}
}
