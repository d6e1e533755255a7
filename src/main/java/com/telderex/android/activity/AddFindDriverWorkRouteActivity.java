/*
 * Shows the work-route form for the category named in the launching intent and fills it from
 * results that return under the picker request codes. Results under request codes 2003 and 1200
 * instead close the screen, passing that code back to the caller.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AddFindDriverWorkRouteView;

public class AddFindDriverWorkRouteActivity extends NormalActivity {
    public static final int BACK_FROM_SUCCESS = 2002;
    public static final int BACK_TO_INDEX_MY_ROUTE = 2001;
    public static final int BACK_TO_INDEX_ROUTE_LIST = 2002;
    public static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
    public static final int END_DRIVER_MAP_REQUEST_CODE = 1007;
    public static final int END_INPUT_REQUEST_CODE = 1004;
    public static final int END_MAP_REQUEST_CODE = 1002;
    static final int INPUT_DESC_CODE = 1005;
    public static final int INPUT_DRIVER_DESC_CODE = 1010;
    public static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
    public static final int START_DRIVER_MAP_REQUEST_CODE = 1006;
    public static final int START_INPUT_REQUEST_CODE = 1003;
    public static final int START_MAP_REQUEST_CODE = 1001;
    private AddFindDriverWorkRouteView addWorkRouteView;
    /**
     * Category from the "route_category" extra, kept as text. onCreate also parses it to an int
     * for the view title, so the extras must exist and this one must hold a decimal number.
     */
    public String route_category;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.route_category = getIntent().getExtras().getString("route_category");
        this.addWorkRouteView = new AddFindDriverWorkRouteView(this);
        this.addWorkRouteView.setTitle(Integer.parseInt(this.route_category));
        setContentView(this.addWorkRouteView);
    }

    /**
     * Only the add_work_route_button id acts, and it acts as a back press.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.add_work_route_button:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These are checked first, without looking at data or the result code: 2003 and 1200 each
        // end the screen and return the request code itself as the result.
        if (requestCode == 2003) {
            setResult(requestCode);
            finish();
        } else if (requestCode == 1200) {
            setResult(requestCode);
            finish();
        } else if (requestCode == INPUT_DESC_CODE && data != null) {
            this.addWorkRouteView.setDesc(data.getExtras().getString("text"));
        } else if ((requestCode == START_MAP_REQUEST_CODE || requestCode == START_INPUT_REQUEST_CODE) && data != null) {
            this.addWorkRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 1);
        } else if ((requestCode == END_MAP_REQUEST_CODE || requestCode == END_INPUT_REQUEST_CODE) && data != null) {
            this.addWorkRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 2);
        } else if ((requestCode == START_DRIVER_MAP_REQUEST_CODE || requestCode == START_DRIVER_INPUT_REQUEST_CODE) && data != null) {
            this.addWorkRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 1);
        } else if ((requestCode == END_DRIVER_MAP_REQUEST_CODE || requestCode == END_DRIVER_INPUT_REQUEST_CODE) && data != null) {
            this.addWorkRouteView.setAddrInfo(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"), 2);
        }
    }
}
