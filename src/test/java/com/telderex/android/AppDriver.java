package com.telderex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.normal.NormalService;
import com.telderex.android.push.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test support: runs the app as Android would under Robolectric. It launches the manifest's launcher
 * screen, lets time pass on the main looper while the app's threads talk to the stand-in backend,
 * creates each service and screen that the app starts, and takes screenshots. Each wait ends when what
 * it waits for holds, or after WAIT.
 */
public final class AppDriver {

	/**
	 * How long a wait lasts at most. It ends only a wait whose condition never holds, so it is set far
	 * beyond what a machine busy with several times its cores' work takes to answer.
	 */
	public static final long WAIT = 60000;

	private final Application app = RuntimeEnvironment.getApplication();
	/** The running services by class name: Android keeps one instance of each and hands it each later start. */
	private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/** The start ids handed out so far, counted up as Android does (the app's services do not read them). */
	private int starts;
	/** The app's AsyncTasks not yet ended. */
	private final AtomicInteger tasks = new AtomicInteger();

	/** A driver of the app; the AsyncTasks that the app starts from now on run as Android runs them, one after another, and are counted. */
	public AppDriver() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	/** The screen that the manifest launches, created, started and resumed. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		return open(main.setComponent(new ComponentName(app, name)));
	}

	/**
	 * Starts the app past the welcome pages and signs in on the login screen; returns the screen the
	 * login opens (IndexActivity when it succeeds).
	 */
	public Activity signIn(String phone, String password) {
		ConfigManager.getInstance(app).updateProperty("first_install", "1", app);
		Activity login = next(launch());
		((EditText) login.findViewById(R.id.login_phone_edittext)).setText(phone);
		((EditText) login.findViewById(R.id.login_psw_edittext)).setText(password);
		click(login, R.id.login_login_button);
		return next(login);
	}

	/** Creates, starts and resumes the screen that intent names. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(c, intent).setup();
			screens.add(screen);
			pump();
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets a moment (20 ms) pass: starts the services the app asks for and runs the main looper. */
	public void pump() {
		startServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		sleep(20);
	}

	/** Lets time pass until done holds (at most WAIT); says whether it does. */
	public boolean pumpUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + WAIT;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pump();
		}
		return true;
	}

	/** Lets time pass until from starts another screen (at most WAIT), then opens it; null if none. */
	public Activity next(Activity from) {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			Intent started = shadowOf(from).getNextStartedActivity();
			if (started != null) {
				return open(started);
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			pump();
		}
	}

	/** Clicks a view of the screen and lets the app answer. */
	public void click(Activity screen, int id) {
		View v = screen.findViewById(id);
		if (!v.performClick()) {
			throw new AssertionError("view " + screen.getResources().getResourceEntryName(id) + " did not take the click");
		}
		pump();
	}

	/**
	 * Lets time pass until the app's AsyncTasks have ended and the main looper has handed on their results
	 * (at most WAIT): the app's requests to the backend are answered on screen.
	 */
	public void awaitAnswers() {
		pumpUntil(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Draws the screen into a PNG file. Needs @GraphicsMode(NATIVE) on the test. */
	public void screenshot(Activity screen, File png) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Signs the app out, as SettingActivity does, so that the push service's poll thread (which outlives its
	 * service) idles, and destroys the screens and services it made, which stops the other threads.
	 */
	public void close() {
		app.getSharedPreferences("login", Context.MODE_MULTI_PROCESS).edit().putInt("data", -1).commit();
		for (ActivityController<?> s : screens) {
			if (!s.get().isDestroyed()) {
				s.pause().stop().destroy();
			}
		}
		for (ServiceController<?> s : services.values()) {
			if (s.get() instanceof PushService) {
				// aborts the pending long poll, so that the thread sees the sign-out
				s.withIntent(new Intent().putExtra(PushService.START_FLAG, PushService.START_RESET)).startCommand(0, 0);
			}
			s.destroy();
		}
		// destroyed, as after a stop: a later start makes a new instance
		services.clear();
		// the app's requests still under way end here, as with its process: a late one would set up the settings
		// singleton on this app's files after the next test has reset it
		pumpUntil(() -> tasks.get() == 0);
		awaitAppThreads();
	}

	/**
	 * Ends NormalService's threads as the end of the app's process would: each is woken from its sleep
	 * (interrupted) until it has seen its stop flag and ended, WAIT at most, so that none of them reaches
	 * into the next test's application.
	 */
	public static void awaitAppThreads() {
		long end = System.currentTimeMillis() + WAIT;
		List<Thread> left;
		while (!(left = appThreads()).isEmpty() && System.currentTimeMillis() < end) {
			left.forEach(Thread::interrupt);
			sleep(50);
		}
	}

	/** The threads running NormalService's code. */
	private static List<Thread> appThreads() {
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue())
				.anyMatch(f -> f.getClassName().startsWith(NormalService.class.getName()))).map(Map.Entry::getKey).toList();
	}

	/**
	 * Starts the services the app asked for as Android does: the first start of a service creates it, each
	 * later one goes to the same instance's onStartCommand. (The app stops none of its services.)
	 */
	@SuppressWarnings("unchecked")
	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			try {
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.get(name).withIntent(intent).startCommand(0, ++starts);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
