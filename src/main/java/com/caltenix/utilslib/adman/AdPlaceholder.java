/*
 * Stand-in for the ad networks' own views: the networks are not rebuilt, so the adapters show
 * this plain placeholder where the network's ad would be: a banner view, or a full-screen activity
 * of its own.
 */
package com.caltenix.utilslib.adman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdPlaceholder extends Activity {
	private static final String EXTRA_TEXT = "text";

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
	 * Starts the full-screen placeholder as a screen of its own, which outlives the activity.
	 */
	static void fullScreen(Activity activity, String text) {
		activity.startActivity(new Intent(activity, AdPlaceholder.class).putExtra(EXTRA_TEXT, text));
	}

	/**
	 * Shows the text full screen; a tap closes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView tv = banner(this, getIntent().getStringExtra(EXTRA_TEXT));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(tv);
	}
}
