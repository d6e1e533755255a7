package com.telderex.android.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.db.DatabaseHelper;
import com.dortezo.android.common.normal.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test support for the messages area: the other user of a conversation, acting on the stand-in backend
 * as the app does; the backend's store for what the app offers no way to make here (routes, other
 * areas' notices); and the steps Android takes that AppDriver does not (pausing the screen below a new
 * one, leaving and coming back).
 */
final class Peer {

	final String phone, uid, token;

	/** Registers phone at the backend and signs in as the login screen does. */
	Peer(String phone, String nick) throws Exception {
		StandIn.register(phone, "secret1", nick);
		this.phone = phone;
		JSONObject r = new JSONObject(call(StandIn.BASE + 2, null, "/login", "phone=" + phone + "&passwd=" + StringUtil.Shal("secret1"))).getJSONObject("return");
		uid = r.getString("uid");
		token = r.getString("access_token");
	}

	/**
	 * Signs in on the login screen; returns home. Android stops the screens below home; AppDriver keeps all
	 * screens resumed, so the screens below home end here.
	 */
	Activity signIn(AppDriver d) throws Exception {
		Activity home = d.signIn(phone, "secret1");
		for (Iterator<ActivityController<?>> i = screens(d).iterator(); i.hasNext();) {
			ActivityController<?> s = i.next();
			if (s.get() != home) {
				s.pause().stop().destroy();
				i.remove();
			}
		}
		return home;
	}

	/** Signs me in, lets n messages of this peer arrive ("第1条"...) and opens them from the message tab (pausing home if pause). */
	Activity chatWith(AppDriver d, Peer me, int n, boolean pause) throws Exception {
		Activity home = me.signIn(d);
		d.click(home, R.id.index_message);
		for (int i = 1; i <= n; i++)
			say(me, "第" + i + "条");
		ListView list = home.findViewById(R.id.system_message_list__listview);
		assertTrue(d.pumpUntil(() -> list.getAdapter().getCount() == 2 && row(list, 1).endsWith("第" + n + "条|" + n + "|")));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity chat = pause ? forward(d, home) : d.next(home);
		d.awaitAnswers();
		return chat;
	}

	/** Types text in an open conversation and sends it. */
	static void send(AppDriver d, Activity chat, String text) {
		((EditText) chat.findViewById(R.id.person_chat_send_content_edittext)).setText(text);
		d.click(chat, R.id.person_chat_send_button);
		d.awaitAnswers();
	}

	static ListView rows(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.person_chat_listview)).getRefreshableView();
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
		return StandIn.call("http://127.0.0.1:" + port + path, token, form);
	}

	/** A field of o, by reflection (the backend may come from another class loader). */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Files a notice for uid at the backend as another area's action would (Store.notice). */
	static void notice(String uid, Object... kv) throws Exception {
		Object store = field(StandIn.server(), "store");
		Method m = store.getClass().getDeclaredMethod("notice", String.class, Map.class);
		m.setAccessible(true);
		Map<String, Object> n = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			n.put((String) kv[i], kv[i + 1]);
		synchronized (store) {
			m.invoke(store, uid, n);
		}
	}

	/**
	 * Adds a route (the routes area's data, times as epoch-second strings, far from anyone's lists) to the
	 * backend's Store.routes, with kv over the defaults; returns its id.
	 */
	@SuppressWarnings("unchecked")
	static String route(Object... kv) throws Exception {
		Object store = field(StandIn.server(), "store");
		Map<String, Object> r = new HashMap<>();
		Object[] all = { "route_type", "find_passenger", "route_category", "0", "long_flag", 0, "start_time", 0L, "end_time", 0L, "passenger_uids", List.of(),
				"ways", List.of(), "expire", System.currentTimeMillis() / 1000 + 3600, "start_latitude", "0.1", "start_longitude", "0.1", "end_latitude", "0.1", "end_longitude", "0.1" };
		for (Object[] a : new Object[][] { all, kv })
			for (int i = 0; i < a.length; i += 2)
				r.put((String) a[i], a[i + 1] instanceof Long ? a[i + 1].toString() : a[i + 1]);
		synchronized (store) {
			List<Map<String, Object>> routes = (List<Map<String, Object>>) field(store, "routes");
			r.putIfAbsent("route_id", "" + (9000 + routes.size()));
			routes.add(r);
			added.add(r);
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

	/** Pulls a list down from its top (down) or up from its end, as a finger would. */
	static void pull(AppDriver d, PullToRefreshListView v, boolean down) {
		ListView l = v.getRefreshableView();
		l.setSelection(down ? 0 : l.getCount() - 2);
		d.pumpUntil(() -> !l.isLayoutRequested());
		long t = SystemClock.uptimeMillis();
		int y = down ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < 40; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y += down ? 20 : -20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		// refreshing from the release until the list has its answer
		d.pumpUntil(() -> !v.isRefreshing());
		d.awaitAnswers();
	}

	/** The row view at pos of a list, scrolled into view. */
	static View child(AppDriver d, ListView l, int pos) {
		l.setSelection(pos);
		d.pumpUntil(() -> !l.isLayoutRequested());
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

	/** Routes this test added, taken out of the store at close. */
	private static final List<Map<String, Object>> added = new ArrayList<>();
	/** Screens not resumed (forward: paused, leave: stopped) and not yet ended. */
	private static final Map<Activity, Boolean> stopped = new HashMap<>();

	@SuppressWarnings("unchecked")
	static List<ActivityController<?>> screens(AppDriver d) throws Exception {
		return (List<ActivityController<?>>) field(d, "screens");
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
		return d.next(from);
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

	/** Ends the screens that are not resumed, then the rest through AppDriver; drops the test's routes. */
	static void close(AppDriver d) throws Exception {
		Object store = field(StandIn.server(), "store");
		synchronized (store) {
			((List<?>) field(store, "routes")).removeAll(added);
			added.clear();
		}
		for (ActivityController<?> s : screens(d)) {
			Boolean stop = stopped.remove(s.get());
			if (stop != null && !s.get().isDestroyed())
				(stop ? s : s.stop()).destroy();
		}
		d.close();
	}
}
