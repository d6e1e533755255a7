/*
 * Screen shown after charging; the on-screen click and Back both go through onBackPressed, which
 * sets result 2 before finishing.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 收费结果：账单已发给乘客。返回时以结果码 2 让 ChargeActivity 一并关闭。
 */
public class ChargeResultActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_result);
	}

	public void onViewClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		setResult(2);
		finish();
	}
}
