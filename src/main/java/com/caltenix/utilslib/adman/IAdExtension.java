package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
 * One ad network adapter, installed in the AdManager and found by its id.
 */
public interface IAdExtension {
	int getId();

	void setKeywords(List<String> keywords);

	/**
	 * The adapter follows the activity in front.
	 */
	void onResume(Activity activity);

	void onPause();

	/**
	 * Loads and shows the adapter's full-screen content; adType -1 is the adapter's own kind.
	 */
	void load(int adType, Activity activity);

	/**
	 * Shows an ad of adType inside the given layout.
	 */
	void show(int adType, Activity activity, ViewGroup layout);

	/**
	 * True once the network has answered a load.
	 */
	boolean hadResponse();
}
