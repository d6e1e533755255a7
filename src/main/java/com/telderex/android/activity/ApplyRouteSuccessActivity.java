/*
 * Confirms a successful route application and shows another user's name, avatar and score taken
 * from the launching Intent's extras. Its buttons close the screen with result 10004 or 10055,
 * open that user's home page or a chat with them and then close, or dial the user when allowed.
 * Extras are read without null checks, so the caller has to supply username, user_icon, score and
 * user_show_phone. uid is needed for the profile and chat paths, and user_phone for dialing.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;

/**
 * 申请路线成功界面
 */
public class ApplyRouteSuccessActivity extends NormalActivity {
	/**
	 * Debounce flag: call() clears it and a delayed task sets it again after 1000 ms.
	 */
	boolean canCall = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_success);
		TextView nameTextView = (TextView) findViewById(R.id.apply_success_name_textview);
		nameTextView.setText(getIntent().getExtras().getString("username"));
		ImageView iv = ((ImageView) findViewById(R.id.apply_success_header_imageview));
		// The default profile image is set first; loadImage then gets the same view to fill from
		// the user_icon URL.
		iv.setImageResource(R.drawable.img_profile_defult);
		ImageUtil.loadImage(this, getIntent().getExtras().getString("user_icon"), iv, 0, 0);
		setScore();
		// user_show_phone "0" (phone not shown) shows the greyed call icon, and only "1" lets the call button dial.
		if (getIntent().getExtras().getString("user_show_phone")
				.equals("0")) {
			((ImageView) findViewById(R.id.apply_success_phone_imageview))
					.setImageResource(R.drawable.apply_btn_contact_call_null);
		}
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.apply_success_index_button:
			// Both buttons return an Intent naming RouteDetailNewActivity; the caller tells them
			// apart only by result code 10004 or 10055.
			Intent myRouteIntent = new Intent(this, RouteDetailNewActivity.class);
			setResult(10004, myRouteIntent);
			finish();
			break;
		case R.id.apply_success_my_route_button:
			Intent browseRouteIntent = new Intent(this,
					RouteDetailNewActivity.class);
			setResult(10055, browseRouteIntent);
			finish();
			break;
		case R.id.apply_success_header_layout: {
			// Opens UserHomeActivity with route 0 plus the user's name, uid and icon, then closes
			// this screen.
			Intent intent = new Intent(this, UserHomeActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("route", 0);
			bd.putString("user_name", getIntent().getExtras()
					.getString("username"));
			bd.putString("uid", getIntent().getExtras().getString("uid"));
			bd.putString("user_icon", getIntent().getExtras().getString(
					"user_icon"));
			intent.putExtras(bd);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.apply_success_msg_imageview: {
			Intent intent = new Intent(this, PersonChatActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("route", 0);
			bd.putString("user_name", getIntent().getExtras()
					.getString("username"));
			// The chat screen expects the same uid under the key creater_uid rather than uid.
			bd.putString("creater_uid", getIntent().getExtras()
					.getString("uid"));
			bd.putString("user_icon", getIntent().getExtras().getString(
					"user_icon"));
			intent.putExtras(bd);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.apply_success_phone_imageview:
			if (getIntent().getExtras().getString("user_show_phone")
					.equals("1") && canCall) {
				call();
			} 
			break;
		}
	}

	public void call() {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
				.parse("tel:" + getIntent().getExtras().getString("user_phone")));
		startActivity(phoneIntent);
		canCall = false;
		// The Handler is created on the UI thread, so the reset runs there. A second tap 200 ms
		// after the first finds canCall false and does nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				canCall = true;
			}
		}, 1000);
	}
	
	/**
	 * Parses score as a decimal integer and maps it to stars, two points per star, with odd values
	 * showing a half star. For example, 7 shows the second and third stars full and the fourth
	 * half. Only 3 to 10 change star images. Scores of 0 or less hide the row, while 1, 2 and
	 * values above 10 leave the layout's defaults. A non-numeric score throws
	 * NumberFormatException.
	 */
	public void setScore() {
		int score = Integer.parseInt(getIntent().getExtras().getString("score"));
		// INVISIBLE keeps the row's space in the layout, unlike GONE.
		if (score <= 0) {
			findViewById(R.id.apply_success_score_layout)
					.setVisibility(View.INVISIBLE);
		}
		if (score == 3) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 4) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
		} else if (score == 5) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_third_star_imageview2))
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 6) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_third_star_imageview2))
					.setImageResource(R.drawable.img_star);
		} else if (score == 7) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_third_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 8) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_third_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
					.setImageResource(R.drawable.img_star);
		} else if (score == 9) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_third_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_fifth_star_imageview2))
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 10) {
			((ImageView) findViewById(R.id.home_index_second_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_third_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_forth_star_imageview2))
					.setImageResource(R.drawable.img_star);
			((ImageView) findViewById(R.id.home_index_fifth_star_imageview2))
					.setImageResource(R.drawable.img_star);
		}
	}
}
