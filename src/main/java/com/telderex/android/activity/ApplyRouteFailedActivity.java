/*
 * Failure screen whose handled click simply finishes it, returning to the previous screen.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 申请路线失败。“重新申请”回到路线详情，可再次申请。
 */
public class ApplyRouteFailedActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_failed);
	}

	public void onViewClick(View v) {
		finish();
	}
}
