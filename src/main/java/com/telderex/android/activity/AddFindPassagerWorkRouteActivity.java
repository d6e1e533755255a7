/*
 * Shows the route-adding form only after a driver-status check passes. onCreate starts
 * GetDriverStatusAsyncTask with an empty parameter map. On success with a "pub_route" of "1", it
 * builds AddFindPassagerWorkRouteView, titles it from the integer "route_category" extra and shows
 * it. Otherwise it shows a toast, opens MyDriveActivity with a "from_add_route_no_car" flag
 * derived from "car_num", and finishes. onActivityResult writes the addresses and description
 * picked on other screens back into the view, and passes request codes 2003 and 1200 up as this
 * activity's own result.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.api.user.GetDriverStatusAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.AddFindPassagerWorkRouteView;

import java.util.HashMap;

/**
 * 添加找乘客路线
 */
public class AddFindPassagerWorkRouteActivity extends NormalActivity {
	/**
	 * Request codes for the address pickers. Start codes (1001, 1003, 1006, 1008) fill slot 1 of
	 * setAddrInfo, and end codes (1002, 1004, 1007, 1009) fill slot 2.
	 */
	public final static int START_MAP_REQUEST_CODE = 1001;
	public final static int END_MAP_REQUEST_CODE = 1002;
	public final static int START_INPUT_REQUEST_CODE = 1003;
	public final static int END_INPUT_REQUEST_CODE = 1004;
	public final static int START_DRIVER_MAP_REQUEST_CODE = 1006;
	public final static int END_DRIVER_MAP_REQUEST_CODE = 1007;
	public final static int END_DRIVER_INPUT_REQUEST_CODE = 1009;
	public final static int START_DRIVER_INPUT_REQUEST_CODE = 1008;
	public final static int BACK_TO_INDEX_MY_ROUTE = 2001;
	public final static int BACK_FROM_SUCCESS = 2002;
	public final static int BACK_TO_INDEX_ROUTE_LIST = 2002;
	public final static int INPUT_DRIVER_DESC_CODE = 1010;
	static final int INPUT_DESC_CODE = 1005;
	private AddFindPassagerWorkRouteView addWorkRouteView;
	/**
	 * Read from the launching Intent only on the success path, then passed through
	 * Integer.parseInt, so a non-numeric extra throws NumberFormatException.
	 */
	public String route_category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetDriverStatusAsyncTask task = new GetDriverStatusAsyncTask(
				AddFindPassagerWorkRouteActivity.this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, String>>() {

					@Override
					public void onSuccess(
							BlockingUiAsyncTask.TaskResult<HashMap<String, String>> data) {
						// The form appears only when the server's pub_route value is exactly "1";
						// any other value takes the redirect branch below.
						if (data.getResult() != null
								&& "1".equals(data.getResult().get("pub_route")
										.toString())) {
							route_category = getIntent().getExtras().getString(
									"route_category");
							addWorkRouteView = new AddFindPassagerWorkRouteView(
									AddFindPassagerWorkRouteActivity.this);
							addWorkRouteView.setTitle(Integer.parseInt(route_category));
							setContentView(addWorkRouteView);
						} else {
							showToast("请先添加车辆");
							// A car_num above zero sends -1 as from_add_route_no_car, and zero or
							// less sends 1. For example, "2" gives -1 and "0" gives 1. Both paths
							// then finish this screen, so the user does not come back to an empty
							// form.
							if(Integer.parseInt(data.getResult().get("car_num").toString()) > 0) {
								Intent i = new Intent(
										AddFindPassagerWorkRouteActivity.this,
										MyDriveActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("from_add_route_no_car", -1);
								i.putExtras(bd);
								startActivity(i);
								finish();
							} else {
								showToast("请先添加车辆");
								Intent i = new Intent(
										AddFindPassagerWorkRouteActivity.this,
										MyDriveActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("from_add_route_no_car", 1);
								i.putExtras(bd);
								startActivity(i);
								finish();
							}

						}
					}

					@Override
					public void onFailed(
							com.telderex.android.normal.BlockingUiAsyncTask.TaskResult<HashMap<String, String>> data) {
						showToast("获取用户状态失败");
						finish();
					}
				});
		// The status request carries no parameters of its own.
		HashMap params = new HashMap<Object, Object>();
		task.execute(params);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.add_work_route_button:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 2003 and 1200 the request code itself becomes this activity's result code before it
		// closes, so the caller receives that same number.
		if (requestCode == 2003) {
			setResult(requestCode);
			finish();
		} else if (requestCode == 1200) {
			setResult(requestCode);
			finish();
		} else if (requestCode == INPUT_DESC_CODE) {
			// When the description screen returns no Intent, for example after a cancel, the
			// current description is left unchanged.
			if (data != null) {
				addWorkRouteView.setDesc(data.getExtras().getString("text"));
			}
		} else if (requestCode == START_MAP_REQUEST_CODE
				|| requestCode == START_INPUT_REQUEST_CODE) {
			if(data != null) {
				String name = data.getExtras().getString("name");
				String province = data.getExtras().getString("province");
				String latitude = data.getExtras().getString("latitude");
				String longitude = data.getExtras().getString("longitude");
				// The last argument selects the slot: 1 is the start point and 2 is the end point.
				// The driver codes below reuse the same two slots.
				addWorkRouteView.setAddrInfo(name, province, latitude, longitude, 1);
			}
		} else if (requestCode == END_MAP_REQUEST_CODE
				|| requestCode == END_INPUT_REQUEST_CODE) {
			if(data != null) {
				String name = data.getExtras().getString("name");
				String province = data.getExtras().getString("province");
				String latitude = data.getExtras().getString("latitude");
				String longitude = data.getExtras().getString("longitude");
				addWorkRouteView.setAddrInfo(name, province, latitude, longitude, 2);
			}
		} else if (requestCode == START_DRIVER_MAP_REQUEST_CODE
				|| requestCode == START_DRIVER_INPUT_REQUEST_CODE) {
			if(data != null) {
				String name = data.getExtras().getString("name");
				String province = data.getExtras().getString("province");
				String latitude = data.getExtras().getString("latitude");
				String longitude = data.getExtras().getString("longitude");
				addWorkRouteView.setAddrInfo(name, province, latitude, longitude, 1);
			}
		} else if (requestCode == END_DRIVER_MAP_REQUEST_CODE
				|| requestCode == END_DRIVER_INPUT_REQUEST_CODE) {
			if(data != null) {
				String name = data.getExtras().getString("name");
				String province = data.getExtras().getString("province");
				String latitude = data.getExtras().getString("latitude");
				String longitude = data.getExtras().getString("longitude");
				addWorkRouteView.setAddrInfo(name, province, latitude, longitude, 2);
			}
		} 
	}
}
