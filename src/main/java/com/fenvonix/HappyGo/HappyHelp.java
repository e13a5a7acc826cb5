/*
 * Sets the help layout as this screen's content; it has no other logic.
 */
package com.fenvonix.HappyGo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to play.
 */
public class HappyHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
