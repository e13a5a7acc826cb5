package com.jallatix.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view that shows a poster image.
 */
public class PosterView extends ImageView {
	/**
	 * There is no (Context, AttributeSet) constructor, so this view can be built only in code, not
	 * inflated from a layout.
	 */
	public PosterView(Context context) {
		super(context);
	}
}
