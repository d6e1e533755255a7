/*
 * Confirms that a route was published. When the launching Intent carries a "name" extra, it also
 * shows that user's name and avatar and makes the user row visible. Its two buttons close the
 * screen with result code 1211 or 1200, so the caller can tell which one was pressed.
 */
package com.telderex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;

/**
 * 线路发布成功界面成功
 */
public class AddRouteSuccessActivity extends NormalActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_success);
		// The user row stays hidden unless a name extra is present.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("name") != null) {
			((TextView)findViewById(R.id.send_success_content_textview)).setText("您已邀请以上用户加入这条路线");
			((TextView)findViewById(R.id.send_success_name_textview)).setText(getIntent().getExtras().getString("name"));
			ImageUtil.loadImage(this, getIntent().getExtras().getString("header_url"), (ImageView)findViewById(R.id.send_success_header_imageview), 0, 0);
			findViewById(R.id.send_success_user_layout).setVisibility(View.VISIBLE);
		}
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.send_success_index_button:
			// 1211 and 1200 are the only result codes this screen sets; leaving through back sets
			// none here.
			setResult(1211);
			finish();
			break;
		case R.id.send_success_my_route_button:
			setResult(1200);
			finish();
			break;
		}
	}
}
