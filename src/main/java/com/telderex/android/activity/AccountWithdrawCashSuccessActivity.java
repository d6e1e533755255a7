/*
 * Confirmation screen that formats the withdraw_cash_desc string with the Alipay account from the
 * intent extras; a handled click closes it.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 提现申请成功，显示转入的支付宝账号 alipay_account；返回“我的账户”。
 */
public class AccountWithdrawCashSuccessActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_withdraw_cash_success);
		((TextView) findViewById(R.id.withdraw_cash_desc)).setText(getString(R.string.withdraw_cash_desc,
				getIntent().getExtras().getString("alipay_account")));
	}

	/**
	 * The clicked view is ignored; every call finishes the activity.
	 */
	public void onViewClick(View v) {
		finish();
	}
}
