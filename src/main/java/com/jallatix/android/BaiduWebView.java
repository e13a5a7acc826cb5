package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;

/**
 * The web view for ads of type "baidu".
 */
public class BaiduWebView extends JallaTixWebView {
	/**
	 * Adds nothing to JallaTixWebView; only its class tells it apart.
	 */
	public BaiduWebView(Activity activity, Intent intent) {
		super(activity, intent);
	}
}
