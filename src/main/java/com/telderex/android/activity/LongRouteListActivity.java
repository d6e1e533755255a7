/*
 * Hosts a LongRouteView as its whole content and closes itself with result 2001 when certain child
 * screens report back.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.LongRouteView;

public class LongRouteListActivity extends NormalActivity {
	static final int BACK_TO_INDEX_MY_ROUTE = 2001;
	private LongRouteView routeView;
	/**
	 * True only between onResume and onPause.
	 */
	public boolean isActivityRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		routeView = new LongRouteView(this);
		setContentView(routeView);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.near_route_back_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		isActivityRun = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isActivityRun = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes with BACK_TO_INDEX_MY_ROUTE when request 2003 returns anything but
		// RESULT_CANCELED, or when request 3004 returns 10055; other results leave the screen
		// open.
		if (requestCode == 2003 && resultCode != RESULT_CANCELED) {
			this.setResult(BACK_TO_INDEX_MY_ROUTE);
			this.finish();
		} else if (requestCode == 3004 && resultCode == 10055) {
			this.setResult(BACK_TO_INDEX_MY_ROUTE);
			this.finish();
		}
	}

}
