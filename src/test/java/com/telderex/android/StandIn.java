package com.telderex.android;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ConfigManager;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * Test support: the stand-in backend on loopback (one per test JVM, at the ports that the app's settings
 * name) and a fresh app state for each test, since the app's singletons outlive Robolectric's application.
 */
public final class StandIn {

	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(18760);
		}
		return server;
	}

	/** Forgets the singletons that hold the previous test's application and settings. */
	public static void resetApp() throws Exception {
		for (Class<?> c : new Class<?>[] { ConfigManager.class, RootApi.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
