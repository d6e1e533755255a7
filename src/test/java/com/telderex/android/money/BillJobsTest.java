package com.telderex.android.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import cn.calrilia.android.R;

import com.telderex.android.activity.ChargeActivity;
import com.telderex.android.activity.ChargeEditActivity;
import com.telderex.android.activity.ChargeResultActivity;
import com.telderex.android.activity.OrderPassengerActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 4 of issue 10: billing, the driver's orders, auto-billing, the passenger's orders. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest extends MoneyBase {

	/** Job 1: the driver bills one passenger an edited price, then the other one free; each passenger sees his bill. */
	@Test
	public void driverBillsPassengers() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲"), p2 = user("乘客乙");
		Map<String, Object> r = route(dr, 2000, false, p1, p2);
		signIn(dr);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_toll_button);
		Activity charge = opened(sm);
		assertEquals(ChargeActivity.class, charge.getClass());
		assertEquals("20元", text(charge, R.id.charge_price));
		assertEquals("2", text(charge, R.id.charge_selected_passenger_count));
		d.click(charge, R.id.charge_edit_price);
		Activity edit = opened(charge);
		assertEquals(ChargeEditActivity.class, edit.getClass());
		type(edit, R.id.charge_edit_price, "35元");
		d.click(edit, R.id.charge_edit_confirm);
		back(edit, charge);
		assertEquals("35元", text(charge, R.id.charge_price));
		GridView grid = charge.findViewById(R.id.charge_passengers);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("1", text(charge, R.id.charge_selected_passenger_count));
		assertTrue(charge.findViewById(R.id.charge_send).isEnabled());
		d.click(charge, R.id.charge_send);
		Activity result = opened(charge);
		assertEquals(ChargeResultActivity.class, result.getClass());
		result.onBackPressed();
		back(result, charge);
		assertTrue(charge.isFinishing());

		d.click(sm, R.id.schedule_manager_toll_button);
		charge = opened(sm);
		assertEquals(View.VISIBLE, row(charge, R.id.charge_passengers, 0).findViewById(R.id.charge_paid).getVisibility());
		assertEquals("1", text(charge, R.id.charge_selected_passenger_count)); // only 乘客乙 is left to bill
		d.click(charge, R.id.charge_isfree);
		assertEquals("免费", text(charge, R.id.charge_price));
		d.click(charge, R.id.charge_send);
		assertEquals(ChargeResultActivity.class, opened(charge).getClass());

		signIn(p1);
		Activity orders = passengerOrders(r);
		View bill = row(orders, R.id.pinnedListView, 1);
		assertEquals("35元", text(bill, R.id.order_passenger_price));
		assertEquals("支付", text(bill, R.id.order_passenger_pay));
		signIn(p2);
		bill = row(passengerOrders(r), R.id.pinnedListView, 1);
		assertEquals("免费", text(bill, R.id.order_passenger_price));
		assertEquals("无需支付", text(bill, R.id.order_passenger_pay));
	}

	/** The passenger's orders, from the route's schedule screen. */
	private Activity passengerOrders(Map<String, Object> r) throws Exception {
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_order_layout);
		Activity orders = opened(sm);
		assertEquals(OrderPassengerActivity.class, orders.getClass());
		return orders;
	}
}
