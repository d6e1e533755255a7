/*
 * Shows the long-route form view as the whole screen and fills it from results that come back
 * under its request codes. Picked addresses go into the start or end slot and description text
 * goes into the description. Driver and non-driver codes lead to the same view calls. The success
 * page's result is turned into a result code for this screen's caller, and the screen then
 * finishes.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AddFindDriverLongRouteView;

public class AddFindDriverLongRouteActivity extends NormalActivity {
    /**
     * 2003 is the request code for the success page; 2001 and 2002 are the result codes this
     * screen hands back after it.
     */
    public static final int BACK_FROM_SUCCESS = 2003;
    public static final int BACK_TO_INDEX_MY_ROUTE = 2001;
    public static final int BACK_TO_INDEX_ROUTE_LIST = 2002;
    /**
     * Request codes for the start address pickers (1001, 1003, 1006, 1008), the end address
     * pickers (1002, 1004, 1007, 1009) and the description inputs (1005, 1010).
     */
    public static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
    public static final int END_DRIVER_MAP_REQUEST_CODE = 1007;
    public static final int END_INPUT_REQUEST_CODE = 1004;
    public static final int END_MAP_REQUEST_CODE = 1002;
    public static final int INPUT_DESC_CODE = 1005;
    public static final int INPUT_DRIVER_DESC_CODE = 1010;
    public static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
    public static final int START_DRIVER_MAP_REQUEST_CODE = 1006;
    public static final int START_INPUT_REQUEST_CODE = 1003;
    public static final int START_MAP_REQUEST_CODE = 1001;
    private AddFindDriverLongRouteView addRouteView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addRouteView = new AddFindDriverLongRouteView(this);
        setContentView(this.addRouteView);
    }

    /**
     * Only the back button id is handled, as a back press; clicks on any other view do nothing.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.add_find_driver_long_route_back_button:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address results carry name, province, latitude and longitude extras, and the last
        // argument picks the slot: 1 for start, 2 for end. These branches go by request code and
        // non-null data alone, so the result code plays no part.
        if ((requestCode == START_MAP_REQUEST_CODE || requestCode == START_INPUT_REQUEST_CODE) && data != null) {
            this.addRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 1);
        } else if ((requestCode == END_MAP_REQUEST_CODE || requestCode == END_INPUT_REQUEST_CODE) && data != null) {
            this.addRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 2);
        } else if (requestCode == INPUT_DESC_CODE && data != null) {
            this.addRouteView.setDesc(data.getExtras().getString("text"));
        } else if ((requestCode == START_DRIVER_MAP_REQUEST_CODE || requestCode == START_DRIVER_INPUT_REQUEST_CODE) && data != null) {
            this.addRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 1);
        } else if ((requestCode == END_DRIVER_MAP_REQUEST_CODE || requestCode == END_DRIVER_INPUT_REQUEST_CODE) && data != null) {
            this.addRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 2);
        } else if (requestCode == INPUT_DRIVER_DESC_CODE && data != null) {
            this.addRouteView.setDesc(data.getExtras().getString("text"));
        } else if (requestCode == BACK_FROM_SUCCESS && resultCode == 1200) {
            setResult(BACK_TO_INDEX_MY_ROUTE);
            finish();
        } else if (requestCode == BACK_FROM_SUCCESS && resultCode == 1211) {
            setResult(BACK_TO_INDEX_ROUTE_LIST);
            finish();
        } else if (requestCode == BACK_FROM_SUCCESS) {
            setResult(requestCode);
            finish();
        } else if (requestCode == 1200) {
            setResult(requestCode);
            finish();
        }
    }
}
