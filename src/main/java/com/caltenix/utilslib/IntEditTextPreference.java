package com.caltenix.utilslib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An EditTextPreference that stores an int. A value typed as #AARRGGBB is a colour and is shown
 * that way; android:max holds typed numbers in [0, max] through MinMaxTextWatcher.
 */
public class IntEditTextPreference extends EditTextPreference {

	private static final String androidns = "http://schemas.android.com/apk/res/android";

	/**
	 * Set while the super constructor reads the default value, so it has no initializer.
	 */
	private boolean mHex;

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		final int max = attrs.getAttributeIntValue(androidns, "max", -1);
		if (max >= 0) {
			getEditText().addTextChangedListener(new MinMaxTextWatcher(0, max));
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		final String value = a.getString(index);
		mHex = value != null && value.startsWith("#");
		return value;
	}

	@Override
	protected boolean persistString(String value) {
		try {
			return persistInt(value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value));
		} catch (IllegalArgumentException e) {
			// not a number: the stored value stays
			return false;
		}
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		final int value = getPersistedInt(0);
		return mHex ? String.format("#%08X", value) : String.valueOf(value);
	}
}
