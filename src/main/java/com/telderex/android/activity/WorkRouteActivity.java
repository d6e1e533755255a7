/*
 * Hosts a WorkRouteView built in code and can lay a full-screen guide popup over it. isActivityRun
 * records whether the activity is between onResume and onPause. showGuideView anchors the popup at
 * that view's title layout, and each of the guide's three clickable views only dismisses it.
 * Results with request 2003, or with request 3004 and result 10055, are passed up as
 * BACK_TO_INDEX_MY_ROUTE, and this activity then finishes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.WorkRouteGuideView;
import com.telderex.android.view.WorkRouteView;

public class WorkRouteActivity extends NormalActivity{
    public boolean isActivityRun;
    /**
     * Result code set just before finishing in onActivityResult.
     */
    static final int BACK_TO_INDEX_MY_ROUTE = 2001;
    public static final int WORK = 1;
    public static final int AFTER_WORK = 2;
    private WorkRouteGuideView guideView;
    private PopupWindow guideWindow;
    private boolean hasShowGuide;
    private WorkRouteView workRouteView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        workRouteView = new WorkRouteView(this);
        setContentView(workRouteView);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
            case R.id.near_route_back_button:
                this.onBackPressed();
                break;
			default:
				break;
		}
	}

    /**
     * The upward offset equals the title layout's height, which is zero until layout. The popup's
     * top therefore meets the title's top only once the view has been measured.
     */
    public void showGuideView(){
        guideView = new WorkRouteGuideView(this);
        OnWindowButtonClickListener listener = new OnWindowButtonClickListener();
        guideView.findViewById(R.id.work_route_guide_window_skip_button).setOnClickListener(listener);
        guideView.findViewById(R.id.work_route_guide_main_layout).setOnClickListener(listener);
        guideView.findViewById(R.id.work_route_guide_window_add_button).setOnClickListener(listener);
        // The popup is created on the first call and reused on later calls.
        if(guideWindow == null){
            guideWindow = new PopupWindow(guideView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
        }
        guideWindow.setFocusable(true);
        guideWindow.setBackgroundDrawable(new BitmapDrawable());
        guideWindow.showAsDropDown(workRouteView.findViewById(R.id.dortezo_index_title_layout),0,-workRouteView.findViewById(R.id.dortezo_index_title_layout).getHeight());
    }

    @Override
    protected void onResume() {
        // Set before super here, and cleared before super in onPause.
        isActivityRun = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivityRun = false;
        super.onPause();
    }

    private class OnWindowButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All three targets only dismiss the popup; any other id does nothing.
            switch (v.getId()){
                case R.id.work_route_guide_window_skip_button:
                    guideWindow.dismiss();
                    break;
                case R.id.work_route_guide_main_layout:
                    guideWindow.dismiss();
                    break;
                case R.id.work_route_guide_window_add_button:
                    guideWindow.dismiss();
                    break;
            }
        }

    }

    /**
     * Empty override, so focus changes are ignored here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2003 finishes the activity whatever the result code; request 3004 finishes it
        // only with result 10055. Any other result leaves the activity open.
        if (requestCode == 2003) {
            setResult(BACK_TO_INDEX_MY_ROUTE);
            finish();
        }else if(requestCode == 3004 && resultCode == 10055){
            setResult(BACK_TO_INDEX_MY_ROUTE);
            finish();
        }
    }
}
