/*
 * Runs the route-detail features end to end under Robolectric. Users, cars, routes, applications
 * and invitations are set up at the backend through Trip's static helpers. Each test seeds the
 * backend, signs a user in, and walks from the nearby list or his own routes to the screen under
 * test. It asserts on views, toasts, started intents and result codes, then on the route as the
 * backend holds it, read as a map from Trip.route(rid). The String[] users are used with the
 * dialled phone number at index 0 and the uid at index 2.
 */
package com.telderex.android.detail;

import static com.telderex.android.detail.Trip.GUOMAO;
import static com.telderex.android.detail.Trip.WANGJING;
import static com.telderex.android.detail.Trip.popup;
import static com.telderex.android.detail.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.activity.AddFindPassagerLongRouteActivity;
import com.telderex.android.activity.ApplyRouteFailedActivity;
import com.telderex.android.activity.ApplyRouteSuccessActivity;
import com.telderex.android.activity.ChargeActivity;
import com.telderex.android.activity.HtmlActivity;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.OrderPassengerActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.RouteDetailNewActivity;
import com.telderex.android.activity.RouteNoticeListActivity;
import com.telderex.android.activity.RouteMapActivity;
import com.telderex.android.activity.UserHomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The route detail jobs, each run from the app's start by new users against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own Trip. tearDown
	 * ends it after every test, whether passed or failed.
	 */
	private final Trip t = new Trip();

	@After
	public void tearDown() throws Exception {
		t.end();
	}

	/** 1. A passenger opens a driver's route: driver, price, seats, car and services, map; the map, the owner's page and chat open from it. */
	@Test
	public void routeDetail() throws Exception {
		// driver() gives the route 3 seats, which the detail shows as 还剩3个座位 while no one has
		// joined.
		String[] d = driver("车主甲");
		Activity detail = t.nearbyRoute(t.signIn("乘客乙"), false, "车主甲");
		assertEquals("车主甲", text(detail, R.id.route_detail_name_textview));
		assertEquals("50元/位", text(detail, R.id.route_detail_price_textview));
		assertEquals("还剩3个座位", text(detail, R.id.route_detail_seat_num_textview));
		assertEquals("大众帕萨特", text(detail, R.id.route_detail_chexing_textview));
		assertEquals("提供空调", text(detail, R.id.route_detail_service_ac_title));
		assertEquals("不允许在车内吸烟", text(detail, R.id.route_detail_service_smoke_title));
		// The request button is read through popup(). It reads 申请拼车 before applying and 取消申请
		// after.
		assertEquals("申请拼车", text(popup(R.id.route_detail_request_button)));
		// The static map image has to be loaded into its view.
		assertNotNull(((ImageView) detail.findViewById(R.id.route_detail_map_info_imageview)).getDrawable());
		Activity map = t.open(detail, R.id.start_addr_textview);
		assertEquals(RouteMapActivity.class, map.getClass());
		assertEquals("国贸", map.getIntent().getStringExtra("DEPART_TITLE"));
		Activity home = t.open(detail, R.id.route_detail_user_header_imageview);
		assertEquals(UserHomeActivity.class, home.getClass());
		// d[2] is the uid the owner's home page is opened with.
		assertEquals(d[2], home.getIntent().getStringExtra("uid"));
		assertEquals(PersonChatActivity.class, t.open(detail, R.id.route_detail_chat_button).getClass());
	}

	/** 2. A passenger applies for a seat: the success screen names the driver, whose shown phone it dials; when the route has meanwhile expired the failure screen shows. */
	@Test
	public void passengerApplies() throws Exception {
		String[] d = driver("车主丙");
		// Trip.route(d) gives the id of the route driver() made for d.
		String rid = Trip.route(d);
		Activity detail = t.nearbyRoute(t.signIn("乘客丁"), false, "车主丙");
		Activity done = t.apply(detail);
		assertEquals(ApplyRouteSuccessActivity.class, done.getClass());
		assertEquals("车主丙", text(done, R.id.apply_success_name_textview));
		done.findViewById(R.id.apply_success_phone_imageview).performClick();
		// The phone icon dials d[0], the driver's number, as a tel: Uri.
		assertEquals("tel:" + d[0], shadowOf(done).getNextStartedActivity().getData().toString());
		t.back(done, detail);
		assertEquals("取消申请", text(popup(R.id.route_detail_request_button)));
		detail = t.nearbyRoute(t.signIn("乘客戊"), false, "车主丙");
		// Setting expire to the current epoch second ends the route before 乘客戊 applies, so the
		// failure screen shows instead of the success screen.
		Trip.route(rid).put("expire", "" + System.currentTimeMillis() / 1000);
		assertEquals(ApplyRouteFailedActivity.class, t.apply(detail).getClass());
	}

	/** 3. A passenger cancels his application from the route's detail, and may apply again. */
	@Test
	public void passengerCancelsApplication() throws Exception {
		driver("车主己");
		Activity detail = t.nearbyRoute(t.signIn("乘客庚"), false, "车主己");
		// The test applies first, hands the success screen's result back to the detail, then
		// cancels through the request button and its confirm.
		t.back(t.apply(detail), detail);
		t.tap(popup(R.id.route_detail_request_button));
		t.confirm();
		assertEquals("申请拼车", text(popup(R.id.route_detail_request_button)));
		t.focus(detail);
		// The label still reads 申请拼车 after t.focus(detail), so the cancelled state holds beyond
		// the first redraw.
		assertEquals("申请拼车", text(popup(R.id.route_detail_request_button)));
	}

	/** 4. A driver invites a passenger to one of his routes; a driver with no route is offered to publish one. */
	@Test
	public void driverInvitesPassenger() throws Exception {
		// The passenger's route runs 国贸 to 望京, the same way as the driver's. In these tests, the
		// flag passed to nearbyRoute is true wherever a driver looks up a passenger.
		Trip.passengerRoute(Trip.user("乘客辛"), GUOMAO, WANGJING);
		String[] d = driver("车主壬");
		Activity detail = t.nearbyRoute(t.signIn(d), true, "乘客辛");
		t.tap(popup(R.id.route_detail_request_button));
		// The invite popup lists the driver's own route; the start text carries padding, hence the
		// trim.
		assertEquals("国贸", text(popup(R.id.notice_item_route_notice_start_addr_textview)).trim());
		t.tap(popup(R.id.route_invite_ok_button));
		assertEquals("邀请已发送", Trip.toast());
		t.focus(detail);
		// Once the invitation is sent, the detail offers no request button at all.
		assertNull(popup(R.id.route_detail_request_button));
		// 车主癸 signs in by name only and has no driver route. Tapping the button therefore asks to
		// publish one, and OK starts AddFindPassagerLongRouteActivity with invite set to "1".
		detail = t.nearbyRoute(t.signIn("车主癸"), true, "乘客辛");
		t.tap(popup(R.id.route_detail_request_button));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您还没有车主路线，是否添加新路线邀请TA加入？", text(ask.findViewById(R.id.normal_dialog_title_textview)));
		ask.findViewById(R.id.normal_dialog_ok_button).performClick();
		Intent add = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddFindPassagerLongRouteActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("1", add.getStringExtra("invite"));
	}

	/**
	 * 5. The owner accepts an application from his route's notices (one withdrawn meanwhile is refused); an invited passenger
	 * refuses from the invitation's.
	 */
	@Test
	public void answerApplicationAndInvitation() throws Exception {
		// 乘客辰 applies and withdraws before the owner looks. His notice is still listed, but
		// accepting it is refused, while 乘客丑's application is accepted.
		String[] d = driver("车主子"), p = Trip.user("乘客丑"), gone = Trip.user("乘客辰");
		String rid = Trip.route(d), prid = Trip.passengerRoute(p, GUOMAO, WANGJING);
		Trip.post(p, "/routeapply/apply/-", "route_id", rid, "applyer_role", "passenger", "apply_info", "");
		String withdrawn = Trip.post(gone, "/routeapply/apply/-", "route_id", rid, "applyer_role", "passenger", "apply_info", "").getString("apply_id");
		Trip.post(gone, "/routeapply/cancel", "apply_id", withdrawn);
		Activity notices = t.open(t.myRoute(t.signIn(d), "车主子"), R.id.schedule_manager_route_msg_layout);
		t.d.awaitAnswers();
		// Each notice is addressed by its from_uid rather than by its position in the list.
		Trip.row(notices.findViewById(R.id.message_list__listview), "from_uid", gone[2], R.id.notice_item_route_notice_accept_button);
		t.d.awaitAnswers();
		assertEquals("无法完成您的请求", Trip.toast());
		Trip.row(notices.findViewById(R.id.message_list__listview), "from_uid", p[2], R.id.notice_item_route_notice_accept_button);
		t.d.awaitAnswers();
		assertEquals("已接受", Trip.toast());
		// Only p's uid is on the route afterwards, so the refused accept added nobody.
		assertEquals(List.of(p[2]), Trip.route(rid).get("passenger_uids"));
		String[] e = driver("车主寅");
		String rid2 = Trip.route(e);
		// e invites p's passenger route into e's route rid2 directly at the backend.
		Trip.post(e, "/v2/routes/invite", "invite_remark", "", "passenger_route_id", prid, "driver_route_id", rid2);
		// p finds the invitation among the notices of 车主寅's route, reached from his own routes.
		notices = t.open(t.myRoute(t.signIn(p), "车主寅"), R.id.schedule_manager_route_msg_layout);
		t.d.awaitAnswers();
		Trip.row(notices.findViewById(R.id.message_list__listview), "from_uid", e[2], R.id.notice_item_route_notice_refuse_button);
		t.d.awaitAnswers();
		assertEquals("已拒绝", Trip.toast());
		// After the refusal, rid2 has no passengers.
		assertEquals(List.of(), Trip.route(rid2).get("passenger_uids"));
	}

	/** 6. A route is shared as text with its page's address; a complaint opens the complaint page. */
	@Test
	public void shareAndComplain() throws Exception {
		String rid = Trip.route(driver("车主卯"));
		Activity index = t.signIn("乘客辰"), detail = t.nearbyRoute(index, false, "车主卯");
		t.d.click(detail, R.id.route_detail_more_button);
		// The share button starts a chooser, so the text sits on the intent wrapped in its
		// EXTRA_INTENT.
		String text = ((Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("我推荐拼车路线国贸到望京 ，大家快来加入啊!http"));
		// The text ends with the route page's address. Fetching it must give a page naming 国贸 →
		// 望京.
		assertTrue(Trip.get(text.substring(text.indexOf("http"))).contains("国贸 → 望京"));
		// Applying makes 车主卯's route one of 乘客辰's, so myRoute can open its schedule screen.
		t.apply(detail);
		Activity schedule = t.myRoute(index, "车主卯");
		t.d.click(schedule, R.id.schedule_manager_more_button);
		Activity page = t.open(schedule, R.id.route_detail_more_layout_complain_layout);
		String url = page.getIntent().getStringExtra("url");
		assertEquals(HtmlActivity.class, page.getClass());
		// The complaint page's url carries rid and t.me[2] as consecutive path parts.
		assertTrue(url.contains("/setting/route-complain/" + rid + "/" + t.me[2] + "/"));
		assertTrue(Trip.get(url).contains("投诉"));
	}

	/** 7. A passenger quits a route from its schedule screen; its driver cancels it from his. */
	@Test
	public void quitAndCancelRoute() throws Exception {
		String[] d = driver("车主巳"), p = Trip.user("乘客午");
		String rid = Trip.route(d);
		// member puts p straight onto the route, without an application.
		Trip.member(d, p, rid);
		Activity schedule = t.myRoute(t.signIn(p), "车主巳");
		t.d.click(schedule, R.id.schedule_manager_more_button);
		// For a passenger, the cancel entry reads 退出路线.
		assertEquals("退出路线", text(schedule, R.id.route_detail_more_cancel_textview));
		t.d.click(schedule, R.id.route_detail_more_layout_cancel_layout);
		t.confirm();
		assertEquals("退出路线成功", Trip.toast());
		// Quitting and cancelling both set result code 10055 on the schedule screen.
		assertEquals(10055, shadowOf(schedule).getResultCode());
		assertEquals(List.of(), Trip.route(rid).get("passenger_uids"));
		schedule = t.myRoute(t.signIn(d), "车主巳");
		t.d.click(schedule, R.id.schedule_manager_more_button);
		t.d.click(schedule, R.id.route_detail_more_layout_cancel_layout);
		t.confirm();
		assertEquals("取消成功！", Trip.toast());
		assertEquals(10055, shadowOf(schedule).getResultCode());
		// A driver's cancel keeps the route at the backend and marks it with cancel_time.
		assertTrue(Trip.route(rid).containsKey("cancel_time"));
	}

	/** 8. My routes with the unread notices badge, past routes, and a user's routes from his home page. */
	@Test
	public void myRoutesAndUserRoutes() throws Exception {
		String[] d = driver("车主未"), p = Trip.user("乘客申");
		// old is the 国贸→望京 route driver() made; it is deleted next, so it shows among past routes.
		// rid runs the other way, 望京→国贸, with 2 seats, so the rows can be told apart by their
		// start.
		String old = Trip.route(d), rid = Trip.driverRoute(d, WANGJING, GUOMAO, 2);
		Trip.post(d, "/routes/delete/-", "route_id", old);
		// p's application to rid is the one notice counted on rid's row.
		Trip.post(p, "/routeapply/apply/-", "route_id", rid, "applyer_role", "passenger", "apply_info", "");
		Activity index = t.signIn(d);
		t.d.click(index, R.id.route_list_bottom_handin_layout);
		t.d.awaitAnswers();
		View row = Trip.rowView(index.findViewById(R.id.my_route_listview), "route_id", rid);
		assertEquals("1", text(row.findViewById(R.id.my_route_notice_counte_textview)));
		assertEquals("望京", text(row.findViewById(R.id.start_addr_textview)));
		row.findViewById(R.id.my_route_notice_counte_layout).performClick();
		assertEquals(RouteNoticeListActivity.class, t.d.next(index).getClass());
		Activity past = t.open(index, R.id.my_route_history_textview);
		t.d.awaitAnswers();
		// The deleted route appears among past routes with participant_status "3".
		assertEquals("3", Trip.item(past.findViewById(R.id.history_route_listview), "route_id", old).get("participant_status"));
		// With old deleted, 车主未's route in the nearby list is rid, starting from 望京.
		Activity detail = t.nearbyRoute(t.signIn(p), false, "车主未");
		Activity home = t.open(detail, R.id.route_detail_user_header_imageview);
		t.d.awaitAnswers();
		Activity routes = t.open(home, R.id.user_home_route_layout);
		t.d.awaitAnswers();
		// The user's route list is searched by startName, and its 望京 row opens
		// RouteDetailNewActivity.
		assertEquals(RouteDetailNewActivity.class, t.d.next(Trip.row(routes.findViewById(R.id.user_route_listview), "startName", "望京", null)).getClass());
	}

	/** 9. A weekly route's schedule screen: countdown, auto-charge, group chat and its members, orders and toll for the driver, orders for the passenger. */
	@Test
	public void scheduleOfRoute() throws Exception {
		String[] d = Trip.user("车主酉"), p = Trip.user("乘客戌");
		Trip.car(d);
		String rid = Trip.weeklyRoute(d);
		Trip.member(d, p, rid);
		Activity schedule = t.myRoute(t.signIn(d), "车主酉");
		// the countdown, which the screen's timer sets each second, reads with its units, e.g. "2小时19分钟"
		View hours = schedule.findViewById(R.id.schedule_manager_hour_textview);
		// The test waits until the hour text holds only digits before reading the countdown's
		// parts.
		t.d.pumpUntil(() -> text(hours).matches("\\d+"));
		StringBuilder countdown = new StringBuilder();
		// Values and their unit titles are joined in screen order and hidden parts are skipped,
		// which the optional day group in the pattern allows for, e.g. 1天2小时19分钟 or 2小时19分钟.
		for (int id : new int[] { R.id.schedule_manager_day_textview, R.id.schedule_manager_day_title_textview, R.id.schedule_manager_hour_textview,
				R.id.schedule_manager_hour_title_textview, R.id.schedule_manager_minute_textview, R.id.schedule_manager_minute_title_textview })
			if (schedule.findViewById(id).getVisibility() == View.VISIBLE)
				countdown.append(text(schedule, id));
		assertTrue(countdown.toString(), countdown.toString().matches("(\\d+天)?\\d+小时\\d+分钟"));
		t.d.click(schedule, R.id.schedule_manager_auto_foll_button);
		t.d.awaitAnswers();
		// The auto-charge toggle is stored on the route as auto_charge "1".
		assertEquals("1", Trip.route(rid).get("auto_charge"));
		Activity chat = t.open(schedule, R.id.schedule_manager_chat_layout);
		// The chat is opened as a route chat, with the int extra route set to 1.
		assertEquals(1, chat.getIntent().getIntExtra("route", 0));
		Activity members = t.open(chat, R.id.person_chat_set_button);
		t.d.awaitAnswers();
		// The group has two members, matching the driver plus the one passenger added by member.
		assertEquals("讨论组成员(2)", text(members, R.id.fans_title_textview));
		assertEquals(OrderDriverActivity.class, t.open(schedule, R.id.schedule_manager_order_layout).getClass());
		assertEquals(ChargeActivity.class, t.open(schedule, R.id.schedule_manager_toll_button).getClass());
		schedule = t.myRoute(t.signIn(p), "车主酉");
		// Only the driver sees the toll button; for the passenger it is GONE.
		assertEquals(View.GONE, schedule.findViewById(R.id.schedule_manager_toll_button).getVisibility());
		assertEquals(OrderPassengerActivity.class, t.open(schedule, R.id.schedule_manager_order_layout).getClass());
	}

	/** 10. The driver manages seats and passengers (each shown with his join time and score): adds an empty seat, removes one, removes a passenger. */
	@Test
	public void seatsAndPassengers() throws Exception {
		String[] d = driver("车主亥"), p = Trip.user("乘客甲子");
		String rid = Trip.route(d);
		Trip.member(d, p, rid);
		// p's score of 7 is posted at the backend, to be shown in his row.
		Trip.post(d, "/v2/assess/setassesses/-", "route_id", rid, "assesses[0][recive_assess_uid]", p[2], "assesses[0][score]", "7",
				"assesses[0][assess_content]", "");
		Activity seats = t.open(t.myRoute(t.signIn(d), "车主亥"), R.id.schedule_manager_passager_layout);
		t.d.awaitAnswers();
		assertEquals("乘客管理(1)", text(seats, R.id.fans_title_textview));
		View list = seats.findViewById(R.id.fans_listview);
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		View passenger = null;
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof Map<?, ?> m && p[2].equals(m.get("uid")))
				passenger = rows.getAdapter().getView(i, null, rows);
		// The posted score 7 shows as 7.0.
		assertEquals("7.0", ((TextView) passenger.findViewById(R.id.fans_item__score_textview)).getText().toString());
		// The join time reads yyyy-MM-dd HH:mm 加入. The time of day is cut out, so only today's
		// date is compared.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 加入",
				((TextView) passenger.findViewById(R.id.fans_item__time_textview)).getText().toString().replaceAll(" \\d\\d:\\d\\d", ""));
		t.d.click(seats, R.id.group_member_edit_button);
		// In edit mode, the footer's add button adds an empty seat, taking seat_num from 3 to 4.
		t.tap(((PullToRefreshListView) list).getRefreshableView().findViewById(R.id.seat_list_footer_add_button));
		assertEquals("4", Trip.route(rid).get("seat_num"));
		// The empty seat's row has uid -1. Deleting it and confirming brings seat_num back to 3.
		Trip.row(list, "uid", "-1", R.id.group_member_delete_layout);
		t.confirm();
		assertEquals("3", Trip.route(rid).get("seat_num"));
		// The passenger row is found by p's uid; removing it after confirm clears passenger_uids.
		Trip.row(list, "uid", p[2], R.id.group_member_delete_layout);
		t.confirm();
		assertEquals("踢出乘客成功", Trip.toast());
		assertEquals(List.of(), Trip.route(rid).get("passenger_uids"));
		seats.onBackPressed();
		seats.onBackPressed();
		// After the two back presses, the result carries the final seat count, 3.
		assertEquals(3, shadowOf(seats).getResultIntent().getIntExtra("seatCount", 0));
	}

	/** 11. A bus line's rider sees his tickets' QR codes, kept on the phone for when the server cannot be reached. */
	@Test
	public void tickets() throws Exception {
		String[] d = Trip.user("公交车主"), p = Trip.user("乘客乙丑");
		Trip.car(d);
		String rid = Trip.busRoute(d);
		Trip.member(d, p, rid);
		Activity schedule = t.myRoute(t.signIn(p), "公交车主");
		Activity tickets = t.open(schedule, R.id.schedule_manager_ticket_layout);
		// The QR image is set only after loading, so the test pumps until the drawable appears.
		t.d.pumpUntil(() -> ((ImageView) tickets.findViewById(R.id.my_tickets_qr_imageview)).getDrawable() != null);
		assertEquals("我的车票(1)", text(tickets, R.id.my_tickets_title_textview));
		assertNotNull(((ImageView) tickets.findViewById(R.id.my_tickets_qr_imageview)).getDrawable());
		// Taking the passenger off the route at the backend leaves the next tickets screen with
		// only what the phone kept.
		Trip.route(rid).put("passenger_uids", List.of());
		Activity offline = t.open(schedule, R.id.schedule_manager_ticket_layout);
		// The title gains its count in parentheses once loaded, and it still shows one ticket.
		t.d.pumpUntil(() -> text(offline, R.id.my_tickets_title_textview).contains("("));
		assertEquals("我的车票(1)", text(offline, R.id.my_tickets_title_textview));
	}

	/** A driver with a verified car and a route from 国贸 to 望京 with 3 seats, registered at the backend. */
	private static String[] driver(String nick) throws Exception {
		// These three calls build a driver with a car and a 国贸→望京 route of 3 seats; tests needing
		// another kind of route use Trip.user and Trip.car directly.
		String[] d = Trip.user(nick);
		Trip.car(d);
		Trip.driverRoute(d, GUOMAO, WANGJING, 3);
		return d;
	}
}
