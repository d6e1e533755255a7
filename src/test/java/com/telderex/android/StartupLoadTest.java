package com.telderex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.normal.NormalService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartupLoadTest {

	@Before
	public void setUp() throws Exception {
		StandIn.resetApp();
		StandIn.server();
	}

	/** The application starts NormalService, whose LoadAPIThread takes the gateways from /infomap. */
	@Test
	public void serviceLoadsGatewaysFromInfomap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NormalService.class.getName(), started.getComponent().getClassName());
		// taken before the service's threads start: RootApi.getInstance is not synchronized, and a second
		// instance made at the same time would be loaded while this one stays empty
		RootApi api = RootApi.getInstance(app);
		ServiceController<NormalService> service = Robolectric.buildService(NormalService.class, started).create();
		try {
			// the seed settings hold the gateways already; the salt comes from /infomap alone
			for (long end = System.currentTimeMillis() + AppDriver.WAIT; System.currentTimeMillis() < end
					&& !"standin-salt".equals(ConfigManager.getInstance(app).getProperty("key_salt"));) {
				Thread.sleep(50);
			}
			assertEquals("http://127.0.0.1:" + (StandIn.BASE + 1), api.getModuleApi(RootApi.MAIN_API));
			assertEquals("http://127.0.0.1:" + (StandIn.BASE + 2), api.getModuleApi(RootApi.USER_API));
			assertEquals("standin-salt", ConfigManager.getInstance(app).getProperty("key_salt"));
		} finally {
			service.destroy();
			AppDriver.awaitAppThreads();
		}
	}
}
