package com.telderex.android.detail;

import static com.telderex.android.detail.Trip.GUOMAO;
import static com.telderex.android.detail.Trip.WANGJING;
import static com.telderex.android.detail.Trip.popup;
import static com.telderex.android.detail.Trip.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.activity.EvaluateActivity;
import com.telderex.android.activity.ScheduleManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the route detail jobs rest on: what the detail and schedule screens offer to whom, and the status labels of my routes. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

	private final Trip t = new Trip();

	@After
	public void tearDown() throws Exception {
		t.end();
	}

	/** A member's detail offers the group and the evaluation of the driver (sent as "users"), not the application. */
	@Test
	public void memberDetailOffersGroupAndEvaluation() throws Exception {
		String[] d = Trip.user("车主丙寅"), p = Trip.user("乘客丁卯");
		Trip.car(d);
		Trip.member(d, p, Trip.driverRoute(d, GUOMAO, WANGJING, 3));
		Activity detail = t.nearbyRoute(t.signIn(p), false, "车主丙寅");
		assertEquals(View.GONE, popup(R.id.route_detail_bottom_pinche_layout).getVisibility());
		t.tap(popup(R.id.route_detail_pingjia_button));
		Activity rate = t.d.next(detail);
		assertEquals(EvaluateActivity.class, rate.getClass());
		assertEquals("车主丙寅", text(rate, R.id.evaluate_item_name_textview));
		t.focus(detail);
		t.tap(popup(R.id.route_detail_group_button));
		assertEquals(ScheduleManagerActivity.class, t.d.next(detail).getClass());
	}

	/** My routes label each route by my part in it; my own passenger route's schedule has no chat, notices, orders or members. */
	@Test
	public void myRoutesByMyPart() throws Exception {
		String[] d = Trip.user("车主戊辰"), p = Trip.user("乘客己巳");
		Trip.car(d);
		String prid = Trip.passengerRoute(p, GUOMAO, WANGJING), r1 = Trip.driverRoute(d, GUOMAO, WANGJING, 3), r2 = Trip.driverRoute(d, WANGJING, GUOMAO, 3),
				r3 = Trip.driverRoute(d, GUOMAO, Trip.BJ, 3);
		Trip.post(d, "/v2/routes/invite", "invite_remark", "", "passenger_route_id", prid, "driver_route_id", r1);
		String id = Trip.post(p, "/routeapply/apply/-", "route_id", r2, "applyer_role", "passenger", "apply_info", "").getString("apply_id");
		Trip.post(d, "/routeapply/check/-", "apply_id", id, "action", "reject", "msg_id", "");
		Trip.member(d, p, r3);
		Trip.post(p, "/v3/passenger_quit/" + r3);
		Activity index = t.signIn(p);
		t.d.click(index, R.id.route_list_bottom_handin_layout);
		t.d.awaitAnswers();
		View list = index.findViewById(R.id.my_route_listview);
		assertEquals(R.drawable.schedule_img_label_invite, label(list, r1));
		assertEquals(R.drawable.schedule_img_label_waiting, label(list, prid));
		// the row of the driver's route, recycled for my passenger route, shows no price
		View recycled = Trip.rowView(list, "route_id", prid, Trip.rowView(list, "route_id", r1));
		assertEquals(View.GONE, recycled.findViewById(R.id.index_route_list_price_button).getVisibility());
		Activity past = t.open(index, R.id.my_route_history_textview);
		t.d.awaitAnswers();
		assertEquals(R.drawable.schedule_img_label_be_refused, label(past.findViewById(R.id.history_route_listview), r2));
		assertEquals(R.drawable.schedule_img_label_quit, label(past.findViewById(R.id.history_route_listview), r3));
		Activity own = t.d.next(Trip.row(list, "route_id", prid, null));
		for (int id2 : new int[] { R.id.schedule_manager_chat_layout, R.id.schedule_manager_route_msg_layout, R.id.schedule_manager_order_layout,
				R.id.schedule_manager_passager_layout })
			assertEquals(View.GONE, own.findViewById(id2).getVisibility());
		assertEquals("取消路线", text(own, R.id.route_detail_more_cancel_textview));
	}

	private static int label(View list, String rid) {
		return shadowOf(Trip.rowView(list, "route_id", rid).findViewById(R.id.my_route_list_item_status_image).getBackground()).getCreatedFromResId();
	}
}
