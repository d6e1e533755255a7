package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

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

	/** Job 6: the notice list counts, pages by ten, and accepting an application from it adds the applicant to the route. */
	@Test
	public void noticesPageAndAcceptApplication() throws Exception {
		Peer me = new Peer("17760000001", "阿明"), ann = new Peer("17760000002", "小红");
		long now = System.currentTimeMillis() / 1000;
		String route = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "start_name", "望京", "end_name", "西站", "start_time", now + 3600,
				"long_flag", 0, "route_category", 0, "expire", now + 7200);
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		for (int i = 1; i <= 11; i++)
			Peer.notice(me.uid, "type", "4", "from_uid", "0", "title", "系统通知", "content", "第" + i + "条");
		Peer.notice(me.uid, "type", "1", "from_uid", ann.uid, "title", "申请加入路线", "content", "小红申请加入", "route_id", route, "apply_id", "501");
		assertTrue(Peer.until(driver, 20000, () -> Peer.text(home, R.id.session_title_system_notice_count_textview).equals("12")));
		driver.click(home, R.id.session_title_system_layout);
		Activity notices = driver.next(home, 2000);
		driver.pump(1000);
		PullToRefreshListView ptr = notices.findViewById(R.id.message_list__listview);
		ListView rows = ptr.getRefreshableView();
		assertEquals(12, rows.getAdapter().getCount());
		assertTrue(Peer.row(rows, 1).startsWith("申请加入路线|小红|望京|西站|"));
		Peer.child(driver, rows, 1).findViewById(R.id.notice_item_route_notice_accept_button).performClick();
		driver.pump(1000);
		assertEquals("已接受", ShadowToast.getTextOfLatestToast());
		assertTrue(Peer.row(rows, 1).contains("|已接受|"));
		assertTrue(ann.get("/v4/chart/temp-part/" + route).contains("\"uid\":\"" + ann.uid + "\""));
		assertTrue(ann.get("/v3/notice/common-notice?offset=0&num=10").contains("阿明接受了您的申请"));
		Peer.pull(driver, ptr, false);
		assertEquals(14, rows.getAdapter().getCount());
		assertTrue(Peer.row(rows, 12).startsWith("系统通知|第1条|"));
	}
}
