/*
 * Connects a WebView's chrome events to a JallaTixActivity. Load progress drives the window's
 * progress bars, and a page's full-screen view is laid over the decor view until it is hidden.
 */
package com.jallatix.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a page's load progress in the activity's progress bars, and a page's full-screen view
 * over the activity.
 */
public class JallaTixChromeClient extends WebChromeClient {
	private final JallaTixActivity activity;
	/**
	 * Non-null exactly while a full-screen view is on the decor; customViewCallback is kept
	 * alongside it until the hide.
	 */
	private View customView;
	private CustomViewCallback customViewCallback;

	public JallaTixChromeClient(JallaTixActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The window's progress runs from 0 to 10000.
		activity.setProgress(newProgress * 100);
		// For example, 40 sets 4000 and leaves the bars up, while 100 hides both.
		if (newProgress >= 100) {
			activity.setProgressBarIndeterminateVisibility(false);
			activity.setProgressBarVisibility(false);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second request while one view is showing is declined by calling its callback at once,
		// so the decor holds at most one such view.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		decor.addView(view, JallaTixActivity.COVER_SCREEN_PARAMS);
		customView = view;
		customViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		// Hiding with nothing shown does nothing, so a callback is never called twice.
		if (customView == null) {
			return;
		}
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		decor.removeView(customView);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}

	public boolean isCustomViewShowing() {
		return customView != null;
	}
}
