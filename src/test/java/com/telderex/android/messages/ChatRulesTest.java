package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.AppDriver;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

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

	/** An open conversation takes no push layer for itself (it reloads instead), but shows one for another sender. */
	@Test
	public void openChatDropsItsOwnPushes() throws Exception {
		Peer me = new Peer("17790000001", "阿明"), ann = new Peer("17790000002", "小红"), bob = new Peer("17790000003", "老李");
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.say(me, "在吗");
		ListView list = home.findViewById(R.id.system_message_list__listview);
		assertTrue(Peer.until(driver, 20000, () -> list.getAdapter().getCount() == 2));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity chat = AppDriverParts.forward(driver, home);
		Peer.foreground(chat);
		ann.say(me, "我到了");
		bob.say(me, "你好");
		assertTrue(Peer.until(driver, 20000, () -> PushTest.layer() != null));
		assertEquals("老李", ((TextView) PushTest.layer().findViewById(R.id.push_title)).getText().toString());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(d.findViewById(R.id.push_content) == null || !"我到了".equals(((TextView) d.findViewById(R.id.push_content)).getText().toString()));
	}

	/** The group list leaves out groups past their expiry, and a tap opens the group of the row tapped. */
	@Test
	public void expiredGroupHiddenTapOpensRowsGroup() throws Exception {
		Peer me = new Peer("17790000004", "阿明"), ann = new Peer("17790000005", "小红");
		long now = System.currentTimeMillis() / 1000;
		String live = Peer.route("creater_uid", me.uid, "passengers", List.of(Map.of("uid", ann.uid)), "expire", now + 3600);
		String past = Peer.route("creater_uid", me.uid, "passengers", List.of(Map.of("uid", ann.uid)), "expire", now - 60);
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.sayToGroup(live, "明天见");
		Thread.sleep(1100);
		ann.sayToGroup(past, "昨天谢谢");
		assertTrue(Peer.until(driver, 20000, () -> Peer.text(home, R.id.session_title_group_text_textview).equals("临时讨论组(2)")));
		driver.click(home, R.id.session_title_group_layout);
		Activity groups = driver.next(home, 2000);
		ListView rows = groups.findViewById(R.id.group_message_list__listview);
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals("ROUTE" + live, driver.next(groups, 2000).getIntent().getStringExtra("sessionId"));
	}
}
