package com.telderex.android.routes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ConfigManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the route tests: a signed-in user, places picked as a user picks them, results handed back as Android would. */
final class Steps {

	final AppDriver d = new AppDriver();
	String phone;

	/** A new user registered at the backend and signed in through the login screen; returns the home screen. */
	Activity newUser(String nick) throws Exception {
		StandIn.resetApp();
		// signed out, so that a second user of a test signs in too
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).updateProperty("access_token", "", RuntimeEnvironment.getApplication());
		phone = String.format("13%09d", System.nanoTime() % 1000000000L);
		StandIn.register(phone, "secret1", nick);
		return d.signIn(phone, "secret1");
	}

	/**
	 * Test data: gives the user a verified car at the backend (the user's cars). The app adds cars
	 * (cars area) but cannot verify one; that is the platform's work.
	 */
	static void verifiedCar(String phone, String brand) throws Exception {
		Map<String, Object> car = new LinkedHashMap<>();
		Object[] kv = { "car_id", "c" + phone, "brand", brand, "brand_id", "1", "car_type", "轿车", "car_type_id", "1", "car_img", "car/1.png",
				"displacement", "1.6L", "gear", "自动", "plate_prefix", "1", "plate_number", "A" + phone.substring(6), "plate", "京A" + phone.substring(6),
				"car_age", "", "car_auth_status", "auth", "service", List.of(Map.of("idx", "air_conditioner", "name", "空调")), "engine_number", "E1",
				"carframe_number", "F1" };
		for (int i = 0; i < kv.length; i += 2)
			car.put((String) kv[i], kv[i + 1]);
		synchronized (store()) {
			((List<Map<String, Object>>) field(userObject(phone), "cars")).add(car);
		}
	}

	/** Test data: the user's home and work addresses at the backend (set by the places area's screens). */
	void homeAndWork(String[] home, String[] work) throws Exception {
		Object u = userObject(phone);
		String[] kv = { "homeAddr", home[0], "homeLat", home[1], "homeLng", home[2], "workAddr", work[0], "workLat", work[1], "workLng", work[2] };
		for (int i = 0; i < kv.length; i += 2)
			setField(u, kv[i], kv[i + 1]);
	}

	/** Another user, registered at the backend only; returns {phone, access token}. */
	static String[] otherUser(String nick) throws Exception {
		String phone = String.format("15%09d", System.nanoTime() % 1000000000L);
		return new String[] { phone, new JSONObject(StandIn.register(phone, "secret1", nick)).getJSONObject("return").getString("access_token") };
	}

	/** Posts a form (name, value, ...) to the main gateway as the user of token; returns the retcode. */
	static String post(String token, String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder("agreement=yes");
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return new JSONObject(StandIn.call("http://127.0.0.1:" + (StandIn.BASE + 1) + path, token, form.toString())).getString("retcode");
	}

	/** A passenger's route from a to b ({name, lat, lng}) at time ("yyyy-MM-dd HH:mm", or "HH:mm" weekly on all days). */
	static String passengerRoute(String token, String[] a, String[] b, String time, String category) throws Exception {
		return post(token, "/v2/routes/addproute/-", "start_name", a[0], "start_lat", a[1], "start_lng", a[2], "end_name", b[0], "end_lat", b[1],
				"end_lng", b[2], "start_time", time, "long_flag", time.length() == 5 ? "1" : "0", "route_category", category, "person_num", "1",
				"price", "1000", "desc", "", "route_schedule[]", "mon,tues,wed,thur,fri,sat,sun");
	}

	/** A driver's one-off route from a to b with the car of the driver whose phone is given. */
	static String driverRoute(String[] user, String[] a, String[] b, String time) throws Exception {
		return post(user[1], "/v2/routes/adddroute/-", "start_name", a[0], "start_lat", a[1], "start_lng", a[2], "end_name", b[0], "end_lat", b[1],
				"end_lng", b[2], "start_time", time, "end_time", time, "route_category", "4", "seat_num", "3", "price", "5000", "desc", "",
				"car_id", "c" + user[0]);
	}

	/** The route the user published last, as the backend keeps it. */
	static Map<String, Object> lastRoute(String phone) throws Exception {
		Object uid = field(userObject(phone), "uid");
		List<Map<String, Object>> routes = (List<Map<String, Object>>) field(store(), "routes");
		synchronized (store()) {
			for (int i = routes.size() - 1; i >= 0; i--)
				if (uid.equals(routes.get(i).get("creater_uid")))
					return routes.get(i);
		}
		return null;
	}

	/** "yyyy-MM-dd HH:mm" minutes from now. */
	static String in(int minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	/** Taps a view, opens the screen it starts, and returns it. */
	Activity open(Activity from, int id) {
		d.click(from, id);
		return d.next(from);
	}

	/** Taps the field, picks the place (a hot circle or city) on the picker and hands the pick back. */
	void pick(Activity form, int field, String place) {
		d.click(form, field);
		choose(form, place);
	}

	/** The same from a field of the home screen's search popup, whose picks go to the home screen. */
	void pickInSearch(Activity index, View search, int field, String place) {
		search.findViewById(field).performClick();
		choose(index, place);
	}

	private void choose(Activity caller, String place) {
		Activity picker = d.next(caller);
		tap(picker.getWindow().getDecorView(), place);
		back(picker, caller);
	}

	/** Sets the open date and time dialog (DateTimeView) to the time of c and taps OK. */
	static void chooseTime(Calendar c) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(c.get(Calendar.MINUTE));
		dialog.findViewById(R.id.date_time_okButton).performClick();
	}

	/** Opens the home screen's search as a driver looking for passengers, from the start picked; returns its popup. */
	View openSearch(Activity index, String start) {
		d.click(index, R.id.index_new_search_route_button);
		View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		search.findViewById(R.id.search_route_type_passager_textview).performClick();
		pickInSearch(index, search, R.id.find_passager_start_edittext, start);
		return search;
	}

	/** Submits the search and returns the result screen once it has loaded. */
	Activity submit(Activity index, View search) {
		search.findViewById(R.id.search_route_submit_button).performClick();
		Activity result = d.next(index);
		d.awaitAnswers();
		return result;
	}

	/** Opens an add screen with a screen's add button: route type and role on the popup, then OK; returns it once its answers are in. */
	Activity add(Activity from, int button, int type, int role) {
		d.click(from, button);
		popup(type);
		popup(role);
		popup(R.id.add_route_select_ok_button);
		Activity screen = d.next(from);
		// a driver's form shows once his cars are checked
		d.awaitAnswers();
		return screen;
	}

	/** Hands a finished screen's result to the screen that started it, and lets that one answer it. */
	void back(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		d.awaitAnswers();
	}

	/** Taps the first view under root that shows text. */
	void tap(View root, String text) {
		List<View> found = new ArrayList<>();
		root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				d.awaitAnswers();
				return;
			}
		throw new AssertionError("no " + text);
	}

	/** Taps a view of the latest popup window. */
	void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		d.awaitAnswers();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows' user names of a pull-to-refresh list. */
	static List<String> names(View list) {
		ListView l = ((PullToRefreshListView) list).getRefreshableView();
		List<String> names = new ArrayList<>();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Map<?, ?> row)
				names.add(String.valueOf(row.get("userName")));
		return names;
	}

	/** Lets the list load its next page, as pulling it up does. */
	void pullUp(View list) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh((PullToRefreshBase<ListView>) list);
		d.awaitAnswers();
	}

	/** Taps the row of the user's route in a pull-to-refresh list and returns the screen it opens. */
	Activity openRow(Activity a, int list, String name) {
		ListView l = ((PullToRefreshListView) a.findViewById(list)).getRefreshableView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Map<?, ?> row && name.equals(row.get("userName"))) {
				l.performItemClick(null, i, 0);
				return d.next(a);
			}
		throw new AssertionError("no row of " + name);
	}

	private static Object userObject(String phone) throws Exception {
		for (Object u : ((Map<?, ?>) field(store(), "users")).values())
			if (phone.equals(field(u, "phone")))
				return u;
		throw new AssertionError(phone);
	}

	private static Object store() throws Exception {
		return field(StandIn.server(), "store");
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void setField(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}
}
