package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * What the adapters share: their manager, the keywords, the activity in front and a shown
 * full-screen placeholder, which goes with the activity when it pauses.
 */
abstract class BaseAdExtension implements IAdExtension {
	protected final AdManager mManager;
	protected List<String> mKeywords = new ArrayList<String>();
	protected Activity mActivity;
	protected Dialog mDialog;
	protected boolean mHadResponse = false;

	BaseAdExtension(AdManager manager) {
		mManager = manager;
	}

	@Override
	public void setKeywords(List<String> keywords) {
		mKeywords = new ArrayList<String>(keywords);
	}

	@Override
	public void onResume(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onPause() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mActivity = null;
	}

	@Override
	public void load(int adType, Activity activity) {
	}

	@Override
	public void show(int adType, Activity activity, ViewGroup layout) {
	}

	@Override
	public boolean hadResponse() {
		return mHadResponse;
	}
}
