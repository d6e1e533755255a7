/*
 * Prefills the add-car form from the intent extras and marks the car's existing services. For
 * authorised or pending cars it disables the model, plate, engine, frame and photo views. save
 * adds car_id and switches to the update tasks, keeping the same photo test and listener.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.car.UpdateCarAsyncTask;
import com.telderex.android.api.user.car.UpdateCarNoFileAsyncTask;
import com.dortezo.android.common.log.DortezoLog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 编辑车辆：用 MyDriveActivity 传来的车辆信息填好添加车辆的表单，保存时带 car_id 提交修改。已认证或认证中的
 * 车辆只能修改车辆服务。
 */
public class EditCarActivity extends AddCarActivity {

	/**
	 * Set in the constructor so that the parent's onCreate inflates the edit layout.
	 */
	public EditCarActivity() {
		layout = R.layout.edit_car_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用编辑界面自己的标题栏
		((ViewGroup) findViewById(R.id.add_car_main_layout)).getChildAt(0).setVisibility(View.GONE);
		// The extras are read without checks, so the launcher must supply every key used below,
		// including plate and service.
		Bundle bd = getIntent().getExtras();
		brandId = bd.getString("brand_id");
		carTypeId = bd.getString("car_type_id");
		((TextView) findViewById(R.id.add_car_chexing_seletc_textview)).setText(bd.getString("brand")
				+ bd.getString("car_type"));
		// 车牌的第一个字是省份简称
		String plate = bd.getString("plate");
		((Spinner) findViewById(R.id.add_car_plant_spinner)).setSelection(Arrays.asList(
				getResources().getStringArray(R.array.car_plate)).indexOf(plate.substring(0, 1)));
		((TextView) findViewById(R.id.add_car_chepaihao_Edittext)).setText(plate.substring(1));
		((TextView) findViewById(R.id.add_car_auth_engine_textview)).setText(bd.getString("engine_number"));
		((TextView) findViewById(R.id.add_car_auth_frame_textview)).setText(bd.getString("carframe_number"));
		// A JSON error is only logged; services parsed before it stay set, and the icons are still
		// redrawn.
		try {
			// service 为 JSON 数组文本，如 [{"idx":"pet","name":"..."}]
			JSONArray arr = new JSONArray(bd.getString("service"));
			for (int i = 0; i < arr.length(); i++) {
				// An unknown idx gives -1 and is skipped; for example, [{idx:pet},{idx:food}] sets
				// indexes 0 and 3.
				int index = Arrays.asList(SERVICES).indexOf(arr.getJSONObject(i).getString("idx"));
				if (index >= 0) {
					services[index] = true;
				}
			}
		} catch (JSONException e) {
			DortezoLog.logE(e, this);
		}
		showServices();
		String status = bd.getString("car_auth_status");
		// auth and authapply lock the car details, and any other status leaves them editable; the
		// service views are not in the list, so they stay togglable.
		if ("auth".equals(status) || "authapply".equals(status)) {
			for (int id : new int[] { R.id.add_car_chexing_seletc_textview, R.id.add_car_plant_spinner,
					R.id.add_car_chepaihao_Edittext, R.id.add_car_auth_engine_textview,
					R.id.add_car_auth_frame_textview, R.id.add_car_auth_picture_imageview }) {
				findViewById(id).setEnabled(false);
			}
		}
	}

	@Override
	protected void save(HashMap<String, String> map) {
		// car_id is added after submit has built the shared fields, so the update tasks get the
		// same map plus the id.
		map.put("car_id", getIntent().getExtras().getString("car_id"));
		if (upload_pic_file_path != null) {
			new UpdateCarAsyncTask(this, listener).execute(map);
		} else {
			new UpdateCarNoFileAsyncTask(this, listener).execute(map);
		}
	}
}
