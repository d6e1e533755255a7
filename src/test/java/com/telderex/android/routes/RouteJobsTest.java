/*
 * Robolectric tests of publishing, browsing and searching routes, driven through the screens by a
 * Steps object held per test. Other users and their routes come from Steps' static methods:
 * element 0 of an otherUser result goes where lastRoute and verifiedCar take a phone, and element
 * 1 goes where StandIn.call takes an access token. Results are checked both on screen and in the
 * route the backend stored last for a phone (Steps.lastRoute). Home tile counts are read before
 * and after publishing, so only the increase is asserted, while lists are checked by the names
 * they show.
 */
package com.telderex.android.routes;

import static com.telderex.android.routes.Steps.names;
import static com.telderex.android.routes.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ConfigManager;
import com.telderex.android.StandIn;
import com.telderex.android.activity.AddRouteSuccessActivity;
import com.telderex.android.activity.AfterWorkRouteActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.MyDriveActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.SearchRouteResultActivity;
import com.telderex.android.activity.SetWorkAddrMapActivity;
import com.telderex.android.activity.WorkRouteActivity;
import com.telderex.android.view.WorkRouteGuideView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The route jobs, each run as a new user from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

	/**
	 * Each place is a name followed by two numeric strings, handed whole to the route helpers. The
	 * commute tests pair places such as 回龙观 and 中关村 as home and work.
	 */
	static final String[] BJ = { "北京", "39.9049890000", "116.4052850000" }, SH = { "上海", "31.2317060000", "121.4726440000" },
			TJ = { "天津", "39.1255960000", "117.1901820000" }, GUOMAO = { "国贸", "39.910587", "116.467978" },
			WANGJING = { "望京", "39.995433", "116.475364" }, HLG = { "回龙观", "40.080732", "116.348994" },
			ZGC = { "中关村", "39.986276", "116.306188" }, YIZHUANG = { "亦庄", "39.811261", "116.531091" },
			HBY = { "环保园", "40.069622", "116.192688" }, SHANGDI = { "上地", "40.037573", "116.316773" },
			HUAIROU = { "怀柔", "40.30", "116.46" };

	/**
	 * JUnit creates a new test instance for each test, so each test has its own Steps object and
	 * session.
	 */
	private final Steps s = new Steps();

	/**
	 * JUnit runs this after every test, failed ones included.
	 */
	@After
	public void tearDown() {
		s.d.close();
	}

	/** 1. Home tiles count nearby, long-distance and commute (both ways) routes; without home and work the app asks for them first. */
	@Test
	public void homeTiles() throws Exception {
		Activity index = s.newUser("首页用户");
		s.d.awaitAnswers();
		// A new user has no home or work saved, so the commute tile opens the map screen for
		// setting them instead of the route list.
		assertEquals(SetWorkAddrMapActivity.class, s.open(index, R.id.index_new_work_layout).getClass());
		s.homeAndWork(YIZHUANG, GUOMAO);
		// reload makes the home page fetch its counts again, now with 亦庄 as home and 国贸 as work.
		reload(index);
		// The baseline counts are read first, so the later checks assert only the increase caused
		// by the three new routes.
		int near = num(index, R.id.index_new_near_route_count_textview), far = num(index, R.id.index_new_longway_route_count_textview);
		String[] other = Steps.otherUser("首页乘客");
		// Two routes along the user's 亦庄–国贸 commute, one in each direction, and one long route
		// from 北京 to 天津.
		Steps.passengerRoute(other[1], YIZHUANG, GUOMAO, "08:10", "0");
		Steps.passengerRoute(other[1], GUOMAO, YIZHUANG, "18:10", "0");
		Steps.passengerRoute(other[1], BJ, TJ, Steps.in(600), "4");
		reload(index);
		// All three routes count as nearby, while only the 北京–天津 one adds to the long-distance
		// tile: for example, near 5 and far 2 before become 8 and 3.
		assertEquals(near + 3, num(index, R.id.index_new_near_route_count_textview));
		assertEquals(far + 1, num(index, R.id.index_new_longway_route_count_textview));
		// The commute tiles count people and cars on each direction: one passenger to work, one on
		// the way back, and no driver.
		assertEquals("1", text(index, R.id.index_new_work_people_count_textview));
		assertEquals("0", text(index, R.id.index_new_work_car_count_textview));
		assertEquals("1", text(index, R.id.index_new_after_work_people_count_textview));
		// With home and work saved, the same tile now opens the to-work route list.
		assertEquals(WorkRouteActivity.class, s.open(index, R.id.index_new_work_layout).getClass());
	}

	/** 2. Nearby: drivers' routes, then passengers' on their tab, nearest first, a page at a time; a row opens the route. */
	@Test
	public void nearbyRoutes() throws Exception {
		String[] passenger = Steps.otherUser("附近乘客"), driver = Steps.otherUser("附近车主");
		// The driver gets a verified car before his route is published, as the driver's screens
		// also require in driverPublishesLongRoute.
		Steps.verifiedCar(driver[0], "大众");
		// 21 routes from 怀柔 plus one from 国贸 make 22 passenger routes, more than one page of 20.
		for (int i = 0; i < 21; i++)
			Steps.passengerRoute(passenger[1], HUAIROU, WANGJING, Steps.in(600 + i), "0");
		Steps.passengerRoute(passenger[1], GUOMAO, WANGJING, Steps.in(300), "0");
		Steps.driverRoute(driver, GUOMAO, WANGJING, Steps.in(300));
		Activity near = s.open(s.newUser("附近看客"), R.id.index_new_near_layout);
		s.d.awaitAnswers();
		View list = near.findViewById(R.id.dortezo_index_listview);
		// The list opens on drivers' routes, so the passenger's name is not shown yet.
		assertTrue(names(list).contains("附近车主"));
		assertFalse(names(list).contains("附近乘客"));
		s.d.click(near, R.id.dortezo_index_near_passager_button);
		s.d.awaitAnswers();
		// On the passenger tab, the first page holds 20 rows, all from the same passenger.
		assertEquals("附近乘客", names(list).get(0));
		assertEquals(20, names(list).size());
		// Pulls up for more pages until the no-more-routes toast appears, at most 9 times. That
		// bound leaves room beyond the two pages that 22 routes need.
		for (int i = 0; i < 9 && !"没有更多线路啦".equals(Steps.toast()); i++)
			s.pullUp(list);
		// Once the pages are loaded, all 22 routes are listed: 20 + 2.
		assertEquals(22, Collections.frequency(names(list), "附近乘客"));
		// Nearest first puts the 国贸 route ahead of the 怀柔 ones, so the row opened for 附近乘客 carries
		// start_name 国贸 in its intent.
		Activity detail = s.openRow(near, R.id.dortezo_index_listview, "附近乘客");
		assertEquals(RouteDetailNewActivity.class, detail.getClass());
		assertEquals("国贸", detail.getIntent().getStringExtra("start_name"));
	}

	/** 3. Long-distance routes from or to the user's city, newest first, a page at a time. */
	@Test
	public void longDistanceRoutes() throws Exception {
		String[] passenger = Steps.otherUser("长途乘客");
		// 20 routes to 天津 and one to 上海, 21 from 北京 in all, which is one more than a page.
		for (int i = 0; i < 20; i++)
			Steps.passengerRoute(passenger[1], BJ, TJ, Steps.in(1440 + i), "4");
		Steps.passengerRoute(passenger[1], BJ, SH, Steps.in(1500), "4");
		Activity list = s.open(s.newUser("长途看客"), R.id.index_new_longway_layout);
		s.d.awaitAnswers();
		// The list opens on drivers, and these routes are on the passenger tab.
		s.d.click(list, R.id.dortezo_index_near_passager_button);
		s.d.awaitAnswers();
		View rows = list.findViewById(R.id.dortezo_index_listview);
		// The first page stops at 20 rows.
		assertEquals(20, names(rows).size());
		assertEquals("长途乘客", names(rows).get(0));
		// A single pull-up loads the 21st route.
		s.pullUp(rows);
		assertTrue(names(rows).size() > 20);
		assertEquals(21, Collections.frequency(names(rows), "长途乘客"));
	}

	/** 4. To-work and after-work lists hold the routes along the user's commute; with none the guide shows, once. */
	@Test
	public void commuteRoutes() throws Exception {
		Activity index = s.newUser("通勤看客");
		// Home is 回龙观 and work is 中关村. reload lets the home page pick them up before the tile is
		// opened.
		s.homeAndWork(HLG, ZGC);
		reload(index);
		Activity work = s.open(index, R.id.index_new_work_layout);
		s.d.awaitAnswers();
		// With no routes along the commute yet, the guide popup shows and the
		// show_work_route_guide setting is stored as 1.
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(guide.isShowing() && guide.getContentView() instanceof WorkRouteGuideView);
		assertEquals("1", ConfigManager.getInstance(work).getProperty("show_work_route_guide"));
		String[] passenger = Steps.otherUser("通勤乘客");
		// One route in each direction along the same commute: 08:00 to work and 18:30 back.
		Steps.passengerRoute(passenger[1], HLG, ZGC, "08:00", "0");
		Steps.passengerRoute(passenger[1], ZGC, HLG, "18:30", "0");
		s.d.click(work, R.id.dortezo_index_near_passager_button);
		s.d.awaitAnswers();
		// The to-work list holds exactly that passenger and no other route.
		assertEquals(List.of("通勤乘客"), names(work.findViewById(R.id.dortezo_index_listview)));
		// The after-work tile, opened from the home page, shows the same passenger for the way
		// back.
		Activity after = s.open(index, R.id.index_new_after_work_layout);
		assertEquals(AfterWorkRouteActivity.class, after.getClass());
		s.d.click(after, R.id.dortezo_index_near_passager_button);
		s.d.awaitAnswers();
		assertEquals(List.of("通勤乘客"), names(after.findViewById(R.id.dortezo_index_listview)));
	}

	/** 5. A passenger publishes a long-distance route: places, time, seats, price, note, agreement; another user finds it. */
	@Test
	public void passengerPublishesLongRoute() throws Exception {
		Activity index = s.newUser("发布乘客");
		// The add button, the long-distance type and the passenger role are clicked in turn to
		// reach the form.
		Activity form = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_longway_button,
				R.id.add_route_select_passager_button);
		s.pick(form, R.id.find_passager_start_edittext, "北京");
		s.pick(form, R.id.find_passager_end_edittext, "天津");
		// Once both places are picked, the form shows the distance and a suggested seat price: a
		// 1xx.x KM trip and a range whose ends are 1x0 or 1x5 元.
		assertTrue(text(form, R.id.distance_price_textview).matches("总路程为1\\d\\d\\.\\dKM，建议您的单座价格为1\\d[05]-1\\d[05]元"));
		Calendar day = Calendar.getInstance();
		// Two days ahead at 09:15:00. The day is added first and set afterwards from the rolled
		// fields, so a month end rolls over correctly.
		day.add(Calendar.DAY_OF_MONTH, 2);
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 9, 15, 0);
		s.d.click(form, R.id.find_passager_start_time_textview);
		Steps.chooseTime(day);
		assertEquals("09:15", text(form, R.id.find_passager_start_time_textview));
		Spinner price = form.findViewById(R.id.find_passage_price_spinner);
		// Position 1 of the price spinner gives the seat count of 2 asserted below.
		price.setSelection(1);
		// the spinner tells the form of the pick once laid out
		s.d.pumpUntil(() -> !price.isLayoutRequested());
		s.d.awaitAnswers();
		assertEquals("2", text(form, R.id.find_passage_seat_count_textview));
		// The note is typed on its own screen and returned to the form through back.
		Activity desc = s.open(form, R.id.find_passage_desc_layout);
		Steps.type(desc, R.id.add_route_input_content_eidtText, "可带行李");
		s.d.click(desc, R.id.add_route_input_desc_ok_button);
		s.back(desc, form);
		assertEquals("可带行李", text(form, R.id.find_passage_desc_textview2));
		// The agreement link opens an HtmlActivity on the coop-term page.
		Activity terms = s.open(form, R.id.find_driver_cooperation_textview);
		assertEquals(HtmlActivity.class, terms.getClass());
		assertTrue(terms.getIntent().getStringExtra("url").endsWith("/setting/coop-term"));
		// The price is typed in 元 and stored in fen, so 80 becomes 8000.
		Steps.type(form, R.id.find_passage_price_eidttext, "80");
		Activity done = s.open(form, R.id.find_passager_add_route_button);
		assertEquals(AddRouteSuccessActivity.class, done.getClass());
		Map<String, Object> route = Steps.lastRoute(s.phone);
		assertEquals("8000", route.get("price"));
		assertEquals("可带行李", route.get("desc"));
		assertEquals("2", route.get("seat"));
		// start_time is stored in seconds. Integer division drops the milliseconds that set() left
		// in the calendar, so 1700000000123 ms gives 1700000000.
		assertEquals("" + day.getTimeInMillis() / 1000, route.get("start_time"));
		// A second new user looks for the route on the long-distance passenger tab, where the
		// newest route comes first.
		Activity list = s.open(s.newUser("找乘客的"), R.id.index_new_longway_layout);
		// each tab's answer is awaited (its loading dialog closes), so that the first cannot land after the switch
		s.d.pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		s.d.click(list, R.id.dortezo_index_near_passager_button);
		s.d.pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发布乘客", names(list.findViewById(R.id.dortezo_index_listview)).get(0));
	}

	/**
	 * 6. A passenger publishes a weekly commute on the weekdays chosen (a new user: no home and work saved yet), then one
	 * switched to 单次, a one-off commute on the day and time chosen.
	 */
	@Test
	public void passengerPublishesCommute() throws Exception {
		Activity index = s.newUser("通勤发布");
		Activity form = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_work_button, R.id.add_route_select_passager_button);
		s.pick(form, R.id.find_passager_start_edittext, "天通苑");
		s.pick(form, R.id.find_passager_end_edittext, "望京");
		// Weekdays start chosen, so clicking Wednesday turns it off and clicking Saturday turns it
		// on, which gives the schedule asserted below.
		s.d.click(form, R.id.add_work_route_date_select_wednesday_button);
		s.d.click(form, R.id.add_work_route_date_select_saturday_button);
		Steps.type(form, R.id.find_passage_price_eidttext, "12");
		assertEquals(AddRouteSuccessActivity.class, s.open(form, R.id.find_passager_add_route_button).getClass());
		Map<String, Object> route = Steps.lastRoute(s.phone);
		// long_flag 1 goes with the weekly commute, and a passenger's route is stored with
		// route_type find_driver.
		assertEquals(1, route.get("long_flag"));
		assertEquals("{mon=1, tues=1, wed=0, thur=1, fri=1, sat=1, sun=0}", route.get("route_schedule").toString());
		assertEquals("find_driver", route.get("route_type"));

		form = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_work_button, R.id.add_route_select_passager_button);
		s.pick(form, R.id.find_passager_start_edittext, "天通苑");
		s.pick(form, R.id.find_passager_end_edittext, "望京");
		// 单次 switches the form to a one-off route, which takes a day and time instead of weekdays.
		s.d.click(form, R.id.find_passager_single_select_button);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow at 08:10:00, compared below in seconds.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 8, 10, 0);
		s.d.click(form, R.id.find_passager_start_time_textview);
		Steps.chooseTime(day);
		Steps.type(form, R.id.find_passage_price_eidttext, "12");
		assertEquals(AddRouteSuccessActivity.class, s.open(form, R.id.find_passager_add_route_button).getClass());
		route = Steps.lastRoute(s.phone);
		assertEquals(0, route.get("long_flag"));
		assertEquals("" + day.getTimeInMillis() / 1000, route.get("start_time"));
	}

	/**
	 * 7. A driver publishes a long route with a car and a waypoint; without a verified car the app sends him to his cars
	 * first. Switched to 长期, the form publishes a weekly long route on the weekdays chosen.
	 */
	@Test
	public void driverPublishesLongRoute() throws Exception {
		Activity index = s.newUser("长途车主");
		Activity gate = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_longway_button, R.id.add_route_select_driver_button);
		// Without a verified car, the gate screen starts MyDriveActivity with
		// from_add_route_no_car set to 1 and finishes itself.
		Intent cars = shadowOf(gate).getNextStartedActivity();
		assertEquals(MyDriveActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals(1, cars.getIntExtra("from_add_route_no_car", 0));
		assertTrue(gate.isFinishing());
		Steps.verifiedCar(s.phone, "丰田");
		// With a verified car, the same three clicks now reach the form.
		Activity form = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_longway_button, R.id.add_route_select_driver_button);
		s.pick(form, R.id.find_passager_start_edittext, "北京");
		s.pick(form, R.id.find_passager_end_edittext, "上海");
		// The waypoint picked in the way field is stored as way.
		s.pick(form, R.id.add_find_passager_long_route_ways_edittext, "南京");
		Steps.type(form, R.id.find_passage_price_eidttext, "300");
		assertEquals(AddRouteSuccessActivity.class, s.open(form, R.id.find_passager_add_route_button).getClass());
		Map<String, Object> route = Steps.lastRoute(s.phone);
		// The backend's car id is c followed by the phone, so the route names this user's car.
		assertEquals("c" + s.phone, route.get("car_id"));
		assertEquals("南京", route.get("way"));
		assertEquals("find_passenger", route.get("route_type"));
		// seat_num is 3 even though the seats were never touched.
		assertEquals("3", route.get("seat_num"));

		form = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_longway_button, R.id.add_route_select_driver_button);
		s.pick(form, R.id.find_passager_start_edittext, "北京");
		s.pick(form, R.id.find_passager_end_edittext, "天津");
		// The weekday row is hidden for a one-off long route and shows once 长期 is chosen.
		assertEquals(View.GONE, form.findViewById(R.id.find_passager_week_date_layout).getVisibility());
		s.d.click(form, R.id.find_passager_long_select_button);
		assertEquals(View.VISIBLE, form.findViewById(R.id.find_passager_week_date_layout).getVisibility());
		// Weekdays start chosen here too, so Monday is turned off and Sunday is turned on.
		s.d.click(form, R.id.add_work_route_date_select_monday_button);
		s.d.click(form, R.id.add_work_route_date_select_sunday_button);
		Steps.type(form, R.id.find_passage_price_eidttext, "100");
		assertEquals(AddRouteSuccessActivity.class, s.open(form, R.id.find_passager_add_route_button).getClass());
		route = Steps.lastRoute(s.phone);
		assertEquals(1, route.get("long_flag"));
		assertEquals("{mon=0, tues=1, wed=1, thur=1, fri=1, sat=0, sun=1}", route.get("route_schedule").toString());
	}

	/** 8. A driver publishes a weekly commute with his car. */
	@Test
	public void driverPublishesCommute() throws Exception {
		Activity index = s.newUser("通勤车主");
		// The car is verified before the form opens, so no gate screen intervenes.
		Steps.verifiedCar(s.phone, "本田");
		Activity form = s.add(index, R.id.index_new_add_route_button, R.id.add_route_select_work_button, R.id.add_route_select_driver_button);
		s.pick(form, R.id.find_passager_start_edittext, "四惠");
		s.pick(form, R.id.find_passager_end_edittext, "西三旗");
		Steps.type(form, R.id.find_passage_price_eidttext, "10");
		assertEquals(AddRouteSuccessActivity.class, s.open(form, R.id.find_passager_add_route_button).getClass());
		Map<String, Object> route = Steps.lastRoute(s.phone);
		// Left untouched, a weekly commute runs Monday to Friday.
		assertEquals("{mon=1, tues=1, wed=1, thur=1, fri=1, sat=0, sun=0}", route.get("route_schedule").toString());
		assertEquals("c" + s.phone, route.get("car_id"));
		assertEquals("西三旗", route.get("end_name"));
	}

	/** 9. A driver invites a passenger by publishing a route for the passenger's route opened from a list. */
	@Test
	public void driverInvitesPassenger() throws Exception {
		String[] passenger = Steps.otherUser("被邀乘客");
		// A long route by the passenger, for the driver to find on the long-distance passenger
		// tab.
		Steps.passengerRoute(passenger[1], BJ, SH, Steps.in(2000), "4");
		Activity index = s.newUser("邀请车主");
		Steps.verifiedCar(s.phone, "别克");
		Activity list = s.open(index, R.id.index_new_longway_layout);
		s.d.click(list, R.id.dortezo_index_near_passager_button);
		s.d.awaitAnswers();
		RouteDetailNewActivity detail = (RouteDetailNewActivity) s.openRow(list, R.id.dortezo_index_listview, "被邀乘客");
		// The invite form is opened by calling the detail screen's method directly, and the screen
		// it starts is taken with its load awaited.
		detail.sendToAddInviteRouteActivity();
		Activity form = s.d.next(detail);
		s.d.awaitAnswers();
		s.pick(form, R.id.find_passager_start_edittext, "北京");
		s.pick(form, R.id.find_passager_end_edittext, "上海");
		Steps.type(form, R.id.find_passage_price_eidttext, "200");
		Activity done = s.open(form, R.id.find_passager_add_route_button);
		// The success screen names the invitee and confirms the invitation.
		assertEquals("被邀乘客", text(done, R.id.send_success_name_textview));
		assertEquals("您已邀请以上用户加入这条路线", text(done, R.id.send_success_content_textview));
		// The driver's new route lists the passenger's uid, read from her own route's creater_uid,
		// as its only invitee.
		assertEquals(List.of(Steps.lastRoute(passenger[0]).get("creater_uid")), Steps.lastRoute(s.phone).get("invite_uids"));
		// the passenger is invited: the route is in her current routes as an invitation (participant_status 6)
		JSONObject mine = new JSONObject(StandIn.call("http://127.0.0.1:" + (StandIn.BASE + 1) + "/v3/route/partinroute/-?type=1", passenger[1], null));
		assertEquals("6", mine.getJSONObject("return").getJSONArray("routes").getJSONObject(0).getString("participant_status"));
	}

	/** 10. Search by start, end, time and type: one-off routes first, weekly ones on the other tab. */
	@Test
	public void searchRoutes() throws Exception {
		String[] passenger = Steps.otherUser("搜索乘客");
		// Both routes go from 环保园 to 上地: one at Steps.in(120), then one at 07:30, which is the
		// last one published.
		Steps.passengerRoute(passenger[1], HBY, SHANGDI, Steps.in(120), "0");
		Steps.passengerRoute(passenger[1], HBY, SHANGDI, "07:30", "0");
		Activity index = s.newUser("搜索车主");
		// The search opens with 环保园 as its start, the end is picked inside the search view, and
		// submitting opens the results.
		View search = s.openSearch(index, "环保园");
		s.pickInSearch(index, search, R.id.find_passager_end_edittext, "上地");
		Activity result = s.submit(index, search);
		assertEquals(SearchRouteResultActivity.class, result.getClass());
		View list = result.findViewById(R.id.dortezo_index_listview);
		assertEquals("搜索乘客", names(list).get(0));
		// The weekly tab is offered, and it too lists the passenger first.
		assertEquals(View.VISIBLE, result.findViewById(R.id.search_route_result_long_route_button).getVisibility());
		s.d.click(result, R.id.search_route_result_long_route_button);
		s.d.awaitAnswers();
		assertEquals("搜索乘客", names(list).get(0));
		// The passenger's last route, the 07:30 one, carries a route_schedule.
		assertTrue(Steps.lastRoute(passenger[0]).get("route_schedule") != null);
	}

	/** Leaves the home page and comes back to it, which reloads the counts. */
	private void reload(Activity index) {
		// Switching to another bottom tab and back to the home tab makes the page load its counts
		// again, and the answers are awaited so the counts are current.
		s.d.click(index, R.id.route_list_bottom_handin_layout);
		s.d.click(index, R.id.route_list_bottom_index_layout);
		s.d.awaitAnswers();
	}

	/**
	 * Throws NumberFormatException if the tile shows anything but a plain integer.
	 */
	private static int num(Activity a, int id) {
		return Integer.parseInt(text(a, id));
	}
}
