package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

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

	/** Job 5: the group of a running route: receive, open from the group list, station panel, send, members. */
	@Test
	public void groupChatOfRunningRoute() throws Exception {
		Peer me = new Peer("17750000001", "阿明"), ann = new Peer("17750000002", "小红");
		long now = System.currentTimeMillis() / 1000;
		String route = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "passengers", List.of(Map.of("uid", ann.uid)), "start_name", "望京",
				"ways", List.of(Map.of("name", "国贸")), "end_name", "西站", "start_time", now - 600, "end_time", now + 600, "expire", now + 3600);
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.sayToGroup(route, "我在国贸了");
		assertTrue(Peer.until(driver, 20000, () -> Peer.text(home, R.id.session_title_group_text_textview).equals("临时讨论组(1)")));
		driver.click(home, R.id.session_title_group_layout);
		Activity groups = driver.next(home, 2000);
		ListView list = groups.findViewById(R.id.group_message_list__listview);
		assertTrue(Peer.row(list, 0).matches("小红、阿明\\|.*\\|我在国贸了\\|1\\|"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity chat = driver.next(groups, 2000);
		assertTrue(Peer.until(driver, 3000, () -> chat.findViewById(R.id.chat_view_station_info_layout).getVisibility() == View.VISIBLE));
		assertEquals("国贸", Peer.text(chat, R.id.chat_view_current_station_textview));
		assertEquals("西站", Peer.text(chat, R.id.chat_view_next_station_textview));
		assertEquals("小红|我在国贸了|", Peer.row(SendTest.rows(chat), 1));
		((EditText) chat.findViewById(R.id.person_chat_send_content_edittext)).setText("收到，马上到");
		driver.click(chat, R.id.person_chat_send_button);
		driver.pump(1500);
		assertTrue(ann.get("/chart/recivemsg/").contains("\"temp_discussion\":[{\"unread\":1,\"route_id\":\"" + route));
		driver.click(chat, R.id.person_chat_set_button);
		Activity members = driver.next(chat, 2000);
		driver.pump(1000);
		assertEquals("讨论组成员(2)", Peer.text(members, R.id.fans_title_textview));
		ListView rows = ((PullToRefreshListView) members.findViewById(R.id.fans_listview)).getRefreshableView();
		assertEquals("阿明|0.0|", Peer.row(rows, 1));
		assertTrue(Peer.row(rows, 2).startsWith("小红|"));
	}
}
