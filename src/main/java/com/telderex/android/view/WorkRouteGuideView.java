package com.telderex.android.view;

import android.content.Context;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

/**
 * Guide shown over an empty commute route list. The caller handles its background and the skip
 * and add buttons.
 */
public class WorkRouteGuideView extends LinearLayout {

	public WorkRouteGuideView(Context context) {
		super(context);
		inflate(context, R.layout.work_route_guide, this);
	}
}
