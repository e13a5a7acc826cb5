package com.jallatix.android;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video ad's view; when it leaves its window it tells the activity through its callback.
 */
public class JallaTixVideoView extends VideoView {
	private VideoViewCallback callback;

	public JallaTixVideoView(Context context) {
		super(context);
	}

	public void setCallback(VideoViewCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// With no callback set, leaving the window tells nobody.
		if (callback != null) {
			callback.onVideoViewDestroy();
		}
	}

	/**
	 * Relays the view's removal to the activity that created it.
	 */
	public static class VideoViewCallback {
		private final JallaTixActivity activity;

		public VideoViewCallback(JallaTixActivity activity) {
			this.activity = activity;
		}

		void onVideoViewDestroy() {
			activity.onVideoViewDestroy();
		}
	}
}
