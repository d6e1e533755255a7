package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.dortezo.android.common.db.MessageDBHelper;
import com.telderex.android.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {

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

	/** Job 3: with the conversation open, a new message is stored by the service's next poll (within pull_chat_slow, 30 s) and shown. */
	@Test
	public void openChatShowsNewMessage() throws Exception {
		Peer me = new Peer("17730000001", "阿明"), ann = new Peer("17730000002", "小红");
		Activity chat = open(me, ann, 1);
		ann.say(me, "我到东门了");
		ListView rows = SendTest.rows(chat);
		assertTrue(Peer.until(driver, 40000, () -> rows.getAdapter().getCount() == 4));
		assertEquals("小红|我到东门了|", Peer.row(rows, 2));
		assertEquals(0, new MessageDBHelper(chat).getUnReadCountBySessionId("PERSION_" + ann.uid));
	}

	/** Job 4: opening a conversation shows its last 20 messages and clears its unread count; pulling down pages back. */
	@Test
	public void openingReadsAndPagesBack() throws Exception {
		Peer me = new Peer("17730000003", "阿明"), ann = new Peer("17730000004", "小红");
		Activity chat = open(me, ann, 25);
		ListView rows = SendTest.rows(chat);
		assertEquals(22, rows.getAdapter().getCount());
		assertEquals("小红|第25条|", Peer.row(rows, 20));
		assertEquals(0, new MessageDBHelper(chat).getUnReadCountBySessionId("PERSION_" + ann.uid));
		Peer.pull(driver, chat.findViewById(R.id.person_chat_listview), true);
		assertEquals(27, rows.getAdapter().getCount());
		assertEquals("小红|第1条|", Peer.row(rows, 1));
		assertEquals("小红|第25条|", Peer.row(rows, 25));
	}

	/** Signs me in, lets n messages of ann arrive and opens the conversation from the message tab. */
	private Activity open(Peer me, Peer ann, int n) throws Exception {
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		for (int i = 1; i <= n; i++)
			ann.say(me, "第" + i + "条");
		ListView list = home.findViewById(R.id.system_message_list__listview);
		assertTrue(Peer.until(driver, 20000, () -> list.getAdapter().getCount() == 2));
		assertTrue(Peer.row(list, 1).endsWith("第" + n + "条|" + n + "|"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity chat = driver.next(home, 2000);
		driver.pump(500);
		return chat;
	}
}
