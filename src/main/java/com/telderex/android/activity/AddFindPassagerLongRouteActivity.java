/*
 * Shows the long-route form only after a status check from GetDriverStatusAsyncTask. onCreate sets
 * no content of its own. The task's callback either builds the form view or sends the user to the
 * vehicle screen and finishes; a failed check also finishes. Once the form exists,
 * onActivityResult feeds it picked addresses, descriptions and a chosen city. It also turns the
 * success page's result into a result code for this screen's caller.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.api.user.GetDriverStatusAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.FindPassagerLongRouteView;

import java.util.HashMap;

public class AddFindPassagerLongRouteActivity extends NormalActivity {
    public static final int BACK_FROM_SUCCESS = 2003;
    public static final int BACK_TO_INDEX_MY_ROUTE = 2001;
    public static final int BACK_TO_INDEX_ROUTE_LIST = 2002;
    public static final int END_DRIVER_INPUT_REQUEST_CODE = 1009;
    public static final int END_DRIVER_MAP_REQUEST_CODE = 1007;
    public static final int END_INPUT_REQUEST_CODE = 1004;
    public static final int END_MAP_REQUEST_CODE = 1002;
    public static final int INPUT_DESC_CODE = 1005;
    public static final int INPUT_DRIVER_DESC_CODE = 1010;
    /**
     * Request code for the city picker, whose result goes to setCity rather than setAddrInfo.
     */
    public static final int SELECT_CITY = 20015;
    public static final int START_DRIVER_INPUT_REQUEST_CODE = 1008;
    public static final int START_DRIVER_MAP_REQUEST_CODE = 1006;
    public static final int START_INPUT_REQUEST_CODE = 1003;
    public static final int START_MAP_REQUEST_CODE = 1001;
    /**
     * Null until the status check succeeds and builds it.
     */
    private FindPassagerLongRouteView addRouteView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task runs with one empty parameter map; its result map is read for "pub_route" and
        // "car_num".
        new GetDriverStatusAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, String>>() {
            public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
                // Only a pub_route of "1" lets the form open; any other value routes to the
                // vehicle screen.
                if (result.getResult() == null || !"1".equals(result.getResult().get("pub_route").toString())) {
                    AddFindPassagerLongRouteActivity.this.showToast("请先添加车辆");
                    Intent intent;
                    Bundle bd;
                    // from_add_route_no_car tells MyDriveActivity which case applies. It is -1
                    // when car_num is above 0 and pub_route is not "1", and 1 when car_num is 0 or
                    // less. Thus car_num "2" gives -1, and "0" gives 1.
                    if (Integer.parseInt(result.getResult().get("car_num").toString()) > 0) {
                        intent = new Intent(AddFindPassagerLongRouteActivity.this, MyDriveActivity.class);
                        bd = new Bundle();
                        bd.putInt("from_add_route_no_car", -1);
                        intent.putExtras(bd);
                        AddFindPassagerLongRouteActivity.this.startActivity(intent);
                        // Finishing right after startActivity leaves only the vehicle screen open.
                        AddFindPassagerLongRouteActivity.this.finish();
                        return;
                    }
                    AddFindPassagerLongRouteActivity.this.showToast("请先添加车辆");
                    intent = new Intent(AddFindPassagerLongRouteActivity.this, MyDriveActivity.class);
                    bd = new Bundle();
                    bd.putInt("from_add_route_no_car", 1);
                    intent.putExtras(bd);
                    AddFindPassagerLongRouteActivity.this.startActivity(intent);
                    AddFindPassagerLongRouteActivity.this.finish();
                    return;
                }
               // The form is built only here, inside the success callback, so no form exists while
               // the check runs.
               AddFindPassagerLongRouteActivity.this.addRouteView = new FindPassagerLongRouteView(AddFindPassagerLongRouteActivity.this);
                AddFindPassagerLongRouteActivity.this.setContentView(AddFindPassagerLongRouteActivity.this.addRouteView);
            }

            // A failed check closes the screen after the toast, so the form is never shown.
            public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
                AddFindPassagerLongRouteActivity.this.showToast("获取用户状态失败");
                AddFindPassagerLongRouteActivity.this.finish();
            }
        }).execute(new HashMap[]{new HashMap()});
    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.add_find_passager_long_route_back_button:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address branches read the name, province, latitude and longitude extras; slot 1 is the
        // start and slot 2 the end, for driver and non-driver codes alike.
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
        } else if (requestCode == SELECT_CITY && data != null) {
            this.addRouteView.setCity(data.getExtras().getString("name"), data.getExtras().getString("province"), data.getExtras().getString("latitude"), data.getExtras().getString("longitude"));
        } else if (requestCode == BACK_FROM_SUCCESS) {
            setResult(requestCode);
            finish();
        } else if (requestCode == 1200) {
            setResult(requestCode);
            finish();
        }
    }
}
