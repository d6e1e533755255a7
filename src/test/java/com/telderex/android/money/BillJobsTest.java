/*
 * Robolectric tests that walk the billing screens from end to end. Each test creates users and a
 * route at the backend through MoneyBase, signs one user in, opens the route's schedule screen and
 * clicks through the charge, order and rating screens. It then checks the text shown and, where a
 * screen can't show the result, the backend's own answers or state. Switching between driver and
 * passenger takes a new signIn, which clears the stored access token and logs the next user in,
 * followed by reopening the screens. Bills made with bill() go straight to the backend and skip
 * the charge screen, so the order lists have data from the start.
 */
package com.telderex.android.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.activity.ChargeActivity;
import com.telderex.android.activity.ChargeEditActivity;
import com.telderex.android.activity.ChargeResultActivity;
import com.dortezo.android.common.api.model.User;
import com.telderex.android.activity.EvaluateActivity;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.OrderPassengerActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The billing jobs: billing, the driver's orders, auto-billing, the passenger's orders. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest extends MoneyBase {

	/** The driver bills one passenger an edited price, then the other one free; each passenger sees his bill. */
	@Test
	public void driverBillsPassengers() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲"), p2 = user("乘客乙");
		// A one-off route (weekly false) priced at 2000 fen, which the charge screen shows as 20元.
		// Both passengers start selected, which gives the count of 2.
		Map<String, Object> r = route(dr, 2000, false, p1, p2);
		signIn(dr);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_toll_button);
		// opened waits for the first load, so the price and count are filled in before they are
		// read.
		Activity charge = opened(sm);
		assertEquals(ChargeActivity.class, charge.getClass());
		assertEquals("20元", text(charge, R.id.charge_price));
		assertEquals("2", text(charge, R.id.charge_selected_passenger_count));
		d.click(charge, R.id.charge_edit_price);
		Activity edit = opened(charge);
		assertEquals(ChargeEditActivity.class, edit.getClass());
		type(edit, R.id.charge_edit_price, "35元");
		d.click(edit, R.id.charge_edit_confirm);
		// The edited price reaches the charge screen only through this handed-back result and the
		// resume that follows it.
		back(edit, charge);
		assertEquals("35元", text(charge, R.id.charge_price));
		GridView grid = charge.findViewById(R.id.charge_passengers);
		// Clicking position 1 deselects the second passenger, 乘客乙, so the count drops from 2 to 1
		// and only 乘客甲 gets the 35元 bill.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("1", text(charge, R.id.charge_selected_passenger_count));
		assertTrue(charge.findViewById(R.id.charge_send).isEnabled());
		d.click(charge, R.id.charge_send);
		Activity result = opened(charge);
		assertEquals(ChargeResultActivity.class, result.getClass());
		// Leaving the result screen finishes it. Once its result is handed back, the charge screen
		// finishes too, so the next bill starts again from the schedule screen.
		result.onBackPressed();
		back(result, charge);
		assertTrue(charge.isFinishing());

		d.click(sm, R.id.schedule_manager_toll_button);
		charge = opened(sm);
		// Cell 0 of the passenger grid is 乘客甲, who is already billed for this date, so his
		// charge_paid marker is shown.
		assertEquals(View.VISIBLE, row(charge, R.id.charge_passengers, 0).findViewById(R.id.charge_paid).getVisibility());
		assertEquals("1", text(charge, R.id.charge_selected_passenger_count)); // only 乘客乙 is left to bill
		// The free switch replaces the price with 免费, so 乘客乙 is billed zero.
		d.click(charge, R.id.charge_isfree);
		assertEquals("免费", text(charge, R.id.charge_price));
		d.click(charge, R.id.charge_send);
		assertEquals(ChargeResultActivity.class, opened(charge).getClass());

		// Each passenger signs in anew and opens the same route's orders. Row 0 of the list is the
		// date header and row 1 is that date's bill.
		signIn(p1);
		Activity orders = orders(r, OrderPassengerActivity.class);
		View bill = row(orders, R.id.pinnedListView, 1);
		assertEquals("35元", text(bill, R.id.order_passenger_price));
		assertEquals("支付", text(bill, R.id.order_passenger_pay));
		signIn(p2);
		bill = row(orders(r, OrderPassengerActivity.class), R.id.pinnedListView, 1);
		assertEquals("免费", text(bill, R.id.order_passenger_price));
		assertEquals("无需支付", text(bill, R.id.order_passenger_pay));
	}

	/** The driver's bills by date; he reminds a passenger to pay, cancels an unpaid bill, and rates the passenger of a settled one. */
	@Test
	public void driverOrders() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲"), p2 = user("乘客乙");
		Map<String, Object> r = route(dr, 2000, false, p1, p2);
		// Three bills over two dates: 乘客甲 at 2000 fen today and tomorrow, and 乘客乙 free tomorrow.
		// Tomorrow's row therefore holds two cells and today's holds one.
		bill(dr, r, day(0), 2000, p1);
		bill(dr, r, day(1), 2000, p1);
		bill(dr, r, day(1), 0, p2);
		signIn(dr);
		Activity orders = orders(r, OrderDriverActivity.class);
		assertEquals(2 + 2, ((ListView) orders.findViewById(R.id.pinnedListView)).getCount()); // two dates, a header and a row each
		// The newest date comes first, so row 0 is tomorrow's header.
		assertEquals(shown(day(1)), text(row(orders, R.id.pinnedListView, 0), R.id.order_date));
		GridView grid = row(orders, R.id.pinnedListView, 1).findViewById(R.id.order_passengers);
		// The free bill counts as settled, so 乘客乙's cell reads 已支付, while 乘客甲's 20元 bill reads
		// 未支付.
		assertEquals("未支付", text(grid.getChildAt(0), R.id.order_label));
		assertEquals("已支付", text(grid.getChildAt(1), R.id.order_label));
		// Clicking a cell opens the detail panel for that passenger's bill on this date.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.order_passenger_detail).getVisibility());
		assertEquals("乘客甲", text(orders, R.id.order_passenger_detail_name));
		assertEquals("20元", text(orders, R.id.order_passenger_detail_price));
		d.click(orders, R.id.order_passenger_detail_remind);
		// The reminder is a backend request, so its toast and the disabled button appear only
		// after the answer.
		d.awaitAnswers();
		assertEquals("提醒支付成功", toast());
		assertFalse(orders.findViewById(R.id.order_passenger_detail_remind).isEnabled());
		d.click(orders, R.id.order_passenger_detail_cancel);
		// Cancelling asks for confirmation first, and the positive button sends the delete.
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("订单已删除成功", toast());
		// The row is fetched again because the list redraws after the delete. 乘客甲's unpaid bill is
		// gone, which leaves 乘客乙's as cell 0.
		grid = row(orders, R.id.pinnedListView, 1).findViewById(R.id.order_passengers);
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// 乘客乙's bill is settled, so the assess button is enabled for it.
		assertTrue(orders.findViewById(R.id.order_passenger_detail_assess).isEnabled());
		d.click(orders, R.id.order_passenger_detail_assess);
		Activity rate = opened(orders);
		assertEquals(EvaluateActivity.class, rate.getClass());
		// The rating screen receives the passenger as a serialized User extra.
		assertEquals(p2.uid, ((User) rate.getIntent().getSerializableExtra("user")).getUid());
		// evaluate_item_start_forth_imageview is clicked to give a rating before submitting.
		d.click(rate, R.id.evaluate_item_start_forth_imageview);
		d.click(rate, R.id.evaluate_submit_button);
		d.awaitAnswers();
		back(rate, orders);
		// After the rating, the detail reads 已评价 and the date header's unassessed count falls to
		// 0.
		grid = row(orders, R.id.pinnedListView, 1).findViewById(R.id.order_passengers);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("已评价", text(orders, R.id.order_passenger_detail_assess));
		assertEquals("0", text(row(orders, R.id.pinnedListView, 0), R.id.order_unassess_count));
	}

	/** Auto-billing on bills the passengers of a weekly route each day it runs, and keeps the driver from billing by hand; off again, it stops. */
	@Test
	public void autoBilling() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		// A weekly route that runs every day from today, so auto-billing has a bill to make today,
		// at 1500 fen, shown as 15元.
		Map<String, Object> r = route(dr, 1500, true, p1);
		signIn(dr);
		Activity sm = schedule(r);
		// The auto-billing switch's layout is shown for this weekly route.
		assertEquals(View.VISIBLE, sm.findViewById(R.id.schedule_manager_auto_foll_layout).getVisibility());
		d.click(sm, R.id.schedule_manager_auto_foll_button);
		d.awaitAnswers();
		// Once the switch's request is answered, billing by hand is disabled.
		assertFalse(sm.findViewById(R.id.schedule_manager_toll_button).isEnabled());
		d.click(sm, R.id.schedule_manager_order_layout);
		Activity orders = opened(sm);
		// Today's bill, made by auto-billing and not by hand, is the first date in the list.
		assertEquals(shown(day(0)), text(row(orders, R.id.pinnedListView, 0), R.id.order_date));
		GridView grid = row(orders, R.id.pinnedListView, 1).findViewById(R.id.order_passengers);
		assertEquals("乘客甲", text(grid.getChildAt(0), R.id.order_passenger_nick));
		assertEquals("15元", text(grid.getChildAt(0), R.id.order_price));
		d.click(sm, R.id.schedule_manager_auto_foll_button);
		// Turning the switch off re-enables the toll button at once, before the backend has
		// answered, hence the wait that follows.
		assertTrue(sm.findViewById(R.id.schedule_manager_toll_button).isEnabled());
		// the switch's request is awaited
		d.pumpUntil(() -> {
			try {
				// money("auto") reads the backend's auto-billing map, which is keyed by route id.
				// The check wraps money's checked exception, which the lambda may not throw.
				return !((Map<?, ?>) money("auto")).containsKey(r.get("route_id"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertFalse(((Map<?, ?>) money("auto")).containsKey(r.get("route_id")));
	}

	/** The passenger's bills with the insurance offered; paying (with insurance or not) is answered unpaid; a settled bill lets him rate the driver. */
	@Test
	public void passengerOrders() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		Map<String, Object> r = route(dr, 2000, false, p1);
		// Tomorrow's bill at 2000 fen and today's free one. Newest first puts the 20元 bill at row
		// 1 and the free one at row 3, each after its date header.
		bill(dr, r, day(1), 2000, p1);
		bill(dr, r, day(0), 0, p1);
		signIn(p1);
		Activity orders = orders(r, OrderPassengerActivity.class);
		View bill = row(orders, R.id.pinnedListView, 1);
		assertEquals("20元", text(bill, R.id.order_passenger_price));
		// A bill for a coming day offers insurance. billsOfTheRouteOnly shows that a past day's
		// bill offers none.
		assertEquals("购买保险2.0元", text(bill, R.id.order_insurance_desc));
		bill.findViewById(R.id.order_insurance_info).performClick();
		// The info button opens a dialog that states the insurance fee.
		assertEquals("保险费用2.0元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The first pay button in the screen belongs to the 20元 bill in row 1.
		d.click(orders, R.id.order_passenger_pay);
		// the bill stays unpaid and the orders load again
		d.awaitAnswers();
		// The trade number is read from the row so that it can be matched in the toast text.
		String tradeNo = text(bill, R.id.order_passenger_tradeno);
		assertEquals("支付未完成，账单" + tradeNo + "仍未支付", toast());
		// The list has loaded again, so the row view is fetched anew before insurance and pay are
		// clicked on it.
		bill = row(orders, R.id.pinnedListView, 1);
		bill.findViewById(R.id.order_insurance_select_state).performClick();
		bill.findViewById(R.id.order_passenger_pay).performClick();
		d.awaitAnswers();
		assertEquals("支付未完成，账单" + tradeNo + "仍未支付", toast());
		assertEquals("支付", text(row(orders, R.id.pinnedListView, 1), R.id.order_passenger_pay));
		// The backend's bill list, asked as 乘客甲 for the first 10 bills, shows the chosen insurance
		// as waiting, since the payment never completed.
		assertTrue(call(p1, "/pay/bill-list/?rid=" + r.get("route_id") + "&offset=0&num=10", null).contains("\"insurance_status\":\"wait\""));
		View free = row(orders, R.id.pinnedListView, 3);
		assertEquals("无需支付", text(free, R.id.order_passenger_pay));
		// The free bill is settled at once, so the passenger can rate the driver from it.
		free.findViewById(R.id.order_passenger_assess).performClick();
		Activity rate = opened(orders);
		assertEquals(dr.uid, ((User) rate.getIntent().getSerializableExtra("user")).getUid());
		// The rating is submitted without a star clicked, and the bill's assess label then reads
		// 已评价.
		d.click(rate, R.id.evaluate_submit_button);
		d.awaitAnswers();
		back(rate, orders);
		assertEquals("已评价", text(row(orders, R.id.pinnedListView, 3), R.id.order_passenger_assess));
	}

	/** The route's orders, from its schedule screen. */
	private Activity orders(Map<String, Object> r, Class<?> screen) throws Exception {
		// Opens a new schedule screen for r and then its orders. The class check tells whether the
		// app chose the driver's or the passenger's order screen for the signed-in user.
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_order_layout);
		Activity orders = opened(sm);
		assertEquals(screen, orders.getClass());
		return orders;
	}
}
