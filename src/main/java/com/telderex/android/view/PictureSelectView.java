package com.telderex.android.view;

import android.content.Context;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

/**
 * Bottom chooser for a picture: take a photo, pick from the gallery, or cancel. The caller shows
 * it in a PopupWindow and handles the three picture_select_* buttons.
 */
public class PictureSelectView extends LinearLayout {

	public PictureSelectView(Context context) {
		super(context);
		inflate(context, R.layout.picture_select, this);
	}
}
