package com.telderex.android.social;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support of this area: a fresh app, settings and local database for each test, and users made
 * at the stand-in backend.
 */
abstract class SocialBase {

	static final String PASSWORD = "secret1";

	AppDriver driver;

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

	/** Registers a new user at the backend; returns {phone, uid}. */
	static String[] user(String nick) throws Exception {
		String phone = "138" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		return new String[] { phone, new JSONObject(StandIn.register(phone, PASSWORD, nick)).getJSONObject("return").getString("uid") };
	}

	Activity signIn(String[] user) {
		return driver.signIn(user[0], PASSWORD);
	}

	/** Signs out as a new start would find it, then signs user in. */
	Activity switchTo(String[] user) {
		driver.close();
		Application app = RuntimeEnvironment.getApplication();
		ConfigManager.getInstance(app).updateProperty("access_token", "", app);
		driver = new AppDriver();
		return signIn(user);
	}

	/** The shown view under root whose text is text, or null. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Taps the shown label text on the screen, as a user would. */
	void tap(Activity screen, String text) {
		View v = find(screen.getWindow().getDecorView(), text);
		if (v == null || !v.performClick())
			throw new AssertionError("no label " + text + " to tap");
		driver.pump();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
