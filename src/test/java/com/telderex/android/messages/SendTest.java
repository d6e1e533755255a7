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
import android.widget.EditText;
import android.widget.ListView;

import cn.calrilia.android.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telderex.android.AppDriver;
import com.dortezo.android.common.api.model.PersonChatDetail;
import com.dortezo.android.common.db.MessageDBHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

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

	/** Job 2: a reply typed in the conversation reaches the other user. */
	@Test
	public void replyReachesPeer() throws Exception {
		Peer me = new Peer("17720000001", "阿明"), ann = new Peer("17720000002", "小红");
		Activity chat = openChat(me, ann);
		send(chat, "七点半，东门见");
		assertTrue(ann.get("/chart/recivemsg/").contains("\"speaker\":\"" + me.uid + "\",\"content\":\"七点半，东门见\""));
		assertEquals("阿明|七点半，东门见|", Peer.row(rows(chat), 2));
	}

	/** Without network the send fails and offers resend; resent later it arrives once and is stored once, as sent. */
	@Test
	public void failedSendResends() throws Exception {
		Peer me = new Peer("17720000003", "阿明"), ann = new Peer("17720000004", "小红");
		Activity chat = openChat(me, ann);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo on = ((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		net.setActiveNetworkInfo(null);
		send(chat, "七点半，东门见");
		assertEquals("发送失败，请检查您的网络状态", ShadowToast.getTextOfLatestToast());
		View resend = Peer.child(driver, rows(chat), 2).findViewById(R.id.chat_right_resend_button);
		assertEquals(View.VISIBLE, resend.getVisibility());
		net.setActiveNetworkInfo(on);
		resend.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		driver.pump(1000);
		assertEquals(View.GONE, resend.getVisibility());
		assertTrue(ann.get("/chart/recivemsg/").contains("七点半，东门见"));
		List<PersonChatDetail> stored = new MessageDBHelper(chat).getAllMessageBySessionId("PERSION_" + ann.uid, 0, 20);
		assertEquals(2, stored.size());
		assertEquals("1", stored.get(0).getSendStatus());
	}

	/** Signs me in, lets ann's message arrive and opens it from the message tab. */
	private Activity openChat(Peer me, Peer ann) throws Exception {
		Activity home = me.signIn(driver);
		driver.click(home, R.id.index_message);
		ann.say(me, "明早几点出发？");
		ListView list = home.findViewById(R.id.system_message_list__listview);
		assertTrue(Peer.until(driver, 20000, () -> list.getAdapter().getCount() == 2));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return driver.next(home, 2000);
	}

	private void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.person_chat_send_content_edittext)).setText(text);
		driver.click(chat, R.id.person_chat_send_button);
		driver.pump(1500);
	}

	static ListView rows(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.person_chat_listview)).getRefreshableView();
	}
}
