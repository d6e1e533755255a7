package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;
import com.telderex.android.activity.MyTicketsActivity;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.RouteNoticeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteNoticeTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		Peer.freshApp();
		driver = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		AppDriverParts.close(driver);
	}

	/** Job 7: a route notice's push layer opens the route's notices; an order notice opens the orders, a ticket notice the tickets. */
	@Test
	public void routeNoticesOpenOrdersAndTickets() throws Exception {
		Peer me = new Peer("17770000001", "阿明"), ann = new Peer("17770000002", "小红");
		long now = System.currentTimeMillis() / 1000;
		String route = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "start_name", "望京", "end_name", "西站", "start_time", now + 3600,
				"long_flag", 0, "route_category", 0, "expire", now + 7200);
		Activity home = me.signIn(driver);
		Peer.foreground(home);
		Peer.notice(me.uid, "type", "7", "from_uid", ann.uid, "title", "车票", "content", "您的车票已生成", "route_id", route, "status", "1");
		Peer.notice(me.uid, "type", "6", "from_uid", ann.uid, "title", "新订单", "content", "小红已付款", "route_id", route);
		assertTrue(Peer.until(driver, 20000, () -> PushTest.layer() != null));
		PushTest.layer().findViewById(R.id.push_layer_layout).performClick();
		Activity notices = AppDriverParts.forward(driver, home);
		assertEquals(RouteNoticeListActivity.class, notices.getClass());
		driver.pump(1000);
		ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.message_list__listview)).getRefreshableView();
		assertTrue(Peer.row(rows, 1).startsWith("新订单|小红|小红已付款|"));
		assertTrue(Peer.row(rows, 2).startsWith("车票|小红|您的车票已生成|"));
		rows.performItemClick(Peer.child(driver, rows, 1), 1, 1);
		Activity orders = driver.next(notices, 2000);
		assertEquals(OrderDriverActivity.class, orders.getClass());
		assertEquals(route, orders.getIntent().getStringExtra("route_id"));
		Peer.child(driver, rows, 2).findViewById(R.id.notice_item_main_layout).performClick();
		Activity tickets = driver.next(notices, 2000);
		assertEquals(MyTicketsActivity.class, tickets.getClass());
		assertEquals(route, tickets.getIntent().getStringExtra("route_id"));
	}
}
