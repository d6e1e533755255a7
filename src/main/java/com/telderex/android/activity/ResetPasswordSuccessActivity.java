/*
 * Shows the password-reset success screen; any view whose click is bound to onViewClick closes it.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

/**
 * 重置密码成功。忘记密码界面已关闭，返回和“登录”都回到登录界面。
 */
public class ResetPasswordSuccessActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_psw_success);
	}

	public void onViewClick(View v) {
		finish();
	}
}
