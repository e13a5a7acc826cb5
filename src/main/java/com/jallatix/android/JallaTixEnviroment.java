package com.jallatix.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the ad module.
 */
public class JallaTixEnviroment {
	/** The ad activities shown. */
	public static List<Activity> list = new ArrayList<Activity>();
}
