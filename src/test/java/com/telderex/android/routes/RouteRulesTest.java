/*
 * Robolectric tests that drive the app's route screens through Steps: each test signs up a fresh
 * user, taps through screens with the shared driver, then checks toasts, view visibility, list
 * rows and result codes. Routes of other users are written straight to the backend with Steps'
 * static helpers before the signed-in user searches for them. Each test runs on its own Steps and
 * driver, and tearDown closes that driver after each test.
 */
package com.telderex.android.routes;

import static com.telderex.android.routes.Steps.names;
import static com.telderex.android.routes.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.activity.AddRouteSuccessActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and error paths the route jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

	/**
	 * Each place is {name, lat, lng}, the shape Steps.passengerRoute reads by index.
	 */
	static final String[] XSQ = { "西三旗", "40.054267", "116.353630" }, SIHUI = { "四惠", "39.909531", "116.521060" },
			GUOMAO = RouteJobsTest.GUOMAO;

	/**
	 * JUnit builds a new instance per test, so no Steps state carries from one test to the next.
	 */
	private final Steps s = new Steps();

	@After
	public void tearDown() {
		s.d.close();
	}

	/** A route published from the nearby list takes the user back to the home screen's own routes. */
	@Test
	public void publishingFromNearbyListGoesToMyRoutes() throws Exception {
		Activity near = s.open(s.newUser("附近发布"), R.id.index_new_near_layout);
		Activity form = s.add(near, R.id.add_route_button, R.id.add_route_select_longway_button, R.id.add_route_select_passager_button);
		s.pick(form, R.id.find_passager_start_edittext, "北京");
		s.pick(form, R.id.find_passager_end_edittext, "南京");
		Steps.type(form, R.id.find_passage_price_eidttext, "90");
		Activity done = s.open(form, R.id.find_passager_add_route_button);
		s.d.click(done, R.id.send_success_my_route_button);
		// Results are handed back child first, so the form has answered done's result before near
		// receives the form's result.
		s.back(done, form);
		s.back(form, near);
		assertTrue(near.isFinishing());
		assertEquals(2001, shadowOf(near).getResultCode());
	}

	/** The form refuses a missing start, equal ends, an untaken agreement and a bad price; the backend refuses the same route twice. */
	@Test
	public void publishChecks() throws Exception {
		Activity form = s.add(s.newUser("检查乘客"), R.id.index_new_add_route_button, R.id.add_route_select_longway_button,
				R.id.add_route_select_passager_button);
		// The first publish of an empty form must stop at the missing start.
		publish(form);
		assertEquals("请输入起点", Steps.toast());
		s.pick(form, R.id.find_passager_start_edittext, "北京");
		s.pick(form, R.id.find_passager_end_edittext, "北京");
		assertEquals(form.getString(R.string.add_route_start_end_not_equal_alert), Steps.toast());
		// An end equal to the start is refused, and the end field is left empty.
		assertEquals("", text(form, R.id.find_passager_end_edittext));
		s.pick(form, R.id.find_passager_end_edittext, "天津");
		Steps.type(form, R.id.find_passage_price_eidttext, "十元");
		publish(form);
		assertEquals("价格不合法", Steps.toast());
		Steps.type(form, R.id.find_passage_price_eidttext, "60");
		// One tap clears the agreement tick, as the next toast shows; the second tap at 78 sets it
		// again.
		s.d.click(form, R.id.register_xieyi_select_imageview);
		publish(form);
		assertEquals("您还未同意《合乘协议》", Steps.toast());
		s.d.click(form, R.id.register_xieyi_select_imageview);
		publish(form);
		assertEquals(AddRouteSuccessActivity.class, s.d.next(form).getClass());
		// The same filled form is sent again, so the backend sees a duplicate route.
		publish(form);
		assertEquals("无法发布重复路线", Steps.toast());
	}

	/** Search sends the time chosen (later routes only), and a further page adds rows that open their own routes. */
	@Test
	public void searchTimeAndPaging() throws Exception {
		String[] passenger = Steps.otherUser("分页乘客");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String day = String.format("%tF ", c);
		// 25 routes tomorrow, at 21:10 through 21:34 (i from 0 to 24), all later than the 20:00
		// chosen below.
		for (int i = 0; i < 25; i++)
			Steps.passengerRoute(passenger[1], XSQ, GUOMAO, day + "21:" + (10 + i), "0");
		// A route only an hour away starts before tomorrow 20:00, so the time filter keeps it out
		// of the 25 counted below.
		Steps.passengerRoute(passenger[1], XSQ, SIHUI, Steps.in(60), "0");
		Activity index = s.newUser("分页车主");
		View search = s.openSearch(index, "西三旗");
		search.findViewById(R.id.search_route_date_layout).performClick();
		c.set(Calendar.HOUR_OF_DAY, 20);
		c.set(Calendar.MINUTE, 0);
		Steps.chooseTime(c);
		Activity result = s.submit(index, search);
		PullToRefreshListView list = (PullToRefreshListView) result.findViewById(R.id.dortezo_index_listview);
		// The first page holds 20 rows; pulling up loads the other 5.
		assertEquals(20, names(list).size());
		s.pullUp(list);
		assertEquals(25, names(list).size());
		ListView rows = list.getRefreshableView();
		// Row 25 is read and then clicked, so the screen it opens must carry that row's start
		// time.
		Object last = ((Map<?, ?>) rows.getAdapter().getItem(25)).get("startTime");
		rows.performItemClick(null, 25, 0);
		assertEquals(last, s.d.next(result).getIntent().getStringExtra("start_time"));
	}

	/** With nothing matching, the no-result page offers the other routes near the start, on either tab. */
	@Test
	public void searchWithoutMatch() throws Exception {
		String[] passenger = Steps.otherUser("四惠乘客");
		Steps.passengerRoute(passenger[1], SIHUI, GUOMAO, Steps.in(90), "0");
		// A five-character time is sent with long_flag 1, making this a weekly route.
		Steps.passengerRoute(passenger[1], SIHUI, GUOMAO, "09:00", "0");
		Activity index = s.newUser("四惠车主");
		View search = s.openSearch(index, "四惠");
		s.pickInSearch(index, search, R.id.find_passager_end_edittext, "环保园");
		Activity result = s.submit(index, search);
		assertEquals(View.VISIBLE, result.findViewById(R.id.search_route_result_no_result_layout).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.search_route_result_browse_other_route_button).getVisibility());
		// No route ends at the searched end, so the long-route tab must still list this
		// passenger's routes from the start.
		s.d.click(result, R.id.search_route_result_long_route_button);
		s.d.awaitAnswers();
		assertEquals("四惠乘客", names(result.findViewById(R.id.dortezo_index_listview)).get(0));
	}

	/** Taps publish once its two-second guard against double taps is over. */
	private void publish(Activity form) {
		// Moves the main looper's clock on by two seconds, so back-to-back publish taps are not
		// swallowed by the guard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		s.d.click(form, R.id.find_passager_add_route_button);
		// Waits for the backend's answer, so the toast or the next screen exists before the test
		// checks it.
		s.d.awaitAnswers();
	}
}
