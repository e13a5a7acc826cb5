package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;

/**
 * The web view for an ad's landing page.
 */
public class LandingPageWebView extends JallaTixWebView {
	/**
	 * Adds nothing to JallaTixWebView; only its class tells it apart.
	 */
	public LandingPageWebView(Activity activity, Intent intent) {
		super(activity, intent);
	}
}
