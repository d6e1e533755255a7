package com.telderex.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the account tests: the app driven from a fresh state for each test, with what they share: fresh
 * phone numbers, typing, toasts, settings, a user signed in through the login screen, the app started
 * again, a picture the gallery hands back, the backend's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected AppDriver driver;

	@Before
	public void startFresh() throws Exception {
		StandIn.resetApp();
		StandIn.server();
		driver = new AppDriver();
	}

	@After
	public void closeApp() {
		driver.close();
	}

	/** A phone number no other test uses. */
	static String phone() {
		return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ConfigManager cm() {
		return ConfigManager.getInstance(app());
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The login screen of a start after the welcome pages were seen, its welcome notice (WelcomeAsyncTask) answered. */
	Activity loginScreen() {
		cm().updateProperty("first_install", "1", app());
		Activity login = driver.next(driver.launch());
		driver.awaitAnswers();
		return login;
	}

	/** A user made at the backend and signed in through the login screen: the home screen. */
	Activity signedIn(String phone, String nick) throws Exception {
		StandIn.register(phone, "secret1", nick);
		return driver.signIn(phone, "secret1");
	}

	/**
	 * Closes the app's screens and services and starts it again with what it saved; returns the screen
	 * the start opens. The settings singleton is kept: a second one would read the settings file while
	 * the closed app's threads still write it.
	 */
	Activity restart() {
		driver.close();
		driver = new AppDriver();
		return driver.next(driver.launch());
	}

	/** The picture a gallery writes where screen asked (its TAKEPICTURE request), handed back as the result. */
	static void pickPicture(Activity screen) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivity();
		File file = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	/** A field of an object of the backend (or of the backend itself when o is null). */
	static Object field(Object o, String name) throws Exception {
		o = o == null ? StandIn.server() : o;
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A field of the backend's store. */
	static Object store(String name) throws Exception {
		return field(field(null, "store"), name);
	}

	/** Sets a field of an object of the backend; returns the value it had. */
	static Object set(Object o, String name, Object value) throws Exception {
		Object old = field(o, name);
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
		return old;
	}

	/** The backend's user of phone, null when there is none. */
	static Object user(String phone) throws Exception {
		Object store = field(null, "store");
		Method byPhone = store.getClass().getDeclaredMethod("byPhone", String.class);
		byPhone.setAccessible(true);
		return byPhone.invoke(store, phone);
	}
}
