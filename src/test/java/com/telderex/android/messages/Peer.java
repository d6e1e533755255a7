package com.telderex.android.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortezo.android.common.db.DatabaseHelper;
import com.dortezo.android.common.normal.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test support for the messages area: the other user of a conversation, acting on the stand-in
 * backend the way the app does (signed in, same requests), and the backend's store for what the app
 * offers no way to make here (routes, notices of other areas).
 */
final class Peer {

	final String phone, uid, token, nick;

	/** Registers phone at the backend and signs in as the login screen does. */
	Peer(String phone, String nick) throws Exception {
		StandIn.register(phone, "secret1", nick);
		this.phone = phone;
		JSONObject r = new JSONObject(call(StandIn.BASE + 2, null, "/login", "phone=" + phone + "&passwd=" + StringUtil.Shal("secret1"))).getJSONObject("return");
		uid = r.getString("uid");
		token = r.getString("access_token");
		this.nick = nick;
	}

	/**
	 * Signs this user in on the app's login screen; returns the home screen. AppDriver keeps every screen
	 * resumed and makes a service instance per start; Android would keep one NormalService (the app and
	 * LoadingActivity both start it) and stop the screens below home: so the service the screens do not
	 * bind to and the screens below home end here.
	 */
	Activity signIn(AppDriver d) throws Exception {
		Activity home = d.signIn(phone, "secret1");
		NormalService bound = GlobalVariables.getInstance().getService(home);
		for (Iterator<ServiceController<?>> i = AppDriverParts.services(d).iterator(); i.hasNext();) {
			ServiceController<?> s = i.next();
			if (s.get() instanceof NormalService && s.get() != bound) {
				s.destroy();
				i.remove();
			}
		}
		for (Iterator<ActivityController<?>> i = AppDriverParts.screens(d).iterator(); i.hasNext();) {
			ActivityController<?> s = i.next();
			if (s.get() != home) {
				s.pause().stop().destroy();
				i.remove();
			}
		}
		return home;
	}

	/** Sends a private message as PersonChatActivity does. */
	String say(Peer to, String text) throws Exception {
		return post("/chart/talk/-", "content=" + enc(enc(text)) + "&type=text&fr_uid=" + to.uid);
	}

	/** Sends a message to a route's group as PersonChatActivity does in group mode. */
	String sayToGroup(Object routeId, String text) throws Exception {
		return post("/chart/tempdiscussion/-", "content=" + enc(enc(text)) + "&type=text&route_id=" + routeId);
	}

	/** POST of a form on the main gateway as this user. */
	String post(String path, String form) throws Exception {
		return call(StandIn.BASE + 1, token, path, form);
	}

	/** GET on the main gateway as this user. */
	String get(String path) throws Exception {
		return call(StandIn.BASE + 1, token, path, null);
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static String call(int port, String token, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (token != null)
			c.setRequestProperty("access_token", token);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The backend's store (by reflection: the backend may come from another class loader). */
	static Object store() throws Exception {
		Object server = StandIn.server();
		Field f = server.getClass().getDeclaredField("store");
		f.setAccessible(true);
		return f.get(server);
	}

	/** Files a notice for uid at the backend as another area's action would (Store.notice). */
	static void notice(String uid, Object... kv) throws Exception {
		Object store = store();
		Method m = store.getClass().getDeclaredMethod("notice", String.class, Map.class);
		m.setAccessible(true);
		Map<String, Object> n = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			n.put((String) kv[i], kv[i + 1]);
		synchronized (store) {
			m.invoke(store, uid, n);
		}
	}

	/** Adds a route (the routes area's data) to the backend's Store.routes; returns its id. */
	@SuppressWarnings("unchecked")
	static String route(Object... kv) throws Exception {
		Object store = store();
		Field f = store.getClass().getDeclaredField("routes");
		f.setAccessible(true);
		Map<String, Object> r = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		synchronized (store) {
			List<Map<String, Object>> routes = (List<Map<String, Object>>) f.get(store);
			r.putIfAbsent("route_id", "" + (9000 + routes.size()));
			routes.add(r);
		}
		return (String) r.get("route_id");
	}

	/** The app's local database is opened anew for the test's application. */
	static void freshApp() throws Exception {
		StandIn.resetApp();
		StandIn.server();
		Field f = DatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Lets the app run until ok holds (at most ms); returns whether it does. */
	static boolean until(AppDriver d, long ms, BooleanSupplier ok) {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			d.pump(100);
		}
		return true;
	}

	/** Pulls a list down from its top (down) or up from its end, as a finger would. */
	static void pull(AppDriver d, PullToRefreshListView v, boolean down) {
		ListView l = v.getRefreshableView();
		l.setSelection(down ? 0 : l.getCount() - 2);
		d.pump(200);
		long t = SystemClock.uptimeMillis();
		int y = down ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < 40; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y += down ? 20 : -20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		d.pump(1000);
	}

	/** The row view at pos of a list, scrolled into view. */
	static View child(AppDriver d, ListView l, int pos) {
		l.setSelection(pos);
		d.pump(200);
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** The device shows the app in front with its screen on and plays sounds; returns the sounds played. */
	static List<DataSource> foreground(Activity a) {
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = a.getIntent();
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(List.of(task));
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(s -> {
			played.add(s);
			return new ShadowMediaPlayer.MediaInfo();
		});
		return played;
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** The texts of row pos of a list, as laid out on screen. */
	static String row(ListView l, int pos) {
		StringBuilder sb = new StringBuilder();
		collect(l.getAdapter().getView(pos, null, l), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
	}
}
