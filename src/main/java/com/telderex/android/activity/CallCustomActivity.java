/*
 * Customer-service screen whose call button opens the dialer with the support number. canCall
 * blocks further dials for 1000 ms after each one.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**客服电话
 */ 
public class CallCustomActivity extends NormalActivity{
	private boolean canCall = true;
	private String phone_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_custom);
		// The support number comes from the string resource dortezo_phone_number.
		phone_num = getResources().getString(R.string.dortezo_phone_number);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.call_custom_back_button:
			onBackPressed();
			break;
		case R.id.call_custom_call_button:
			// While canCall is false, taps within a second of the last dial do nothing, so a quick
			// double tap opens the dialer once.
			if (!canCall) {
				break;
			}
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
					.parse("tel:" + phone_num));
			startActivity(phoneIntent);
			canCall = false;
			// The delayed runnable runs on the UI thread that created the Handler and re-enables
			// the button after 1000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					canCall = true;
				}
			}, 1000);
			break;
		}
	}
}
