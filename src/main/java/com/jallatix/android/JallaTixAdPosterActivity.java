package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public class JallaTixAdPosterActivity extends Activity {
	/**
	 * Set by the caller before this activity starts; onCreate shows it and onDestroy clears it, so
	 * each view is shown once. A recreation after a configuration change keeps it for the next
	 * instance.
	 */
	static PosterView posterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a process restart the caller's view is gone, so there is nothing to show.
		if (posterView == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent i = getIntent();
		if (i != null) {
			setRequestedOrientation(i.getIntExtra("screen",
					ActivityInfo.SCREEN_ORIENTATION_SENSOR));
		}
		JallaTixEnviroment.list.add(this);
		// A view can have only one parent, so it is detached from any earlier container before
		// setContentView.
		ViewParent vp = posterView.getParent();
		if (vp != null) {
			ViewGroup view = (ViewGroup)vp;
			view.removeView(posterView);
			view.removeAllViews();
		}
		// Alpha 102 of 255 gives about a 40% black overlay behind the poster.
		getWindow().getDecorView().setBackgroundColor(Color.argb(102,0,0,0));
		setContentView(posterView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On a configuration change the next instance detaches the view in onCreate.
		if (posterView == null || isChangingConfigurations()) {
			return;
		}
		ViewParent vp = posterView.getParent();
		if (vp != null) {
			ViewGroup view = (ViewGroup)vp;
			view.removeView(posterView);
			view.removeAllViews();
		}
		posterView = null;
	}
}
