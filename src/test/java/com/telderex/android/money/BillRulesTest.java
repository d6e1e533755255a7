package com.telderex.android.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import cn.calrilia.android.R;

import com.telderex.android.StandIn;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.OrderPassengerActivity;
import com.telderex.android.view.PinnedHeaderListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the billing jobs rest on: the price to bill, the billing date, reminders, who sees a route's bills, insurance, paging. */
@RunWith(RobolectricTestRunner.class)
public class BillRulesTest extends MoneyBase {

	/** On a route published at 0 元, sending waits for an edited price (or the free switch), and bills the edited one. */
	@Test
	public void sendFollowsEditedPrice() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		Map<String, Object> r = route(dr, 0, false, p1);
		signIn(dr);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_toll_button);
		Activity charge = opened(sm);
		assertEquals("1", text(charge, R.id.charge_selected_passenger_count));
		assertFalse(charge.findViewById(R.id.charge_send).isEnabled());
		d.click(charge, R.id.charge_isfree);
		assertTrue(charge.findViewById(R.id.charge_send).isEnabled());
		d.click(charge, R.id.charge_isfree);
		assertFalse(charge.findViewById(R.id.charge_send).isEnabled());
		d.click(charge, R.id.charge_price);
		Activity edit = opened(charge);
		type(edit, R.id.charge_edit_price, "8元");
		d.click(edit, R.id.charge_edit_confirm);
		back(edit, charge);
		assertTrue(charge.findViewById(R.id.charge_send).isEnabled());
		d.click(charge, R.id.charge_send);
		d.awaitAnswers();
		assertTrue(call(p1, "/pay/bill-list/?rid=" + r.get("route_id") + "&offset=0&num=10", null).contains("\"pay_price\":\"800\""));
	}

	/** An emptied price can't be confirmed; a price whose 元 was deleted is billed whole. */
	@Test
	public void editedPriceWithoutSuffixBilledWhole() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		Map<String, Object> r = route(dr, 0, false, p1);
		signIn(dr);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_toll_button);
		Activity charge = opened(sm);
		d.click(charge, R.id.charge_price);
		Activity edit = opened(charge);
		type(edit, R.id.charge_edit_price, "");
		assertFalse(edit.findViewById(R.id.charge_edit_confirm).isEnabled());
		type(edit, R.id.charge_edit_price, "35");
		d.click(edit, R.id.charge_edit_confirm);
		back(edit, charge);
		assertEquals("35元", text(charge, R.id.charge_price));
		d.click(charge, R.id.charge_send);
		d.awaitAnswers();
		assertTrue(call(p1, "/pay/bill-list/?rid=" + r.get("route_id") + "&offset=0&num=10", null).contains("\"pay_price\":\"3500\""));
	}

	/** A long route's date is picked; a date more than 7 days back is refused by the backend. */
	@Test
	public void billDateTooEarlyRefused() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		Map<String, Object> r = route(dr, 1000, true, p1);
		signIn(dr);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_toll_button);
		Activity charge = opened(sm);
		d.click(charge, R.id.charge_date);
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String early = day(-10);
		pick.updateDate(Integer.parseInt(early.substring(0, 4)), Integer.parseInt(early.substring(4, 6)) - 1, Integer.parseInt(early.substring(6)));
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.awaitAnswers();
		assertTrue(text(charge, R.id.charge_date).replace(" ", "").equals(shown(early)));
		d.click(charge, R.id.charge_send);
		d.awaitAnswers();
		assertEquals("收费的时间太早(早于7天前)或太晚(晚于1年后)", toast());
		assertFalse(charge.isFinishing());
	}

	/** A bill and a reminder reach the passenger as pushes that open his orders; a reminder again within 10 minutes, from the orders opened anew, is refused. */
	@Test
	public void remindOnceInTenMinutes() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		Map<String, Object> r = route(dr, 1000, false, p1);
		bill(dr, r, day(1), 1000, p1);
		signIn(dr);
		for (String said : new String[] { "提醒支付成功", "发送太频繁了，请10分钟后再试" }) {
			Activity sm = schedule(r);
			d.click(sm, R.id.schedule_manager_order_layout);
			Activity orders = opened(sm);
			GridView grid = row(orders, R.id.pinnedListView, 1).findViewById(R.id.order_passengers);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			d.click(orders, R.id.order_passenger_detail_remind);
			d.awaitAnswers();
			assertEquals(said, toast());
		}
		List<?> pushes = (List<?>) ((Map<?, ?>) field(field(StandIn.server(), "store"), "pushes")).get(p1.uid);
		assertEquals(2, pushes.size());
		Map<?, ?> push = (Map<?, ?>) pushes.get(1);
		assertEquals("pay passenger " + r.get("route_id"), push.get("msg_type") + " " + push.get("sub_type") + " " + push.get("param"));
		assertTrue(((String) push.get("msg")).startsWith("请支付"));
	}

	/** Only the route's driver and passengers see its bills; a bill of a past day offers no insurance. */
	@Test
	public void billsOfTheRouteOnly() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲"), other = user("路人");
		Map<String, Object> r = route(dr, 1000, false, p1);
		bill(dr, r, day(-1), 1000, p1);
		signIn(other);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_order_layout);
		Activity orders = opened(sm);
		assertEquals(OrderPassengerActivity.class, orders.getClass());
		assertEquals("抱歉您不在当前路线中", toast());
		signIn(p1);
		sm = schedule(r);
		d.click(sm, R.id.schedule_manager_order_layout);
		orders = opened(sm);
		View bill = row(orders, R.id.pinnedListView, 1);
		assertEquals("10元", text(bill, R.id.order_passenger_price));
		assertEquals(View.GONE, bill.findViewById(R.id.order_insurance_layout).getVisibility());
	}

	/** The driver's orders come ten dates a page; the next page on scrolling to the end. */
	@Test
	public void ordersPageByTenDates() throws Exception {
		Who dr = user("司机"), p1 = user("乘客甲");
		Map<String, Object> r = route(dr, 1000, false, p1);
		for (int i = 0; i < 11; i++)
			bill(dr, r, day(i), 1000, p1);
		signIn(dr);
		Activity sm = schedule(r);
		d.click(sm, R.id.schedule_manager_order_layout);
		Activity orders = opened(sm);
		assertEquals(OrderDriverActivity.class, orders.getClass());
		PinnedHeaderListView list = orders.findViewById(R.id.pinnedListView);
		assertEquals(20, list.getCount());
		list.setSelection(list.getCount() - 1);
		d.pumpUntil(() -> !list.isLayoutRequested());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		d.awaitAnswers();
		assertEquals(22, list.getCount());
		assertEquals(shown(day(0)), text(list.getAdapter().getView(20, null, list), R.id.order_date)); // the oldest date, last
	}
}
