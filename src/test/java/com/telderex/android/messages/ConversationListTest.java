package com.telderex.android.messages;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.telderex.android.AppDriver;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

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

	/** Job 1: chats, a group message and a notice arrive; the message tab lists them with their counts and the home badge sums them. */
	@Test
	public void listShowsChatsGroupNoticeAndBadge() throws Exception {
		Peer me = new Peer("17710000001", "阿明"), ann = new Peer("17710000002", "小红");
		String route = Peer.route("creater_uid", me.uid, "passengers", List.of(Map.of("uid", ann.uid)));
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.say(me, "明早几点出发？");
		ann.say(me, "我在东门等你");
		ann.sayToGroup(route, "大家好");
		Peer.notice(me.uid, "type", "4", "from_uid", ann.uid, "title", "系统通知", "content", "欢迎");
		assertTrue(Peer.until(driver, 20000, () -> Peer.text(home, R.id.index_unread_button).equals("4")));
		ListView list = home.findViewById(R.id.system_message_list__listview);
		assertTrue(Peer.row(list, 0).matches("系统通知\\|.*\\|1\\|临时讨论组\\(1\\)\\|.*\\|小红、阿明\\|1\\|"));
		assertTrue(Peer.row(list, 1).matches("小红\\|.*\\|我在东门等你\\|2\\|"));
	}

	/** The badge follows each count: a notice, then a chat that the next poll brings (within 30 s). */
	@Test
	public void badgeAddsChatToNotice() throws Exception {
		Peer me = new Peer("17710000003", "阿明"), ann = new Peer("17710000004", "小红");
		Activity home = me.signIn(driver);
		Peer.notice(me.uid, "type", "4", "from_uid", ann.uid, "title", "系统通知", "content", "欢迎");
		assertTrue(Peer.until(driver, 20000, () -> Peer.text(home, R.id.index_unread_button).equals("1")));
		ann.say(me, "明早几点出发？");
		assertTrue(Peer.until(driver, 40000, () -> Peer.text(home, R.id.index_unread_button).equals("2")));
	}
}
