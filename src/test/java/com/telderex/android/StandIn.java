package com.telderex.android;

import android.app.Application;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ConfigManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Test support: the stand-in backend on loopback (one per test JVM) and a fresh app state for each test,
 * since the app's singletons outlive Robolectric's application. The backend's base port is the app's
 * setting (18760) unless -Dstandin.base names another, for runs side by side; the app's settings then
 * point there.
 */
public final class StandIn {

	public static final int BASE = Integer.getInteger("standin.base", 18760);

	/**
	 * The running backend. Robolectric loads the tests' classes anew for each configuration, so the one
	 * backend of the JVM is kept where every class loader finds it, and reached by reflection.
	 */
	public static synchronized Object server() throws Exception {
		Object server = System.getProperties().get("standin.server");
		if (server == null) {
			server = StandInServer.start(BASE);
			System.getProperties().put("standin.server", server);
		}
		return server;
	}

	/** The last validation code the backend sent to phone. */
	public static String code(String phone) throws Exception {
		Object server = server();
		return (String) server.getClass().getMethod("code", String.class).invoke(server, phone);
	}

	/** Forgets the singletons that hold the previous test's application and settings. */
	public static void resetApp() throws Exception {
		for (Class<?> c : new Class<?>[] { ConfigManager.class, RootApi.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		if (BASE != 18760) {
			Application app = RuntimeEnvironment.getApplication();
			ConfigManager cm = ConfigManager.getInstance(app);
			cm.updateProperty("infomap_prefix", "[{\"domain\":\"127.0.0.1\",\"port\":\"" + BASE + "\",\"protocol\":\"http\"}]", app);
			for (String key : new String[] { "log_api", "version_log_api", "alipay_pay_page", "ip_lookup_api" }) {
				cm.updateProperty(key, cm.getProperty(key).replace("18766", String.valueOf(BASE + 6)), app);
			}
		}
	}
}
