/*
 * AdMob adapter. The AdMob network is not rebuilt here: a banner shows a plain placeholder in
 * its place.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ExtAdmob extends BaseAdExtension {
	public static final int ID = 1;
	public static final int AdBanner = 1;

	private final AdVariable mUnit;
	private View mBanner;

	public ExtAdmob(AdManager manager, AdVariable unit) {
		super(manager);
		mUnit = unit;
	}

	@Override
	public int getId() {
		return ID;
	}

	/**
	 * A banner shown earlier goes once the app no longer shows ads.
	 */
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		if (mBanner != null && !mManager.isAdvertisingActive()) {
			((ViewGroup) mBanner.getParent()).removeView(mBanner);
			mBanner = null;
		}
	}

	@Override
	public void show(int adType, Activity activity, ViewGroup layout) {
		if (adType == mUnit.adType && mManager.isAdvertisingActive()) {
			layout.removeAllViews();
			mBanner = AdPlaceholder.banner(activity, "AdMob banner " + mUnit.unitId + " " + mKeywords);
			layout.addView(mBanner);
			mHadResponse = true;
		}
	}
}
