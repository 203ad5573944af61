/*
 * A preference that, when clicked, opens a market details page whose package id is a fixed prefix
 * followed by the android:text attribute, and shows a toast when no app can handle the link.
 */
package com.caltenix.utilslib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

public class MarketProductPreference extends Preference {

	private static final String marketurl = "market://details?id=com.caltenix.";
	private static final String androidns = "http://schemas.android.com/apk/res/android";

	private Context mContext;
	private String mProductName;

	public MarketProductPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Read once at construction; without the attribute the name is null, and clicks do nothing
		// beyond the base handling.
		mProductName = attrs.getAttributeValue(androidns, "text");
	}

	@Override
	protected void onClick() {
		super.onClick();

		if (mProductName != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(marketurl+mProductName));
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "Error: Could not load Play Store...", Toast.LENGTH_LONG).show();
			}
		}
	}
}
