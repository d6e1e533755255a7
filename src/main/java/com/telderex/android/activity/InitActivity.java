/*
 * Starts LoadingActivity only when this activity is the root of its task, and finishes itself in
 * either case.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telderex.android.normal.NormalActivity;

/**
 * 通知栏推送打开的界面。推送数据已由 NormalActivity.onCreate 取出，由下一个恢复的界面处理：应用在运行时
 * 回到原来的界面，否则从启动页开始。
 */
public class InitActivity extends NormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			startActivity(new Intent(this, LoadingActivity.class));
		}
		finish();
	}
}
