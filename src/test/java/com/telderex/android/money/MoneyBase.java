package com.telderex.android.money;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.route.RouteUtil;
import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.activity.ScheduleManagerActivity;
import com.telderex.android.AppDriver;
import com.telderex.android.StandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support of the money tests: users made at the backend and signed in through the login screen,
 * one after another in the same app, the home tab's account screen, typing, rows, toasts, dialogs,
 * results handed back, calls to the backend as a user, and a balance given at the backend (no payment
 * ever brings money in: the billing stand-in answers unpaid).
 */
public abstract class MoneyBase {

	private static int users;
	protected AppDriver d;

	/** A user at the backend: uid, phone, access token. */
	protected static final class Who {
		String uid, phone, token, nick;
	}

	@Before
	public void setUp() throws Exception {
		StandIn.resetApp();
		StandIn.server();
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		d.close();
	}

	/** A new user at the backend. */
	protected static Who user(String nick) throws Exception {
		Who w = new Who();
		w.nick = nick;
		w.phone = String.format("1377%07d", (System.nanoTime() / 1000 + users++) % 10000000);
		String me = StandIn.register(w.phone, "secret1", nick);
		w.uid = me.replaceAll(".*\"uid\":\"([^\"]+)\".*", "$1");
		w.token = me.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		return w;
	}

	/** Signs w in through the login screen (signing out whoever was in) and shows the home tab, loaded; returns IndexActivity. */
	protected Activity signIn(Who w) {
		d.close();
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).updateProperty("access_token", "", RuntimeEnvironment.getApplication());
		d = new AppDriver();
		Activity index = d.signIn(w.phone, "secret1");
		d.click(index, R.id.index_user);
		d.awaitAnswers();
		return index;
	}

	/** 我的账户 from the home tab, loaded. */
	protected Activity account(Activity index) {
		d.click(index, R.id.home_index_my_account_layout);
		return opened(index);
	}

	/** The screen from starts, after its first load. */
	protected Activity opened(Activity from) {
		Activity a = d.next(from);
		d.awaitAnswers();
		return a;
	}

	protected void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		d.pump();
	}

	/** The text of a view of a screen or of a row. */
	protected static String text(Object in, int id) {
		View root = in instanceof Activity a ? a.getWindow().getDecorView() : (View) in;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses a button of the dialog on show and lets the app answer. */
	protected void dialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		d.awaitAnswers();
	}

	/** Row i of a list (positions count its header views), once laid out. */
	protected View row(Activity screen, int list, int i) {
		AbsListView l = screen.findViewById(list);
		d.pumpUntil(() -> l.getChildAt(i - l.getFirstVisiblePosition()) != null);
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	/** Hands the result of a finished screen to the one that started it, which then resumes, as Android would. */
	protected void back(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		new Instrumentation().callActivityOnResume(parent);
		d.awaitAnswers();
	}

	/** Calls the main gateway as w; form null for GET. Returns the answer text. */
	protected static String call(Who w, String path, String form) throws Exception {
		return StandIn.call("http://127.0.0.1:" + (StandIn.BASE + 1) + path, w.token, form);
	}

	/**
	 * A driver's route with passengers at price fen, published at the backend by the driver with a car
	 * of his: one-off, leaving tomorrow at 8:00, or weekly on every day from today. The car's
	 * verification (the platform's) and the passengers' joining (an area not yet on main) are put in the
	 * backend's store. Returns the route as the backend holds it.
	 */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> route(Who driver, int price, boolean weekly, Who... passengers) throws Exception {
		call(driver, "/v2/car/car-add", "brand_id=3&car_type_id=301&plate_prefix=1&plate_number=A" + driver.uid);
		Object store = field(StandIn.server(), "store");
		String car;
		synchronized (store) {
			List<Map<String, Object>> cars = (List<Map<String, Object>>) field(((Map<?, ?>) field(store, "users")).get(driver.uid), "cars");
			cars.get(0).put("car_auth_status", "auth");
			car = (String) cars.get(0).get("car_id");
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, weekly ? 0 : 1);
		String time = new SimpleDateFormat(weekly ? "23:59" : "yyyy-MM-dd 08:00").format(c.getTime());
		String id = call(driver, "/v2/routes/adddroute/-", "agreement=yes&start_name=徐家汇&start_lat=31.19&start_lng=121.43&end_name=人民广场&end_lat=31.23"
				+ "&end_lng=121.47&start_time=" + time + "&end_time=" + time + "&long_flag=" + (weekly ? 1 : 0) + "&route_schedule[]=mon,tues,wed,thur,fri,sat,sun"
				+ "&route_category=0&seat_num=4&price=" + price + "&desc=&car_id=" + car).replaceAll(".*\"route_id\":\"([^\"]+)\".*", "$1");
		synchronized (store) {
			for (Map<String, Object> r : (List<Map<String, Object>>) field(store, "routes"))
				if (r.get("route_id").equals(id)) {
					for (Who p : passengers)
						((List<String>) r.get("passenger_uids")).add(p.uid);
					return r;
				}
		}
		throw new AssertionError("no route " + id);
	}

	/** The driver bills passengers price fen for date (yyyyMMdd) at the backend, as ChargeActivity sends it. */
	protected static void bill(Who driver, Map<String, Object> r, String date, int price, Who... passengers) throws Exception {
		StringBuilder form = new StringBuilder("rid=" + r.get("route_id") + "&price=" + price + "&input_date=" + date);
		for (int i = 0; i < passengers.length; i++)
			form.append("&passenger[" + i + "]=" + passengers[i].uid);
		assertTrue(call(driver, "/pay/bill/", form.toString()).contains("1001"));
	}

	/** Today plus n days, yyyyMMdd. */
	protected static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** A yyyyMMdd date as the order lists show it. */
	protected static String shown(String date) {
		return date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6) + "日";
	}

	/** A field of the backend's money area. */
	protected static Object money(String name) throws Exception {
		return field(field(StandIn.server().getClass().getClassLoader().loadClass("standin.MoneyApi"), "last"), name);
	}

	/** ScheduleManagerActivity on route r for the signed-in user, opened as the route lists open it (RouteUtil.setBundle). */
	@SuppressWarnings("unchecked")
	protected Activity schedule(Map<String, Object> r) throws Exception {
		Route route = new Route();
		route.setId((String) r.get("route_id"));
		route.setRoute_type("find_passenger");
		route.setRoute_category("0");
		route.setStart_name((String) r.get("start_name"));
		route.setEnd_name((String) r.get("end_name"));
		route.setPrice((String) r.get("price"));
		route.setSeat_num((String) r.get("seat_num"));
		route.setStart_time((String) r.get("start_time"));
		route.setExpire((String) r.get("expire"));
		route.setLong_flag((Integer) r.get("long_flag"));
		route.setRoute_schedule((HashMap<String, String>) r.get("route_schedule"));
		route.setCreater_uid((String) r.get("creater_uid"));
		route.setUser_id((String) r.get("user_id"));
		route.setDriver_uid((String) r.get("driver_uid"));
		route.setParticipant_status("1");
		route.setCar(new Car());
		ArrayList<User> ps = new ArrayList<>();
		for (Object uid : (List<Object>) r.get("passenger_uids")) {
			User u = new User();
			u.setUid((String) uid);
			ps.add(u);
		}
		route.setPassagers(ps);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleManagerActivity.class);
		RouteUtil.setBundle(intent, route);
		intent.putExtra("from_my_route", "yes");
		return d.open(intent);
	}

	/** Gives w a balance of fen at the backend, as income would (the backend's state: no payment brings money in). */
	protected static void balance(Who w, int fen) throws Exception {
		Object server = StandIn.server(), api = field(server.getClass().getClassLoader().loadClass("standin.MoneyApi"), "last");
		Method account = api.getClass().getDeclaredMethod("account", String.class);
		account.setAccessible(true);
		Object store = field(server, "store");
		synchronized (store) {
			Object a = account.invoke(api, w.uid);
			Field remain = a.getClass().getDeclaredField("remain");
			remain.setAccessible(true);
			remain.setInt(a, fen);
		}
	}

	/** A field of o (static when o is a class). */
	protected static Object field(Object o, String name) throws Exception {
		Class<?> c = o instanceof Class<?> k ? k : o.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class<?> ? null : o);
	}
}
