/*
 * Gives adapters shared state and no-op lifecycle, load and show methods, so a subclass overrides
 * only what its network does.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * What the adapters share: their manager, the keywords and whether the network has answered.
 */
abstract class BaseAdExtension implements IAdExtension {
	protected final AdManager mManager;
	protected List<String> mKeywords = new ArrayList<String>();
	/**
	 * Subclasses set this once a network answers; nothing here resets it.
	 */
	protected boolean mHadResponse = false;

	BaseAdExtension(AdManager manager) {
		mManager = manager;
	}

	@Override
	public void setKeywords(List<String> keywords) {
		// Copies the list, so later changes to the caller's list do not reach this adapter.
		mKeywords = new ArrayList<String>(keywords);
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause() {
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
