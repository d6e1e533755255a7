/*
 * Lists stored group chat sessions and opens the chat screen for the one tapped. initListView
 * reloads sessions from MessageDBHelper into messages, builds display rows through getData and
 * sets a new adapter. Item clicks look up messages by position, so getData removes expired
 * sessions from messages as well as leaving out their rows, which keeps positions aligned. A
 * Handler bound to the service between onStart and onStop rebuilds the list on NOTICE_HANDLER, and
 * coming back from the chat screen rebuilds it as well.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.calrilia.android.R;

import com.telderex.android.adapter.SessionListViewAdapter;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalService;
import com.telderex.android.view.MyListView;
import com.dortezo.android.common.api.model.PersonChat;
import com.dortezo.android.common.db.MessageDBHelper;
import com.dortezo.android.common.normal.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GroupMessageActivity extends NormalActivity {

	private MyListView listView;
	private Handler myHandler;
	/**
	 * Shared between getData and the click listener; its positions must match the adapter's rows.
	 */
	ArrayList<PersonChat> messages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message);
		listView = (MyListView) findViewById(R.id.group_message_list__listview);
		initListView();
		// Created in onCreate, so handleMessage runs on the main thread and can rebuild the list
		// directly.
		myHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == GlobalVariables.NOTICE_HANDLER) {
					initListView();
				}
			}
		};
	}

	public void initListView() {

		// getData calls getMessage again and filters that list, so the click listener sees the
		// filtered messages.
		getMessage();
		listView.setAdapter(new SessionListViewAdapter(GroupMessageActivity.this, getData()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((Button) view.findViewById(R.id.session_chat_unread_button))
						.setVisibility(View.GONE);
				Intent intent = new Intent(GroupMessageActivity.this,
						PersonChatActivity.class);
				Bundle bd = new Bundle();

				bd.putString("sessionId", messages.get(position).getSessionId());
				bd.putString("speakerHeader", messages.get(position)
						.getSpeakerHeader());
				bd.putString("expire",messages.get(position).getExpire());
				bd.putInt("route", 1);
				// A speaker name that contains "月" and ends with "线" is passed unchanged.
				// Otherwise the stored user_name is appended after "、", unless the speaker name
				// already contains it. getData applies the same naming rule.
				if (messages.get(position).getSpeakerName().indexOf("月") != -1 && messages.get(position).getSpeakerName().endsWith("线")) {
					bd.putString("user_name", messages.get(position).getSpeakerName());
				} else if (messages.get(position).getSpeakerName()
						.indexOf(ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name")) == -1) {
					bd.putString("user_name", messages.get(position).getSpeakerName()
									+ "、" + ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name"));
				} else {
					bd.putString("user_name", messages.get(position).getSpeakerName());
				}

				String sessionId = messages.get(position).getSessionId();
				// Passes the session id without its first five characters as creater_uid; the id
				// needs at least five characters.
				String speakerId = sessionId.substring(5, sessionId.length());
				int indexRoute = sessionId.indexOf("ROUTE");

				bd.putString("creater_uid", speakerId);
				intent.putExtras(bd);
				// onActivityResult rebuilds the list whatever request or result code comes back.
				GroupMessageActivity.this.startActivityForResult(intent, 12345);
			}
		});
	}

	public void getMessage() {

		MessageDBHelper msgDB = new MessageDBHelper(this);
		messages = msgDB.getMessageList(2);
		// Closes the database as soon as the list has been read.
		msgDB.closeDB();
	}

	public ArrayList<HashMap<String, Object>> getData() {

		getMessage();
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		if (messages != null && messages.size() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				// 过滤掉过期的会话
				try {
					// The expiry is in seconds and is multiplied by 1000 for milliseconds, so
					// "100" becomes 100000 ms.
					long expire = Long.parseLong(messages.get(i).getExpire())
							* 1000;
					long now = System.currentTimeMillis();
					if (System.currentTimeMillis() < Long.parseLong(messages.get(i).getExpire()) * 1000) {

					} else {
						// 点击按行号取 messages，所以过期的也从 messages 中去掉
						messages.remove(i--);
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("header", "");
				if (messages.get(i).getSpeakerName().indexOf("月") != -1 && messages.get(i).getSpeakerName().endsWith("线")) {
					hm.put("name", messages.get(i).getSpeakerName());
				} else if (ConfigManager.getInstance(GroupMessageActivity.this).getProperty(
						"user_name") == null || "".equals(ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name"))) {
					hm.put("name", messages.get(i).getSpeakerName());
				} else if (messages.get(i).getSpeakerName()
						.indexOf(ConfigManager.getInstance(GroupMessageActivity.this).getProperty(
										"user_name")) == -1) {
					hm.put("name", messages.get(i).getSpeakerName()
									+ "、" + ConfigManager.getInstance(GroupMessageActivity.this).getProperty("user_name"));
				} else {
					hm.put("name", messages.get(i).getSpeakerName());
				}

				long now = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm",
						Locale.CHINA);
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日",
						Locale.CHINA);
				// The last message time is also in seconds, and is converted to milliseconds for
				// Date.
				Date old = new Date(Long.parseLong(messages.get(i).getLastTime()
						.toString()) * 1000);
				String olds = sdf.format(old);
				// A message from today shows only the time (HH:mm); an older one shows the month
				// and day.
				if (sdf.format(new Date(now)).equals(olds)) {
					hm.put("time", sdf1.format(old));
				} else {
					hm.put("time", sdf2.format(old));
				}
				hm.put("content", messages.get(i).getLastContent());
				hm.put("unread", messages.get(i).getUnread());
				// Every row is tagged "group" for SessionListViewAdapter.
				hm.put("type", "group");
				data.add(hm);
			}
		}
		return data;
	}

	public void onViewClick(View v) {

		switch (v.getId()) {
		case R.id.forgot_back_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NormalService service = GlobalVariables.getInstance().getService(this);
		// The handler is bound only when the service is available and is unbound again in onStop,
		// so list refreshes arrive only while the screen is visible.
		if (service != null)
			service.bindHandler(myHandler);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null)
			service.unBindHandler(myHandler);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initListView();
	};

}
