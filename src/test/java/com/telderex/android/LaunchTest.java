package com.telderex.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.telderex.android.activity.LoadingActivity;
import com.telderex.android.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		StandIn.resetApp();
		StandIn.server();
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The manifest launches LoadingActivity, which opens the welcome pages on a first install. */
	@Test
	public void launcherOpensWelcomeOnFirstInstall() {
		Activity loading = driver.launch();
		assertEquals(LoadingActivity.class, loading.getClass());
		assertEquals(WelcomeActivity.class, driver.next(loading, 8000).getClass());
	}
}
