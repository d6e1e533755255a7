package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.WelcomeActivity;

import java.util.Map;

import org.junit.Test;

public class WelcomeTest extends AppCase {

	/**
	 * Four guide pages, the last with the start button that opens login; the next start goes to login at once.
	 * The first start stores its device id, asked with the gateways that the app ships.
	 */
	@Test
	public void fourGuidePagesThenLoginNotShownAgain() throws Exception {
		Activity welcome = driver.next(driver.launch());
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertTrue(driver.pumpUntil(() -> !app().getSharedPreferences("did", 0).getString("data", "").isEmpty()));
		assertTrue(((Map<?, ?>) store("devices")).containsValue(app().getSharedPreferences("did", 0).getString("data", "")));
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpage);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 1; page < 4; page++) {
			assertEquals(View.GONE, welcome.findViewById(R.id.welcome_start_button).getVisibility());
			pager.setCurrentItem(page);
			driver.pump();
		}
		assertEquals(View.GONE, welcome.findViewById(R.id.welcome_dot_4).getVisibility());
		driver.click(welcome, R.id.welcome_start_button);
		assertEquals(LoginActivity.class, driver.next(welcome).getClass());

		assertEquals(LoginActivity.class, restart().getClass());
	}
}
