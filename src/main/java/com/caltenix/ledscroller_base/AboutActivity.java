package com.caltenix.ledscroller_base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the bundled about page in a full-screen WebView.
 */
public class AboutActivity extends Activity {
	
	private WebView wv_about;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		this.wv_about = (WebView)findViewById(R.id.web_about);
        // Make our background transparent
        this.wv_about.setBackgroundColor(Color.TRANSPARENT);

        // Set the text area scrolling options
        this.wv_about.setInitialScale(0); // Fit the page to our view area
        this.wv_about.getSettings().setDefaultFontSize(14); // Default size for <body>
        // Loads from the app's assets folder, so the page ships inside the package.
        this.wv_about.loadUrl("file:///android_asset/html/about.html");
	}
	

}
