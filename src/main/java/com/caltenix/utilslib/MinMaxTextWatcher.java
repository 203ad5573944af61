package com.caltenix.utilslib;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

/**
 * Clamps a typed integer into [min, max] by rewriting the whole text.
 */
public class MinMaxTextWatcher implements TextWatcher {

	private int mMinVal = 0;
	private int mMaxVal = 100;
	
	public MinMaxTextWatcher(int minval, int maxval) {
		mMinVal = minval;
		mMaxVal = maxval;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		try {
			int val = Integer.parseInt(s.toString());
			if (val > mMaxVal) {
				// replace() fires afterTextChanged again; the clamped value is in range, so the
				// second pass changes nothing.
				s.replace(0, s.length(), String.valueOf(mMaxVal));
			} else if (val < mMinVal && (val <= 0 || val * 10L > mMaxVal)) {
				// A positive value below the minimum may be the start of a valid one, such as 1
				// of 15 with a minimum of 10, so it is kept while another digit may still fit.
				s.replace(0, s.length(), String.valueOf(mMinVal));
			}
		} catch (NumberFormatException ex) {
			// digits past the int range are still a number, beyond the maximum or the minimum
			if (s.toString().matches("-?\\d+")) {
				s.replace(0, s.length(), String.valueOf(s.charAt(0) == '-' ? mMinVal : mMaxVal));
			}
			Log.d("Settings", "Could not parse integer @ afterTextChanged");
		} catch (Exception ex) {
			Log.d("Settings", "Could not parse integer @ afterTextChanged (generic exception)");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
