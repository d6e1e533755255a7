/*
 * Registers a user through StandIn, publishes one route for him by a direct call that carries his
 * access token, signs in, and checks the "Me" tab's figures before opening every entry on that
 * tab. The entries and the screens they must open are two parallel arrays matched by index, so a
 * new entry needs its screen class at the same position in both.
 */
package com.telderex.android.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.StandIn;
import com.telderex.android.activity.AccountDetailActivity;
import com.telderex.android.activity.AuthActivity;
import com.telderex.android.activity.CommonAddrActivity;
import com.telderex.android.activity.EvaluateListActivity;
import com.telderex.android.activity.MyAttentionActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.activity.MyFansActivity;
import com.telderex.android.activity.SettingActivity;
import com.telderex.android.activity.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;

public class HomeViewTest extends AppCase {

	/** The "Me" tab shows the profile, counts, mileage in km and no score yet; each entry opens its screen. */
	@Test
	public void meTabShowsProfileAndOpensEachEntry() throws Exception {
		String phone = phone();
		// The token is read from the "return" object of the JSON that StandIn.register gives back;
		// the route call below needs it because no sign-in has happened yet.
		String token = new JSONObject(StandIn.register(phone, "secret1", "老蒋")).getJSONObject("return").getString("access_token");
		// a route of 12.5 km that he published
		StandIn.call("http://127.0.0.1:" + (StandIn.BASE + 1) + "/v2/routes/addproute/-", token, "agreement=yes&start_name=A&start_lat=39.9"
				+ "&start_lng=116.4&end_name=B&end_lat=40&end_lng=116.4&start_time=08:00&long_flag=1&route_schedule[]=mon&person_num=1&price=100&mileage=12500");
		// The route is published before this sign-in, so the counts the tab loads already include
		// it.
		Activity index = driver.signIn(phone, "secret1");
		driver.click(index, R.id.index_user);
		driver.awaitAnswers();
		assertEquals("老蒋", text(index, R.id.home_index_username_textview));
		// The route call sent mileage=12500; 12500 / 1000 = 12.5, and the tab shows it as "12km",
		// with the fraction dropped.
		assertEquals("12km", text(index, R.id.home_index_route_mileage_textview2));
		assertEquals("1", text(index, R.id.home_index_route_route_num_textview2));
		for (int id : new int[] { R.id.home_index_route_my_fans_textview, R.id.home_index_route_my_attention_textview, R.id.home_index_route_car_num_textview })
			assertEquals("0", text(index, id));
		// With no evaluations yet the score stays hidden, while the profile alert stays visible.
		assertEquals(View.GONE, index.findViewById(R.id.home_index_score_textview).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.home_index_userfile_alert_layout).getVisibility());

		int[] entries = { R.id.home_index_userfile_layout, R.id.home_index_route_my_attention_layout, R.id.home_index_route_my_fans_layout,
				R.id.home_index_my_account_layout, R.id.home_mydrive_button, R.id.home_index_common_addr_layout,
				R.id.home_index_evaluate_layout, R.id.home_auth_layout, R.id.home_index_set_layout };
		Class<?>[] screens = { UserProfileActivity.class, MyAttentionActivity.class, MyFansActivity.class, AccountDetailActivity.class,
				MyDriveActivity.class, CommonAddrActivity.class, EvaluateListActivity.class, AuthActivity.class, SettingActivity.class };
		// Each click must start exactly the screen at the same index; the opened screen is
		// finished only after its answers are awaited, so every round starts again from the home
		// screen.
		for (int i = 0; i < entries.length; i++) {
			driver.click(index, entries[i]);
			Activity screen = driver.next(index);
			assertEquals(screens[i], screen.getClass());
			driver.awaitAnswers();
			screen.finish();
		}
	}
}
