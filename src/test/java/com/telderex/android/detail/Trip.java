package com.telderex.android.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ConfigManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the route detail tests: users signed in one after the other, routes published through the backend calls of the app's publish tasks, the backend's state. */
final class Trip {

	static final String[] GUOMAO = { "国贸", "39.910587", "116.467978" }, WANGJING = { "望京", "39.995433", "116.475364" },
			BJ = { "北京", "39.9049890000", "116.4052850000" };

	/** The routes published in this test. */
	private static final List<String> published = new ArrayList<>();
	AppDriver d;
	String[] me;

	/** A new user registered at the backend: {phone, access token, uid}. */
	static String[] user(String nick) throws Exception {
		String phone = String.format("13%09d", System.nanoTime() % 1000000000L);
		JSONObject r = new JSONObject(StandIn.register(phone, "secret1", nick)).getJSONObject("return");
		return new String[] { phone, r.getString("access_token"), r.getString("uid") };
	}

	/** A new user signed in through the login screen in a new session; returns the home screen. */
	Activity signIn(String nick) throws Exception {
		return signIn(user(nick));
	}

	/** The user signs in through the login screen in a new session (the last one ends); returns the home screen. */
	Activity signIn(String[] u) throws Exception {
		close();
		d = new AppDriver();
		me = u;
		StandIn.resetApp();
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).updateProperty("access_token", "", RuntimeEnvironment.getApplication());
		return d.signIn(u[0], "secret1");
	}

	void close() {
		if (d != null)
			d.close();
		d = null;
	}

	/**
	 * Ends the test: its session and the routes it published, which expire, so that other tests' lists, counts and badges do not hold them.
	 */
	void end() throws Exception {
		close();
		synchronized (store()) {
			for (String id : published)
				route(id).put("expire", "" + System.currentTimeMillis() / 1000);
		}
		published.clear();
	}

	/** Test data: a verified car of the user at the backend (the platform verifies cars; no screen does). */
	static void car(String[] u) throws Exception {
		Object[] kv = { "car_id", "c" + u[2], "brand", "大众", "brand_id", "1", "car_type", "帕萨特", "car_type_id", "1", "car_img", "car/1.png",
				"displacement", "1.8T", "gear", "自动", "plate_prefix", "1", "plate_number", "A12345", "plate", "京A12345", "car_age", "", "car_auth_status", "auth",
				"service", List.of(Map.of("idx", "air_conditioner", "name", "空调"), Map.of("idx", "pet", "name", "可带宠物")), "engine_number", "E1",
				"carframe_number", "F1" };
		Map<String, Object> car = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			car.put((String) kv[i], kv[i + 1]);
		synchronized (store()) {
			((List<Object>) field(((Map<?, ?>) field(store(), "users")).get(u[2]), "cars")).add(car);
		}
	}

	/** The user publishes a one-off driver route with his car, through the backend call the app's publish task makes; returns its id. */
	static String driverRoute(String[] u, String[] from, String[] to, int seats) throws Exception {
		return publish(u, "adddroute", from, to, "car_id", "c" + u[2], "seat_num", "" + seats, "price", "5000");
	}

	/** The user publishes a one-off passenger route, as driverRoute does; returns its id. */
	static String passengerRoute(String[] u, String[] from, String[] to) throws Exception {
		return publish(u, "addproute", from, to, "person_num", "1", "price", "3000");
	}

	/** Test data: a bus line (category 3, the platform's; no screen publishes one) driven by the user, leaving in 3 hours; returns its id. */
	static String busRoute(String[] u) throws Exception {
		return publish(u, "adddroute", GUOMAO, WANGJING, "car_id", "c" + u[2], "seat_num", "9", "price", "30000", "route_category", "3");
	}

	/** The user publishes a weekly driver route (every day at 08:30) with his car; returns its id. */
	static String weeklyRoute(String[] u) throws Exception {
		return publish(u, "adddroute", GUOMAO, WANGJING, "car_id", "c" + u[2], "seat_num", "3", "price", "1000", "long_flag", "1", "start_time", "08:30",
				"end_time", "08:30", "route_category", "0", "route_schedule[]", "mon,tues,wed,thur,fri,sat,sun");
	}

	private static String publish(String[] u, String kind, String[] from, String[] to, String... kv) throws Exception {
		String t = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3 * 3600000L));
		Map<String, String> all = new LinkedHashMap<>();
		List<String> kvs = new ArrayList<>(List.of("agreement", "yes", "start_name", from[0], "start_lat", from[1], "start_lng", from[2], "end_name", to[0],
				"end_lat", to[1], "end_lng", to[2], "start_time", t, "end_time", t, "route_category", "4", "long_flag", "0", "desc", ""));
		kvs.addAll(List.of(kv));
		for (int i = 0; i < kvs.size(); i += 2)
			all.put(kvs.get(i), kvs.get(i + 1));
		List<String> form = new ArrayList<>();
		all.forEach((k, v) -> form.addAll(List.of(k, v)));
		String id = post(u, "/v2/routes/" + kind + "/-", form.toArray(new String[0])).getString("route_id");
		published.add(id);
		return id;
	}

	/** The passenger applies for the route and its driver passes him, through the backend calls the app makes. */
	static void member(String[] driver, String[] passenger, String rid) throws Exception {
		String id = post(passenger, "/routeapply/apply/-", "route_id", rid, "applyer_role", "passenger", "apply_info", "").getString("apply_id");
		post(driver, "/routeapply/check/-", "apply_id", id, "action", "pass", "msg_id", "");
	}

	/** A page of the backend, as a browser gets it. */
	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Posts a form (name, value, ...; none: a GET) to the main gateway as the user; returns the answer's "return". */
	static JSONObject post(String[] u, String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		JSONObject o = new JSONObject(StandIn.call("http://127.0.0.1:" + (StandIn.BASE + 1) + path, u[1], kv.length > 0 ? form.toString() : null));
		if (!"1001".equals(o.getString("retcode")))
			throw new AssertionError(path + ": " + o);
		return o.getJSONObject("return");
	}

	/** The id of the last route the user published. */
	static String route(String[] u) throws Exception {
		String id = null;
		synchronized (store()) {
			for (Map<String, Object> r : (List<Map<String, Object>>) field(store(), "routes"))
				if (u[2].equals(r.get("creater_uid")))
					id = (String) r.get("route_id");
		}
		return id;
	}

	/** The backend's route of that id. */
	static Map<String, Object> route(String id) throws Exception {
		synchronized (store()) {
			for (Map<String, Object> r : (List<Map<String, Object>>) field(store(), "routes"))
				if (id.equals(r.get("route_id")))
					return r;
		}
		throw new AssertionError(id);
	}

	/** Taps the view, opens the screen it starts and returns it. */
	Activity open(Activity from, int id) {
		d.click(from, id);
		return d.next(from);
	}

	/** Opens the home page's nearby list on the drivers' (or passengers') tab and the row of that user's route. */
	Activity nearbyRoute(Activity index, boolean passengers, String nick) {
		Activity near = open(index, R.id.index_new_near_layout);
		d.awaitAnswers();
		if (passengers) {
			d.click(near, R.id.dortezo_index_near_passager_button);
			d.awaitAnswers();
		}
		return focus(d.next(row(near.findViewById(R.id.dortezo_index_listview), "userName", nick, null)));
	}

	/** The screen's window gains focus, as Android tells it once it shows (and again when a dialog or screen over it closes). */
	Activity focus(Activity a) {
		a.onWindowFocusChanged(true);
		d.awaitAnswers();
		return a;
	}

	/** Taps the detail's apply button and submits the request panel; returns the result screen. */
	Activity apply(Activity detail) {
		tap(popup(R.id.route_detail_request_button));
		popup(R.id.request_route_new_submit_button).performClick();
		return d.next(detail);
	}

	/** Closes a screen opened over another (back), hands its result to that one as Android does, and gives it the focus again. */
	void back(Activity child, Activity parent) {
		child.onBackPressed();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		focus(parent);
	}

	/** Opens the home page's tab of my routes and the row of the route that user published; returns the schedule screen. */
	Activity myRoute(Activity index, String nick) {
		d.click(index, R.id.route_list_bottom_handin_layout);
		d.awaitAnswers();
		return d.next(row(index.findViewById(R.id.my_route_listview), "userName", nick, null));
	}

	/** The map of the first row of a pull-to-refresh list whose map has key = value. */
	static Map<?, ?> item(View list, String key, String value) {
		ListView l = ((PullToRefreshListView) list).getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Map<?, ?> m && value.equals(String.valueOf(m.get(key))))
				return m;
		throw new AssertionError("no row with " + key + " " + value);
	}

	/** The bound view of the first row of a pull-to-refresh list whose map has key = value. */
	static View rowView(View list, String key, String value) {
		return rowView(list, key, value, null);
	}

	/** The same, bound into a recycled row view (a new one when recycled is null). */
	static View rowView(View list, String key, String value, View recycled) {
		ListView l = ((PullToRefreshListView) list).getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Map<?, ?> m && value.equals(String.valueOf(m.get(key))))
				return l.getAdapter().getView(i, recycled, l);
		throw new AssertionError("no row with " + key + " " + value);
	}

	/** Binds the first row of a pull-to-refresh list whose map has key = value (clicking it when button is null, else the row's button). */
	static Activity row(View list, String key, String value, Integer button) {
		ListView l = ((PullToRefreshListView) list).getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Map<?, ?> m && value.equals(String.valueOf(m.get(key)))) {
				if (button == null)
					l.performItemClick(null, i, 0);
				else
					l.getAdapter().getView(i, null, l).findViewById(button).performClick();
				return (Activity) list.getContext();
			}
		throw new AssertionError("no row with " + key + " " + value);
	}

	/** The latest popup window's view of that id. */
	static View popup(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.isShowing() ? p.getContentView().findViewById(id) : null;
	}

	void tap(View v) {
		v.performClick();
		d.awaitAnswers();
	}

	/** Presses the latest alert dialog's positive button. */
	void confirm() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.awaitAnswers();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Object store() throws Exception {
		return field(StandIn.server(), "store");
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
