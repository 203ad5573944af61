/*
 * Stand-in for the ad networks' own views: the networks are not rebuilt, so the adapters show
 * this plain placeholder where the network's ad would be.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class AdPlaceholder {

	static TextView banner(Context context, String text) {
		final TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(0xFFFFD54F);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return tv;
	}

	/**
	 * A full-screen placeholder over the activity; a tap closes it.
	 */
	static Dialog fullScreen(Activity activity, String text) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		final TextView tv = banner(activity, text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(tv);
		dialog.show();
		return dialog;
	}
}
