package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's ad adapters, hands them the keywords and the activity in front, and says
 * whether ads are shown at all: not once "pref_app_silent" is set.
 */
public class AdManager {
	private static final AdManager mInstance = new AdManager();

	private Context mContext;
	private final List<IAdExtension> mAdapters = new ArrayList<IAdExtension>();

	private AdManager() {
	}

	public static AdManager instance() {
		return mInstance;
	}

	/**
	 * Starts with the Belmetix offers adapter, which the remove-ads screen relies on.
	 */
	public void start(Context context) {
		mContext = context.getApplicationContext();
		mAdapters.clear();
		mAdapters.add(new ExtBelmetix(this));
	}

	public void installAdapters(Context context, List<IAdExtension> adapters) {
		mAdapters.addAll(adapters);
	}

	public void setKeywords(List<String> keywords) {
		for (IAdExtension iax : mAdapters) {
			iax.setKeywords(keywords);
		}
	}

	public void onResume(Activity activity) {
		for (IAdExtension iax : mAdapters) {
			iax.onResume(activity);
		}
	}

	public void onPause() {
		for (IAdExtension iax : mAdapters) {
			iax.onPause();
		}
	}

	public boolean isAdvertisingActive() {
		return !PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_app_silent", false);
	}

	public IAdExtension getOptimalAdapter(int id) {
		for (IAdExtension iax : mAdapters) {
			if (iax.getId() == id) {
				return iax;
			}
		}
		return null;
	}

	public void load(int id, int adType, Activity activity) {
		final IAdExtension iax = getOptimalAdapter(id);
		if (iax != null) {
			iax.load(adType, activity);
		}
	}

	public void showUnManaged(int id, int adType, Activity activity, ViewGroup layout) {
		final IAdExtension iax = getOptimalAdapter(id);
		if (iax != null) {
			iax.show(adType, activity, layout);
		}
	}
}
