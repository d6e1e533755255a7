package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the index pages that subclass it (HomeView); each page inflates its own layout into it.
 */
public class IndexView extends LinearLayout {

	public IndexView(Context context) {
		super(context);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
