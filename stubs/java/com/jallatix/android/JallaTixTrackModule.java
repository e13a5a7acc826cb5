/*
 * Stand-in for the ad tracking module, which reports actions to the ad server. The server is not
 * rebuilt: this stand-in only logs each pushed action's number and params.
 */
package com.jallatix.android;

import android.util.Log;

public class JallaTixTrackModule {
	private static final JallaTixTrackModule INSTANCE = new JallaTixTrackModule();

	public static JallaTixTrackModule getInstance() {
		return INSTANCE;
	}

	public void pushJallaTixAction(int type, JallaTixAction action) {
		Log.i("JallaTixTrackModule", type + " " + action.params);
	}
}
