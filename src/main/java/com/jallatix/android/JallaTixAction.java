package com.jallatix.android;

import android.os.Bundle;

/**
 * One event for the tracking module, with its parameters.
 */
public class JallaTixAction {
	/**
	 * Each action starts with its own empty bundle.
	 */
	public Bundle params = new Bundle();
}
