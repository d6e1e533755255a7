/*
 * Robolectric tests that drive the app's message screens as one signed-in user while a second
 * user, through Peer, sends chats, group messages and notices to the backend. Each test pumps the
 * app until the home badge, session rows or chat rows reflect what was sent, then checks them and,
 * in places, the local message database. Every test works through the driver field inherited from
 * MessagesBase, and every test uses its own phone numbers, so no two tests share a user.
 */
package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.model.PersonChatDetail;
import com.dortezo.android.common.db.MessageDBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** Conversations: the list and badge, sending, receiving, reading, group chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends MessagesBase {

	/** Chats, a group message and a notice arrive; the message tab lists them with their counts and the home badge sums them. */
	@Test
	public void listShowsChatsGroupNoticeAndBadge() throws Exception {
		Peer me = new Peer("17710000001", "阿明"), ann = new Peer("17710000002", "小红");
		String route = Peer.route("creater_uid", me.uid, "passenger_uids", List.of(ann.uid));
		Activity home = me.signIn(driver);
		// The message tab is opened before anything arrives, so it is already showing when the
		// polls bring the new counts.
		driver.click(home, R.id.index_message);
		ann.say(me, "明早几点出发？");
		ann.say(me, "我在东门等你");
		ann.sayToGroup(route, "大家好");
		Peer.notice(me.uid, "type", "4", "from_uid", ann.uid, "title", "系统通知", "content", "欢迎");
		// The badge sums every count: two chats, one group message and one notice give 2 + 1 + 1 =
		// 4.
		assertTrue(driver.pumpUntil(() -> Peer.text(home, R.id.index_unread_button).equals("4")));
		ListView list = home.findViewById(R.id.system_message_list__listview);
		// Each row reads as its texts joined by "|", and each ".*" accepts any value in its place.
		// Row 0 holds the notice with count 1 and the group entry "临时讨论组(1)" with count 1, listing
		// members "小红、阿明". Row 1 holds 小红's chat with her latest message and count 2.
		assertTrue(Peer.row(list, 0).matches("系统通知\\|.*\\|1\\|临时讨论组\\(1\\)\\|.*\\|小红、阿明\\|1\\|"));
		assertTrue(Peer.row(list, 1).matches("小红\\|.*\\|我在东门等你\\|2\\|"));
	}

	/** The badge follows each count: a notice, then a chat that the next poll brings (within 30 s). */
	@Test
	public void badgeAddsChatToNotice() throws Exception {
		Peer me = new Peer("17710000003", "阿明"), ann = new Peer("17710000004", "小红");
		Activity home = me.signIn(driver);
		Peer.notice(me.uid, "type", "4", "from_uid", ann.uid, "title", "系统通知", "content", "欢迎");
		assertTrue(driver.pumpUntil(() -> Peer.text(home, R.id.index_unread_button).equals("1")));
		ann.say(me, "明早几点出发？");
		// The notice alone gives 1; the chat brought by a later poll raises it to 2.
		assertTrue(driver.pumpUntil(() -> Peer.text(home, R.id.index_unread_button).equals("2")));
	}

	/** A reply typed in the conversation reaches the other user. */
	@Test
	public void replyReachesPeer() throws Exception {
		Peer me = new Peer("17720000001", "阿明"), ann = new Peer("17720000002", "小红");
		Activity chat = ann.chatWith(driver, me, 1, false);
		Peer.send(driver, chat, "七点半，东门见");
		assertTrue(ann.get("/chart/recivemsg/").contains("\"speaker\":\"" + me.uid + "\",\"content\":\"七点半，东门见\""));
		// Row 0 is not a message, row 1 holds the one message 小红 sent first, so the reply lands in
		// row 2.
		assertEquals("阿明|七点半，东门见|", Peer.row(Peer.rows(chat), 2));
	}

	/** Without network the send fails and offers resend; resent later it arrives once and is stored once, as sent. */
	@Test
	public void failedSendResends() throws Exception {
		Peer me = new Peer("17720000003", "阿明"), ann = new Peer("17720000004", "小红");
		Activity chat = ann.chatWith(driver, me, 1, false);
		ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// With no active network info, the app treats the device as offline.
		net.setActiveNetworkInfo(null);
		Peer.send(driver, chat, "七点半，东门见");
		assertEquals("发送失败，请检查您的网络状态", ShadowToast.getTextOfLatestToast());
		View resend = Peer.child(driver, Peer.rows(chat), 2).findViewById(R.id.chat_right_resend_button);
		assertEquals(View.VISIBLE, resend.getVisibility());
		net.setActiveNetworkInfo(on);
		resend.performClick();
		// In this dialog the negative button is the one that resends, as the asserts after it
		// show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		driver.awaitAnswers();
		assertEquals(View.GONE, resend.getVisibility());
		assertTrue(ann.get("/chart/recivemsg/").contains("七点半，东门见"));
		List<PersonChatDetail> stored = new MessageDBHelper(chat).getAllMessageBySessionId("PERSION_" + ann.uid, 0, 20);
		// Two messages means 小红's message plus a single copy of the reply, so the failed try and
		// the resend did not store it twice.
		assertEquals(2, stored.size());
		assertEquals("1", stored.get(0).getSendStatus());
	}

	/** With the conversation open, a new message is stored by the service's next poll (within pull_chat_slow, 30 s) and shown. */
	@Test
	public void openChatShowsNewMessage() throws Exception {
		Peer me = new Peer("17730000001", "阿明"), ann = new Peer("17730000002", "小红");
		Activity chat = ann.chatWith(driver, me, 1, false);
		ann.say(me, "我到东门了");
		ListView rows = Peer.rows(chat);
		// The chat list holds one non-message row, 小红's first message and one more row, 3 in all;
		// the new message makes 4.
		assertTrue(driver.pumpUntil(() -> rows.getAdapter().getCount() == 4));
		assertEquals("小红|我到东门了|", Peer.row(rows, 2));
		// The message arrives while its conversation is open, so it is stored as read.
		assertEquals(0, new MessageDBHelper(chat).getUnReadCountBySessionId("PERSION_" + ann.uid));
	}

	/** Opening a conversation shows its last 20 messages and clears its unread count; pulling down pages back. */
	@Test
	public void openingReadsAndPagesBack() throws Exception {
		Peer me = new Peer("17730000003", "阿明"), ann = new Peer("17730000004", "小红");
		Activity chat = ann.chatWith(driver, me, 25, false);
		ListView rows = Peer.rows(chat);
		// Twenty of the 25 messages plus the two non-message rows: 20 + 2 = 22. Rows 1 to 20 hold
		// messages 6 to 25, so row 20 is 第25条.
		assertEquals(22, rows.getAdapter().getCount());
		assertEquals("小红|第25条|", Peer.row(rows, 20));
		assertEquals(0, new MessageDBHelper(chat).getUnReadCountBySessionId("PERSION_" + ann.uid));
		Peer.pull(driver, chat.findViewById(R.id.person_chat_listview), true);
		// Pulling down loads the 5 older messages: 25 + 2 = 27, with 第1条 now in row 1 and 第25条 in
		// row 25.
		assertEquals(27, rows.getAdapter().getCount());
		assertEquals("小红|第1条|", Peer.row(rows, 1));
		assertEquals("小红|第25条|", Peer.row(rows, 25));
	}

	/** The group of a running route: receive, open from the group list, station panel, send, members. */
	@Test
	public void groupChatOfRunningRoute() throws Exception {
		Peer me = new Peer("17750000001", "阿明"), ann = new Peer("17750000002", "小红");
		// Route times are in seconds. The route started 10 minutes ago, ends in 10 and expires in
		// an hour, so it is running.
		long now = System.currentTimeMillis() / 1000;
		String route = Peer.route("creater_uid", me.uid, "driver_uid", me.uid, "passenger_uids", List.of(ann.uid), "start_name", "望京",
				"ways", List.of(Map.of("name", "国贸")), "end_name", "西站", "start_time", now - 600, "end_time", now + 600, "expire", now + 3600);
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.sayToGroup(route, "我在国贸了");
		assertTrue(driver.pumpUntil(() -> Peer.text(home, R.id.session_title_group_text_textview).equals("临时讨论组(1)")));
		driver.click(home, R.id.session_title_group_layout);
		Activity groups = driver.next(home);
		ListView list = groups.findViewById(R.id.group_message_list__listview);
		assertTrue(Peer.row(list, 0).matches("小红、阿明\\|.*\\|我在国贸了\\|1\\|"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity chat = driver.next(groups);
		assertTrue(driver.pumpUntil(() -> chat.findViewById(R.id.chat_view_station_info_layout).getVisibility() == View.VISIBLE));
		// The current station is the waypoint 国贸 and the next is the end, 西站.
		assertEquals("国贸", Peer.text(chat, R.id.chat_view_current_station_textview));
		assertEquals("西站", Peer.text(chat, R.id.chat_view_next_station_textview));
		assertEquals("小红|我在国贸了|", Peer.row(Peer.rows(chat), 1));
		Peer.send(driver, chat, "收到，马上到");
		// Seen from 小红's side, the reply shows up as one unread message in this route's discussion
		// group.
		assertTrue(ann.get("/chart/recivemsg/").contains("\"temp_discussion\":[{\"unread\":1,\"route_id\":\"" + route));
		driver.click(chat, R.id.person_chat_set_button);
		Activity members = driver.next(chat);
		driver.awaitAnswers();
		assertEquals("讨论组成员(2)", Peer.text(members, R.id.fans_title_textview));
		ListView rows = ((PullToRefreshListView) members.findViewById(R.id.fans_listview)).getRefreshableView();
		// Row 0 of the member list is not a member, so the two members are in rows 1 and 2.
		assertEquals("阿明|0.0|", Peer.row(rows, 1));
		assertTrue(Peer.row(rows, 2).startsWith("小红|"));
	}

	/** The group list leaves out groups past their expiry, and a tap opens the group of the row tapped. */
	@Test
	public void expiredGroupHiddenTapOpensRowsGroup() throws Exception {
		Peer me = new Peer("17750000004", "阿明"), ann = new Peer("17750000005", "小红");
		long now = System.currentTimeMillis() / 1000;
		String live = Peer.route("creater_uid", me.uid, "passenger_uids", List.of(ann.uid), "expire", now + 3600);
		String past = Peer.route("creater_uid", me.uid, "passenger_uids", List.of(ann.uid), "expire", now - 60);
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.sayToGroup(live, "明天见");
		Thread.sleep(1100);
		ann.sayToGroup(past, "昨天谢谢");
		// The group counter still counts both groups, the expired one included; only the group
		// list leaves it out.
		assertTrue(driver.pumpUntil(() -> Peer.text(home, R.id.session_title_group_text_textview).equals("临时讨论组(2)")));
		driver.click(home, R.id.session_title_group_layout);
		Activity groups = driver.next(home);
		ListView rows = groups.findViewById(R.id.group_message_list__listview);
		assertEquals(1, rows.getAdapter().getCount());
		// The one remaining row belongs to the live route, although the expired group's message
		// came later. The session id "ROUTE" + live shows the tap opened the tapped row's group.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals("ROUTE" + live, driver.next(groups).getIntent().getStringExtra("sessionId"));
	}
}
