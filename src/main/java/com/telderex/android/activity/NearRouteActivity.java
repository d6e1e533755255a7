/*
 * Fills the whole screen with an UcarIndexView and reports BACK_TO_INDEX_MY_ROUTE to its caller
 * before finishing when certain child screens return. isActivityRun is true only between onResume
 * and onPause.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.UcarIndexView;

public class NearRouteActivity extends NormalActivity {
    /**
     * Result code handed back to the caller in onActivityResult.
     */
    static final int BACK_TO_INDEX_MY_ROUTE = 2001;
    /**
     * Set before the super calls in onResume and onPause.
     */
    public boolean isActivityRun;
    private UcarIndexView uCarIndexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is given this activity as its context.
        uCarIndexView = new UcarIndexView(this);
        setContentView(uCarIndexView);
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.near_route_back_button:
                onBackPressed();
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
        // Passes BACK_TO_INDEX_MY_ROUTE up to the caller and closes this screen, both when an add
        // screen (request 2003) returns and for request 3004 with result 10055.
        if (requestCode == 2003 && resultCode != RESULT_CANCELED) {
            setResult(BACK_TO_INDEX_MY_ROUTE);
            finish();
        } else if (requestCode == 3004 && resultCode == 10055) {
            setResult(BACK_TO_INDEX_MY_ROUTE);
            finish();
        }
    }
}
