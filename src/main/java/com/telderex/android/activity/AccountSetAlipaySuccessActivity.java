/*
 * Confirmation screen that shows the Alipay account and name from the launching intent's extras; a
 * handled click closes it.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 支付宝账号设置成功，显示 alipay_account 和 alipay_name；返回“我的账户”。
 */
public class AccountSetAlipaySuccessActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_setalipay_success);
		((TextView) findViewById(R.id.alipay_account)).setText(getIntent().getExtras().getString("alipay_account"));
		((TextView) findViewById(R.id.alipay_name)).setText(getIntent().getExtras().getString("alipay_name"));
	}

	/**
	 * Ignores which view was clicked and just finishes.
	 */
	public void onViewClick(View v) {
		finish();
	}
}
