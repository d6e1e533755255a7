package com.telderex.android.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.activity.LoginActivity;
import com.telderex.android.activity.WelcomeActivity;

import org.junit.Test;

public class WelcomeTest extends AppCase {

	/** Four guide pages, the last with the start button that opens login; the next start goes to login at once. */
	@Test
	public void fourGuidePagesThenLoginNotShownAgain() {
		Activity welcome = driver.next(driver.launch());
		assertEquals(WelcomeActivity.class, welcome.getClass());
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
