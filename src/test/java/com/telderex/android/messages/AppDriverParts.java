package com.telderex.android.messages;

import android.app.Activity;

import com.telderex.android.AppDriver;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Test support: AppDriver's screens and services, for the steps Android takes that AppDriver does not
 * (pausing the screen below a new one, keeping one instance of a service).
 */
final class AppDriverParts {

	/** Screens not resumed (forward: paused, leave: stopped) and not yet ended. */
	private static final Map<Activity, Boolean> stopped = new HashMap<>();

	@SuppressWarnings("unchecked")
	static List<ActivityController<?>> screens(AppDriver d) throws Exception {
		return (List<ActivityController<?>>) field(d, "screens");
	}

	@SuppressWarnings("unchecked")
	static List<ServiceController<?>> services(AppDriver d) throws Exception {
		return (List<ServiceController<?>>) field(d, "services");
	}

	private static Object field(AppDriver d, String name) throws Exception {
		Field f = AppDriver.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(d);
	}

	static ActivityController<?> controller(AppDriver d, Activity a) throws Exception {
		for (ActivityController<?> s : screens(d))
			if (s.get() == a)
				return s;
		throw new IllegalStateException("not a screen of the driver");
	}

	/** Opens the screen from starts, pausing from beneath it as Android does. */
	static Activity forward(AppDriver d, Activity from) throws Exception {
		controller(d, from).pause();
		stopped.put(from, false);
		return d.next(from, 2000);
	}

	/** The user leaves the app from screen a (home key): a is paused and stopped. */
	static void leave(AppDriver d, Activity a) throws Exception {
		controller(d, a).pause().stop();
		stopped.put(a, true);
	}

	/** Screen a comes back to the front. */
	static void back(AppDriver d, Activity a) throws Exception {
		controller(d, a).restart().resume();
		stopped.remove(a);
	}

	/** Ends the screens that are not resumed, then the rest through AppDriver. */
	static void close(AppDriver d) throws Exception {
		for (ActivityController<?> s : screens(d)) {
			Boolean stop = stopped.remove(s.get());
			if (stop != null && !s.get().isDestroyed())
				(stop ? s : s.stop()).destroy();
		}
		d.close();
	}
}
