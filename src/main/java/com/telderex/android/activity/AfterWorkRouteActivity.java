/*
 * Uses AfterWorkRouteView as the whole content and keeps isActivityRun true only between onResume
 * and onPause. showGuideView lays WorkRouteGuideView over the screen in a full-size PopupWindow
 * anchored to the view's title bar, and each of its three click targets dismisses it.
 * onActivityResult closes this screen with result 2001 when a child returns for request 2003, or
 * for request 3004 with result 10055.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AfterWorkRouteView;
import com.telderex.android.view.WorkRouteGuideView;

public class AfterWorkRouteActivity extends NormalActivity {
	public final static int WORK = 1;
	public final static int AFTER_WORK = 2;
	/**
	 * Public flag that other code can read to learn whether this activity is in the foreground; it
	 * is set before super in onResume and before super in onPause.
	 */
	public boolean isActivityRun;
	private WorkRouteGuideView guideView;
	private PopupWindow guideWindow;
	private boolean hasShowGuide;
	static final int BACK_TO_INDEX_MY_ROUTE = 2001;
	private AfterWorkRouteView workRouteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workRouteView = new AfterWorkRouteView(this);
		setContentView(workRouteView);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.near_route_back_button:
			onBackPressed();
			break;
		}
	}

	public void showGuideView() {
		// The guide view and the popup are created once and reused on later calls; the click
		// listeners are attached again on every call.
		if (guideView == null) {
			guideView = new WorkRouteGuideView(this);
		}
		OnWindowButtonClickListener listener = new OnWindowButtonClickListener();
		guideView
				.findViewById(R.id.work_route_guide_window_skip_button)
				.setOnClickListener(listener);
		guideView.findViewById(R.id.work_route_guide_main_layout)
				.setOnClickListener(listener);
		guideView.findViewById(R.id.work_route_guide_window_add_button)
				.setOnClickListener(listener);

		if (guideWindow == null) {
			guideWindow = new PopupWindow(guideView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		}
		guideWindow.setFocusable(true);
		// PopupWindow needs a background drawable to close on outside touches or back on many
		// platform versions.
		guideWindow
				.setBackgroundDrawable(new BitmapDrawable());
		// A y offset of minus the title bar's height puts the popup's top at the bar's top instead
		// of below it. For example, a 48 px bar gives an offset of -48. If the bar has not been
		// laid out yet, getHeight is 0 and the popup sits below it.
		guideWindow
				.showAsDropDown(
						workRouteView
								.findViewById(R.id.dortezo_index_title_layout),
						0,
						-workRouteView
								.findViewById(R.id.dortezo_index_title_layout)
								.getHeight());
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

	/**
	 * Empty, so focus changes trigger nothing here and the guide appears only when showGuideView
	 * is called.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2003) {
			setResult(BACK_TO_INDEX_MY_ROUTE);
			finish();
		} else if(requestCode == 3004 && resultCode == 10055) {
			setResult(BACK_TO_INDEX_MY_ROUTE);
			finish();
		}
	}

	/**
	 * All three targets (the backdrop, the add button and the skip button) do the same thing and
	 * simply dismiss the popup.
	 */
	private class OnWindowButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.work_route_guide_main_layout:
				guideWindow.dismiss();
				break;
			case R.id.work_route_guide_window_add_button:
				guideWindow.dismiss();
				break;
			case R.id.work_route_guide_window_skip_button:
				guideWindow.dismiss();
				break;
			}
		}

	}
}
