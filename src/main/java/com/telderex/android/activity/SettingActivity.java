/*
 * Shows two on/off settings, receiving pushes and showing the phone number, and a log-out button.
 * The screen first fetches the settings, then paints each switch from the "true"/"false" value in
 * ConfigManager. A tap on either half sends "on" or "off" to the server and, once that succeeds,
 * stores the value and repaints the switch. Logging out empties the access token, marks the
 * "login" preferences with -1 and starts LoadingActivity with restart=1.
 */
package com.telderex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.api.user.set.GetUserSetAsyncTask;
import com.telderex.android.api.user.set.UserSetAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.HashMap;

/**
 * 设置：接收推送、公开手机号两个开关(左“开”右“关”，从服务器读取并保存)，退出登录。
 */
public class SettingActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// 成功后 user_recive_push 和 user_show_phone 已写入 ConfigManager
		new GetUserSetAsyncTask(this, new OnTaskCompleteListener<String>() {

			@Override
			public void onSuccess(TaskResult<String> result) {
				// The switches are painted only after the fetch succeeds. On failure they keep the
				// layout's default backgrounds.
				showSwitch(R.id.setting_push_left_button, R.id.setting_push_right_button, "user_recive_push");
				showSwitch(R.id.setting_show_phone_left_button, R.id.setting_show_phone_right_button, "user_show_phone");
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				showToast(result.getMessage());
			}
		}).execute(new HashMap<String, String>());
	}

	private void showSwitch(int left, int right, String key) {
		// Only the exact string "true" counts as on; a missing or other value shows off.
		boolean on = "true".equals(ConfigManager.getInstance(this).getProperty(key));
		// On gives the left half the pressed look and the right half the normal one; off gives the
		// opposite.
		findViewById(left).setBackgroundResource(on ? R.drawable.btn_selected_left_pressed : R.drawable.btn_selected_left);
		findViewById(right).setBackgroundResource(on ? R.drawable.btn_selected_right : R.drawable.btn_selected_right_pressed);
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_button:
			onBackPressed();
			break;
		case R.id.setting_push_left_button:
		case R.id.setting_push_right_button:
			// The left half means on, so tapping left saves true and tapping right saves false,
			// even if the value is already set.
			save(R.id.setting_push_left_button, R.id.setting_push_right_button, "recive_push", "user_recive_push",
					v.getId() == R.id.setting_push_left_button);
			break;
		case R.id.setting_show_phone_left_button:
		case R.id.setting_show_phone_right_button:
			save(R.id.setting_show_phone_left_button, R.id.setting_show_phone_right_button, "show_phone",
					"user_show_phone", v.getId() == R.id.setting_show_phone_left_button);
			break;
		case R.id.setting_exit_button:
			// 退出登录：清除令牌，停止推送，由启动页(restart=1)转到登录界面，登录界面关闭其余界面
			ConfigManager.getInstance(this).updateProperty("access_token", "", this);
			// Written with MODE_MULTI_PROCESS so that other processes reading the "login"
			// preferences see the -1.
			getSharedPreferences("login", Context.MODE_MULTI_PROCESS).edit().putInt("data", -1).commit();
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("restart", 1);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 服务器上的设置值为 on/off，保存成功后同步到 ConfigManager("true"/"false")并刷新开关
	 */
	private void save(final int left, final int right, String name, final String key, final boolean on) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The server field takes "on"/"off", while the local key stores String.valueOf(on), i.e.
		// "true"/"false".
		map.put(name, on ? "on" : "off");
		new UserSetAsyncTask(this, new OnTaskCompleteListener<String>() {

			@Override
			public void onSuccess(TaskResult<String> result) {
				// Local state changes only after the server accepts. A failure leaves both the
				// stored value and the switch unchanged.
				ConfigManager.getInstance(SettingActivity.this).updateProperty(key, String.valueOf(on),
						SettingActivity.this);
				showSwitch(left, right, key);
			}

			@Override
			public void onFailed(TaskResult<String> result) {
				showToast(result.getMessage());
			}
		}).execute(map);
	}
}
