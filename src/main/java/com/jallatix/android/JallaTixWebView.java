package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the ad pages: it runs the page's scripts, keeps followed links in itself and
 * loads the address in the intent's "lpg" extra.
 */
public class JallaTixWebView extends WebView {
	public JallaTixWebView(Activity activity, Intent intent) {
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links loading in this view instead of handing them
		// to another app.
		setWebViewClient(new WebViewClient());
		loadUrl(intent.getStringExtra("lpg"));
	}
}
