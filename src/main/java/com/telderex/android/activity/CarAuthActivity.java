/*
 * Reuses the identity verification screen to upload a car licence photo. It retitles the page,
 * hides the name and ID inputs, and replaces uploadPic so that only the photo and the car_id extra
 * go to CarAuthRequestTask. Success sets user_car_license and returns 1001, as the parent does.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.user.car.CarAuthRequestTask;
import com.dortezo.android.common.api.user.car.CarAuthRequestListener;
import com.dortezo.android.common.api.user.car.CarAuthRequestResult;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 行驶证认证：MyCarListViewAdapter 的认证按钮以 MyDriveActivity.CAR_AUTH 打开，带 car_id。选取照片同身份认证，
 * 用 CarAuthRequestTask 上传，成功后 user_car_license 为 1(审核中)，以结果码 1001 返回。
 */
public class CarAuthActivity extends IdentityAuthActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) ((ViewGroup) findViewById(R.id.identity_auth_back_button).getParent()).getChildAt(1))
				.setText(R.string.car_auth_title_text);
		// The parent's name and ID inputs are hidden because this request does not send them.
		findViewById(R.id.identity_auth_name_edittext).setVisibility(View.GONE);
		findViewById(R.id.identity_auth_id_edittext).setVisibility(View.GONE);
	}

	@Override
	public void uploadPic() {
		// Only the photo is required here; the parent's name and ID checks do not run.
		if (upload_pic_file_path == null) {
			showToast("图片不能为空");
			return;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("fielPath", upload_pic_file_path);
		// car_id comes from the launching intent's extras.
		param.put("car_id", getIntent().getExtras().getString("car_id"));
		new CarAuthRequestTask(this, new CarAuthRequestListener() {

			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onSuccess(CarAuthRequestResult result) {
				ConfigManager.getInstance(CarAuthActivity.this).updateProperty("user_car_license", "1", CarAuthActivity.this);
				showToast(result.getResultMsg());
				setResult(1001);
				finish();
			}

			@Override
			public void onFailed(CarAuthRequestResult result) {
				showToast(result.getResultMsg());
			}
		}).execute(new Map[] { param });
		showToast("正在上传...");
	}
}
