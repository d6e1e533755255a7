package com.telderex.android;

import android.app.Application;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.db.DatabaseHelper;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.StringUtil;
import com.telderex.android.normal.GlobalVariables;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Registers a user at the backend as the register screen does (SMS code, then the sign-up form with the
	 * password SHA1'd), for tests whose job starts signed in. Returns the backend's answer.
	 */
	public static String register(String phone, String password, String nick) throws Exception {
		server();
		String user = "http://127.0.0.1:" + (BASE + 2);
		call(user + "/validate_code_reg/" + phone + "/-", null, null);
		String form = "phone=" + phone + "&passwd=" + StringUtil.Shal(password) + "&nick=" + URLEncoder.encode(nick, "UTF-8")
				+ "&validate_code=" + code(phone) + "&invitation_code=&qd=test";
		return call(user + "/v2/user/regist", null, form);
	}

	/** Calls the backend at url as the user of token (null: nobody); form null for a GET. Returns the answer text. */
	public static String call(String url, String token, String form) throws Exception {
		return send(url, token, "application/x-www-form-urlencoded", form);
	}

	/** Sends a body of the given type to the backend at url as the user of token (null: nobody); body null for a GET. Returns the answer text. */
	public static String send(String url, String token, String type, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			c.setRequestProperty("access_token", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Forgets the singletons that hold the previous test's application and settings. */
	public static void resetApp() throws Exception {
		for (Class<?> c : new Class<?>[] { ConfigManager.class, RootApi.class, DatabaseHelper.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			if (f.get(null) instanceof DatabaseHelper) {
				((DatabaseHelper) f.get(null)).close();
			}
			f.set(null, null);
		}
		// the unread counts live in static fields, which a new process starts at 0
		GlobalVariables.setNoticeCount(0);
		GlobalVariables.setRouteUnReadMsgCount(0);
		GlobalVariables.setHistoryRouteUnReadMsgCount(0);
		if (BASE != 18760) {
			Application app = RuntimeEnvironment.getApplication();
			ConfigManager cm = ConfigManager.getInstance(app);
			for (String key : new String[] { "infomap_prefix", "api_prefix", "user_prifix", "image_prifix", "push", "ws", "log_api",
					"version_log_api", "alipay_pay_page", "ip_lookup_api" }) {
				Matcher port = Pattern.compile("1876(\\d)").matcher(cm.getProperty(key));
				cm.updateProperty(key, port.replaceAll(m -> String.valueOf(BASE + Integer.parseInt(m.group(1)))), app);
			}
		}
	}
}
