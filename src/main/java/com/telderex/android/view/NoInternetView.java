package com.telderex.android.view;

import android.content.Context;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

/**
 * Covers a list when loading failed; a tap anywhere on it calls the listener to retry.
 */
public class NoInternetView extends LinearLayout {

	public NoInternetView(Context context, OnClickListener listener) {
		super(context);
		inflate(context, R.layout.no_internet, this);
		findViewById(R.id.no_internet_main_layout).setOnClickListener(listener);
	}
}
