/*
 * Shows the user's saved home and work addresses, lets the user pick new ones in
 * SelectAddrByInputActivity, and saves each pick both to the server and to local config. init
 * fetches the current addresses into the six fields and the two labels. A tap on either row opens
 * the picker, seeded with the stored position when one exists. onActivityResult takes the returned
 * name and coordinates into the fields, updates the label, and hands them to setUserAddr, which
 * sends the request and, on success, mirrors the values into ConfigManager.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.GetUserAddrAsyncTask;
import com.telderex.android.api.user.SetUserAddrAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.HashMap;

public class CommonAddrActivity extends NormalActivity {

	/**
	 * These six fields are filled by the fetch in init and replaced by picker results; onViewClick
	 * reads them to seed the picker.
	 */
	private String homeAddr;
	private String homeLongitude;
	private String homeLatitude;
	private String companyAddr;
	private String companyLongitude;
	private String companyLatitude;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches them to tell which
	 * row the picker was opened for.
	 */
	public final static int SELECT_HOME_ADDR = 2001;
	public final static int SELECT_COMPANY_ADDR = 2002;
	public final static int SELECT_ADDR_BACK = 2003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_addr);

		// Called after setContentView because the success callback looks up the label views.
		init();
	}

	public void init() {
		GetUserAddrAsyncTask getUserAddrTask = new GetUserAddrAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String, String>>() {

					@Override
					public void onSuccess(
							BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
						// A key missing from the result map gives null here, which the
						// TextUtils.isEmpty checks below treat like an empty string.
						homeAddr = result.getResult().get("home_addr");
						homeLatitude = result.getResult().get("home_lat");
						homeLongitude = result.getResult().get("home_lng");
						companyAddr = result.getResult().get("company_addr");
						companyLatitude = result.getResult().get("company_lat");
						companyLongitude = result.getResult().get("company_lng");
						((TextView) findViewById(R.id.common_addr_company_textview)).setText(companyAddr);
						((TextView) findViewById(R.id.common_addr_home_textview)).setText(homeAddr);
						
						// The placeholder replaces the label just set whenever the address is null
						// or empty.
						if (TextUtils.isEmpty(companyAddr)) {
							((TextView) findViewById(R.id.common_addr_company_textview)).setText("未设置");
						}
						if (TextUtils.isEmpty(homeAddr)) {
							((TextView) findViewById(R.id.common_addr_home_textview)).setText("未设置");
						}
					}

					@Override
					public void onFailed(
							BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
						// On failure the fields stay null, so tapping a row opens the picker with
						// no starting position.
						showToast("加载信息出错");
					}
				});
		getUserAddrTask.execute(new HashMap<String, String>());
	}

	public void onViewClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.common_back_button:
			onBackPressed();
			break;
		case R.id.common_addr_home_layout:
			intent = new Intent(this, SelectAddrByInputActivity.class);
			intent.putExtra("ICON", "ICON_DEFAULT");
			intent.putExtra("TARGET", "居住地");
			intent.putExtra("from", "5");
			// Coordinates are passed only together with a non-empty address; otherwise the picker
			// starts with no position extras at all.
			if (homeAddr != null && !"".equals(homeAddr)) {
				intent.putExtra("POSITION_LATITUDE", homeLatitude);
				intent.putExtra("POSITION_LONGITUDE", homeLongitude);
				intent.putExtra("POSITION_ADDR", homeAddr);
			}
			startActivityForResult(intent, SELECT_HOME_ADDR);
			break;
		case R.id.common_addr_company_layout:
			intent = new Intent(this, SelectAddrByInputActivity.class);
			intent.putExtra("ICON", "ICON_DEFAULT");
			intent.putExtra("TARGET", "工作地");
			intent.putExtra("from", "5");
			if (companyAddr != null && !"".equals(companyAddr)) {
				intent.putExtra("POSITION_LATITUDE", companyLatitude);
				intent.putExtra("POSITION_LONGITUDE", companyLongitude);
				intent.putExtra("POSITION_ADDR", companyAddr);
			}
			startActivityForResult(intent, SELECT_COMPANY_ADDR);
			break;
		}
	}

	/**
	 * type is "home_addr" or "work_addr" as passed from onActivityResult; the four values go to
	 * the server as the type, addr, lng and lat parameters.
	 */
	public void setUserAddr(final String type, final String addr,
			final String longitude, final String latitude) {
		HashMap<String, String> setHomeAddrParams = new HashMap<String, String>();
		setHomeAddrParams.put("type", type);
		setHomeAddrParams.put("addr", addr);
		setHomeAddrParams.put("lng", longitude);
		setHomeAddrParams.put("lat", latitude);

		SetUserAddrAsyncTask setHomeAddrTask = new SetUserAddrAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						showToast(result.getMessage());
						// 设置全局存储的家庭或工作地址
						if (type.equals("work_addr")) {
							ConfigManager.getInstance(CommonAddrActivity.this)
									.updateProperty("work_addr", addr,
											CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this)
									.updateProperty("work_lng", longitude,
											CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this)
									.updateProperty("work_lat", latitude,
											CommonAddrActivity.this);
						} else {
							ConfigManager.getInstance(CommonAddrActivity.this)
									.updateProperty("home_addr", addr,
											CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this)
									.updateProperty("home_lng", longitude,
											CommonAddrActivity.this);
							ConfigManager.getInstance(CommonAddrActivity.this)
									.updateProperty("home_lat", latitude,
											CommonAddrActivity.this);
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						showToast(result.getMessage());
					}
				});

		setHomeAddrTask.execute(setHomeAddrParams);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 with a non-empty "name" extra is taken; any other result leaves the
		// fields and labels unchanged. The label changes before the save request runs, so it shows
		// the new address even if the save later fails.
		if (requestCode == SELECT_HOME_ADDR && resultCode == 100) {
			if (data.getStringExtra("name") != null
					&& !"".equals(data.getStringExtra("name"))) {
				homeAddr = data.getStringExtra("name");
				homeLatitude = data.getStringExtra("latitude");
				homeLongitude = data.getStringExtra("longitude");
				((TextView) findViewById(R.id.common_addr_home_textview)).setText(homeAddr);
				setUserAddr("home_addr", homeAddr, homeLongitude, homeLatitude);
			}
		} else if (requestCode == SELECT_COMPANY_ADDR
				&& resultCode == 100) {
			if (data.getStringExtra("name") != null
					&& !"".equals(data.getStringExtra("name"))) {
				companyAddr = data.getStringExtra("name");
				companyLatitude = data.getStringExtra("latitude");
				companyLongitude = data.getStringExtra("longitude");
				((TextView) findViewById(R.id.common_addr_company_textview)).setText(companyAddr);
				setUserAddr("work_addr", companyAddr, companyLongitude,
						companyLatitude);
			}
		}
	}

}
