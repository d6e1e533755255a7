package com.telderex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.InitActivity;
import com.telderex.android.activity.LoadingActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.normal.GlobalVariables;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/** Push: the long poll, the layer in front, the notification behind, and what an open screen does with a push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends MessagesBase {

	/** App in front: a chat push plays the sound and shows the layer; tapping it opens the chat. */
	@Test
	public void foregroundPushShowsLayerThatOpensChat() throws Exception {
		Peer me = new Peer("17780000001", "阿明"), ann = new Peer("17780000002", "小红");
		Activity home = me.signIn(driver);
		List<DataSource> played = Peer.foreground(home);
		ann.say(me, "我到东门了");
		assertTrue(driver.pumpUntil(() -> layer() != null));
		Dialog layer = layer();
		assertEquals("小红", ((TextView) layer.findViewById(R.id.push_title)).getText().toString());
		assertEquals("我到东门了", ((TextView) layer.findViewById(R.id.push_content)).getText().toString());
		assertEquals(List.of(DataSource.toDataSource("android.resource://cn.calrilia.android/" + R.raw.sm)), played);
		layer.findViewById(R.id.push_layer_layout).performClick();
		Activity chat = driver.next(home);
		assertEquals(PersonChatActivity.class, chat.getClass());
		assertEquals(ann.uid, chat.getIntent().getStringExtra("creater_uid"));
		assertEquals("小红", Peer.text(chat, R.id.person_chat_name_textview));
	}

	/** The push layer on screen, if any. */
	static Dialog layer() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.push_layer_layout) != null)
				return d;
		return null;
	}

	/** App in the background: the push posts a notification; opening it brings the app back to the chat. */
	@Test
	public void backgroundPushNotifiesAndOpensChat() throws Exception {
		Peer me = new Peer("17780000003", "阿明"), ann = new Peer("17780000004", "小红");
		Activity home = me.signIn(driver);
		Peer.leave(driver, home);
		ann.say(me, "我到东门了");
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(driver.pumpUntil(() -> shadowOf(nm).size() == 1));
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("小红", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("我到东门了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		shadowOf(init.get()).setIsTaskRoot(false);
		assertTrue(init.create().get().isFinishing());
		init.destroy();
		Peer.back(driver, home);
		Activity chat = driver.next(home);
		assertEquals(ann.uid, chat.getIntent().getStringExtra("creater_uid"));
		assertEquals(0, shadowOf(nm).size());
	}

	/** The app no longer runs: opening the notification starts it from its first screen, which leads on to the chat. */
	@Test
	public void notificationStartsStoppedApp() throws Exception {
		Peer me = new Peer("17780000008", "阿明"), ann = new Peer("17780000009", "小红");
		Activity home = me.signIn(driver);
		Peer.leave(driver, home);
		ann.say(me, "我到东门了");
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(driver.pumpUntil(() -> shadowOf(nm).size() == 1));
		Peer.close(driver);
		GlobalVariables.pushData = null;
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class, shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent()).create();
		Activity loading = driver.next(init.get());
		init.destroy();
		assertEquals(LoadingActivity.class, loading.getClass());
		Activity index = driver.next(loading);
		assertEquals(IndexActivity.class, index.getClass());
		assertEquals(ann.uid, driver.next(index).getIntent().getStringExtra("creater_uid"));
	}

	/** An open conversation takes no push layer for itself (it reloads instead), but shows one for another sender. */
	@Test
	public void openChatDropsItsOwnPushes() throws Exception {
		Peer me = new Peer("17780000005", "阿明"), ann = new Peer("17780000006", "小红"), bob = new Peer("17780000007", "老李");
		Peer.foreground(ann.chatWith(driver, me, 1, true));
		ann.say(me, "我到了");
		bob.say(me, "你好");
		assertTrue(driver.pumpUntil(() -> layer() != null));
		assertEquals("老李", ((TextView) layer().findViewById(R.id.push_title)).getText().toString());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(d.findViewById(R.id.push_content) == null || !"我到了".equals(((TextView) d.findViewById(R.id.push_content)).getText().toString()));
	}
}
