package com.telderex.android.view;

import android.content.Context;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

/**
 * One car on a user's home page: photo, model, plate, auth label and services. The caller fills
 * the views; the services show "not offered" until it sets them.
 */
public class CarDetailView extends LinearLayout {

	public CarDetailView(Context context) {
		super(context);
		inflate(context, R.layout.car_detail_item, this);
	}
}
