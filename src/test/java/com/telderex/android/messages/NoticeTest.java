package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.activity.MyTicketsActivity;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.RouteNoticeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Notices: the notice list, answering from it, a route's notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends MessagesBase {

	/** The notice list counts, pages by ten, and accepting an application from it adds the applicant to the route. */
	@Test
	public void noticesPageAndAcceptApplication() throws Exception {
		Peer me = new Peer("17760000001", "阿明"), ann = new Peer("17760000002", "小红");
		long now = System.currentTimeMillis() / 1000;
		String route = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "start_name", "望京", "end_name", "西站", "start_time", now + 3600);
		Activity home = me.signIn(driver);
		// Eleven notices plus the application below make twelve, two more than one page of ten.
		for (int i = 1; i <= 11; i++)
			Peer.notice(me.uid, "type", "4", "from_uid", "0", "title", "系统通知", "content", "第" + i + "条");
		// Filed last, so it is the newest notice and comes first in the list.
		Peer.notice(me.uid, "type", "1", "from_uid", ann.uid, "title", "申请加入路线", "content", "小红申请加入", "route_id", route, "apply_id", "501");
		PullToRefreshListView ptr = openNotices(home, 12);
		ListView rows = ptr.getRefreshableView();
		// The first page is ten notices plus two rows that hold no notice, so the count is 12 and
		// position 0 is not a notice.
		assertEquals(12, rows.getAdapter().getCount());
		// The start and end names come from the route planted above, not from the notice itself.
		assertTrue(Peer.row(rows, 1).startsWith("申请加入路线|小红|望京|西站|"));
		// Peer.child scrolls the row into view first, because getChildAt only returns rows that
		// are laid out.
		Peer.child(driver, rows, 1).findViewById(R.id.notice_item_route_notice_accept_button).performClick();
		// The toast and the row text change only after the backend answers the accept.
		driver.awaitAnswers();
		assertEquals("已接受", ShadowToast.getTextOfLatestToast());
		assertTrue(Peer.row(rows, 1).contains("|已接受|"));
		// The applicant now appears among the route's participants.
		assertTrue(ann.get("/v4/chart/temp-part/" + route).contains("\"uid\":\"" + ann.uid + "\""));
		assertTrue(ann.get("/v3/notice/common-notice?offset=0&num=10").contains("阿明接受了您的申请"));
		// Pulls up from the end, which loads the second page. The list ends at 14 rows: 12 notices
		// plus the two extra rows.
		Peer.pull(driver, ptr, false);
		assertEquals(14, rows.getAdapter().getCount());
		// Notices are newest first, so the oldest one, "第1条", lands last at position 12.
		assertTrue(Peer.row(rows, 12).startsWith("系统通知|第1条|"));
	}

	/** A route notice's push layer opens the route's notices; an order notice opens the orders, a ticket notice the tickets. */
	@Test
	public void routeNoticesOpenOrdersAndTickets() throws Exception {
		Peer me = new Peer("17770000001", "阿明"), ann = new Peer("17770000002", "小红");
		long now = System.currentTimeMillis() / 1000;
		String route = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "start_name", "望京", "end_name", "西站", "start_time", now + 3600);
		Activity home = me.signIn(driver);
		// Makes the app look as if it is in front, so a push shows the layer rather than a system
		// notification.
		Peer.foreground(home);
		Peer.notice(me.uid, "type", "7", "from_uid", ann.uid, "title", "车票", "content", "您的车票已生成", "route_id", route, "status", "1");
		// Filed after the ticket notice, so the order notice is row 1 and the ticket notice is row
		// 2.
		Peer.notice(me.uid, "type", "6", "from_uid", ann.uid, "title", "新订单", "content", "小红已付款", "route_id", route);
		assertTrue(driver.pumpUntil(() -> PushTest.layer() != null));
		PushTest.layer().findViewById(R.id.push_layer_layout).performClick();
		// Peer.forward pauses home beneath the new screen, as Android would.
		Activity notices = Peer.forward(driver, home);
		assertEquals(RouteNoticeListActivity.class, notices.getClass());
		driver.awaitAnswers();
		ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.message_list__listview)).getRefreshableView();
		assertTrue(Peer.row(rows, 1).startsWith("新订单|小红|小红已付款|"));
		assertTrue(Peer.row(rows, 2).startsWith("车票|小红|您的车票已生成|"));
		rows.performItemClick(Peer.child(driver, rows, 1), 1, 1);
		Activity orders = driver.next(notices);
		assertEquals(OrderDriverActivity.class, orders.getClass());
		assertEquals(route, orders.getIntent().getStringExtra("route_id"));
		// The ticket row is opened through its main layout, not by an item click on the list.
		Peer.child(driver, rows, 2).findViewById(R.id.notice_item_main_layout).performClick();
		Activity tickets = driver.next(notices);
		assertEquals(MyTicketsActivity.class, tickets.getClass());
		assertEquals(route, tickets.getIntent().getStringExtra("route_id"));
	}

	/** Refusing an invitation leaves me out of the route and tells the driver; a notice answered elsewhere meanwhile is refused with the server's message. */
	@Test
	public void refuseInvitationAndStaleAnswer() throws Exception {
		Peer me = new Peer("17760000011", "阿明"), ann = new Peer("17760000012", "小红");
		// The invitation's route belongs to the other user, while the route below is mine.
		String route = Peer.route("creater_uid", ann.uid, "driver_uid", ann.uid, "start_name", "望京", "end_name", "西站");
		String mine = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "start_name", "西站", "end_name", "望京");
		Activity home = me.signIn(driver);
		Peer.notice(me.uid, "type", "1", "from_uid", ann.uid, "title", "申请加入路线", "content", "小红申请加入", "route_id", mine, "apply_id", "601");
		// Filed second, so the invitation is row 1 and the application is row 2.
		Peer.notice(me.uid, "type", "5", "from_uid", ann.uid, "title", "邀请您加入路线", "content", "小红邀请您", "route_id", route);
		ListView rows = openNotices(home, 2).getRefreshableView();
		Peer.child(driver, rows, 1).findViewById(R.id.notice_item_route_notice_refuse_button).performClick();
		driver.awaitAnswers();
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		assertTrue(Peer.row(rows, 1).contains("|已拒绝|"));
		// After the refusal, my uid does not appear among the route's participants.
		assertFalse(ann.get("/v4/chart/temp-part/" + route).contains(me.uid));
		assertTrue(ann.get("/v3/notice/common-notice?offset=0&num=10").contains("阿明拒绝了您的邀请"));
		// Reads the msg_id of my second notice, the application, by replacing the whole body with
		// the captured digits.
		String msg = me.get("/v3/notice/common-notice?offset=1&num=1").replaceAll(".*\"msg_id\":\"(\\d+)\".*", "$1");
		// Answers the application directly at the backend, as if from elsewhere, while the row on
		// screen still offers its buttons.
		me.post("/routeapply/check/-", "apply_id=601&action=pass&reject_reson=&msg_id=" + msg);
		View accept = Peer.child(driver, rows, 2).findViewById(R.id.notice_item_route_notice_accept_button);
		accept.performClick();
		driver.awaitAnswers();
		assertEquals("无法完成您的请求", ShadowToast.getTextOfLatestToast());
		// After the server refuses, the accept button stays visible because the row was not
		// updated.
		assertEquals(View.VISIBLE, accept.getVisibility());
	}

	/** With the notice list open, a system notice's push reloads the list in place of the push layer. */
	@Test
	public void systemNoticeReloadsOpenList() throws Exception {
		Peer me = new Peer("17760000013", "阿明");
		Activity home = me.signIn(driver);
		Peer.notice(me.uid, "type", "4", "from_uid", "0", "title", "系统通知", "content", "第1条");
		ListView rows = openNotices(home, 1).getRefreshableView();
		Peer.foreground(home);
		Peer.notice(me.uid, "type", "4", "from_uid", "0", "title", "系统通知", "content", "第2条");
		// Two notices plus the two extra rows. The count reaches 4 only when the push reloads the
		// open list.
		assertTrue(driver.pumpUntil(() -> rows.getAdapter().getCount() == 4));
		assertTrue(Peer.row(rows, 1).startsWith("系统通知|第2条|"));
		assertNull(PushTest.layer());
	}

	/** Opens the notice list from the message tab once its n notices are counted. */
	private PullToRefreshListView openNotices(Activity home, int n) throws Exception {
		driver.click(home, R.id.index_message);
		// Peer.text returns "" while the counter is hidden, so this waits until all n planted
		// notices are counted.
		assertTrue(driver.pumpUntil(() -> Peer.text(home, R.id.session_title_system_notice_count_textview).equals("" + n)));
		driver.click(home, R.id.session_title_system_layout);
		// Home is paused beneath the list, as Android does when a new screen opens.
		Activity notices = Peer.forward(driver, home);
		driver.awaitAnswers();
		return notices.findViewById(R.id.message_list__listview);
	}
}
