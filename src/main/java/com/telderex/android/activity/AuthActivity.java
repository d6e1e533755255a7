/*
 * Shows two verification states, identity and driving licence, read from the ConfigManager
 * properties user_identity and user_driving_license. init maps each code to an icon, badge
 * visibility, a label and a colour: "0" or "3" means unverified, "1" means pending and "2" means
 * verified. Tapping a row opens its submission screen only in the unverified states. Any return
 * for REFRESH_ON_BACK runs init again, so both rows reflect the stored values.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.ConfigManager;

/**
 * 认证
 */
public class AuthActivity extends NormalActivity {
	/**
	 * Request code used for both submission screens. Only the request code is checked on return,
	 * never the result.
	 */
	public final static int REFRESH_ON_BACK = 1101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth);
		init();
	}

	public void init() {
		// Any value other than "0" to "3" matches no branch and leaves the row as the layout
		// defines it.
		String user_identity = ConfigManager.getInstance(AuthActivity.this)
				.getProperty("user_identity")
				.toString();
		// "3" is handled exactly like "0": grey icon, hidden badge, the unverified label, and
		// resubmission allowed in onViewClick.
		if (user_identity.equals("0") || user_identity.equals("3")) {
			((ImageView) findViewById(R.id.auth_identity_icon_imageview))
					.setImageResource(R.drawable.profile_img_vip_id_grey);
			((ImageView) findViewById(R.id.auth_identity_state_imageview))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.auth_identity_state_textview))
					.setText("未认证");
			((TextView) findViewById(R.id.auth_identity_state_textview))
					.setTextColor(getResources().getColor(
							R.color.auth_item_state_unauth_text_color));
		} else if (user_identity.equals("1")) {
			((ImageView) findViewById(R.id.auth_identity_icon_imageview))
					.setImageResource(R.drawable.profile_img_vip_id_grey);
			((ImageView) findViewById(R.id.auth_identity_state_imageview))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.auth_identity_state_textview))
					.setText("认证中...");
			((TextView) findViewById(R.id.auth_identity_state_textview))
					.setTextColor(getResources().getColor(
							R.color.auth_item_state_isauth_text_color));
		} else if (user_identity.equals("2")) {
			((ImageView) findViewById(R.id.auth_identity_icon_imageview))
					.setImageResource(R.drawable.profile_img_vip_id);
			((ImageView) findViewById(R.id.auth_identity_state_imageview))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.auth_identity_state_textview))
					.setText("已认证");
			((TextView) findViewById(R.id.auth_identity_state_textview))
					.setTextColor(getResources().getColor(
							R.color.auth_item_state_auth_text_color));
		}
		String user_driving_license = ConfigManager.getInstance(
				AuthActivity.this).getProperty(
				"user_driving_license").toString();
		// Same mapping as identity, applied to the driver row's views and drawables.
		if (user_driving_license.equals("0")
				|| user_driving_license.equals("3")) {
			((ImageView) findViewById(R.id.auth_driver_icon_imageview))
					.setImageResource(R.drawable.profile_img_vip_driver_car_grey);
			((ImageView) findViewById(R.id.auth_driver_state_imageview))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.auth_driver_state_textview))
					.setText("未认证");
			((TextView) findViewById(R.id.auth_driver_state_textview))
					.setTextColor(getResources().getColor(
							R.color.auth_item_state_unauth_text_color));
		} else if (user_driving_license.equals("1")) {
			((ImageView) findViewById(R.id.auth_driver_icon_imageview))
					.setImageResource(R.drawable.profile_img_vip_driver_car_grey);
			((ImageView) findViewById(R.id.auth_driver_state_imageview))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.auth_driver_state_textview))
					.setText("认证中...");
			((TextView) findViewById(R.id.auth_driver_state_textview))
					.setTextColor(getResources().getColor(
							R.color.auth_item_state_isauth_text_color));
		} else if (user_driving_license.equals("2")) {
			((ImageView) findViewById(R.id.auth_driver_icon_imageview))
					.setImageResource(R.drawable.profile_img_vip_driver_car);
			((ImageView) findViewById(R.id.auth_driver_state_imageview))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.auth_driver_state_textview))
					.setText("已认证");
			((TextView) findViewById(R.id.auth_driver_state_textview))
					.setTextColor(getResources().getColor(
							R.color.auth_item_state_auth_text_color));
		}
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.auth_back_button:
			onBackPressed();
			break;
		case R.id.auth_identity_layout:
			// The state is read again at click time, so the check matches the value init last
			// displayed.
			String user_identity = ConfigManager.getInstance(AuthActivity.this)
					.getProperty(
							"user_identity")
					.toString();
			if (user_identity.equals("0") || user_identity.equals("3")) {
				Intent i = new Intent(AuthActivity.this,
						IdentityAuthActivity.class);
				startActivityForResult(i, REFRESH_ON_BACK);
			}
			break;
		case R.id.auth_driver_layout:
			String user_dirving_license = ConfigManager.getInstance(
					AuthActivity.this).getProperty(
					"user_driving_license").toString();
			if (user_dirving_license.equals("0") || user_dirving_license.equals("3")) {
				Intent i = new Intent(AuthActivity.this,
						DriverLicenceActivitity.class);
				startActivityForResult(i, REFRESH_ON_BACK);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so the rows reload even when the user backs out without
		// submitting.
		if (requestCode == REFRESH_ON_BACK) {
			init();
		}
	}
}
