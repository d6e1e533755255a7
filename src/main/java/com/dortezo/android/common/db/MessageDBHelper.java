package com.dortezo.android.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortezo.android.common.api.model.PersonChat;
import com.dortezo.android.common.api.model.PersonChatDetail;
import com.dortezo.android.common.api.model.User;

import java.util.ArrayList;

/**
 * 本地聊天记录：会话 chat_session_db(sessionId 为 "PERSION_"+uid 或 "ROUTE"+route_id，messageType 1 私聊 2 群聊)
 * 与消息 chat_detail_db，时间单位为秒。共用 DatabaseHelper.instance 打开的数据库。
 */
public class MessageDBHelper {

	private SQLiteDatabase db;

	public MessageDBHelper(Context context) {
		db = DatabaseHelper.instance(context).getWritableDatabase();
	}

	public void addMessageList(ArrayList<PersonChat> chats) {
		for (PersonChat chat : chats) {
			addMessage(chat);
		}
	}

	/**
	 * 保存会话的新消息：会话不存在时新建，最后一条消息和时间取 details 的最后一条，未读数加上 chat 的 unread
	 */
	public void addMessage(PersonChat chat) {
		ArrayList<User> users = chat.getUsers() == null ? new ArrayList<User>() : chat.getUsers();
		// 私聊的名字、头像取 users 中 uid 为 speakerId 的人；群聊取标题，否则为成员昵称以“、”连接
		String name = chat.getSpeakerName() != null ? chat.getSpeakerName() : chat.getTitle();
		String newName = name;
		String header = chat.getSpeakerHeader();
		String nicks = null;
		for (User u : users) {
			if (chat.getMessageType() == 1 && String.valueOf(chat.getSpeakerId()).equals(u.getUid())) {
				if (name == null) name = u.getNickName();
				if (header == null) header = u.getHeaderPath();
			}
			nicks = nicks == null ? u.getNickName() : nicks + "、" + u.getNickName();
		}
		String content = null;
		long time = chat.getLastTime() == null ? System.currentTimeMillis() / 1000 : Long.parseLong(chat.getLastTime());
		db.beginTransaction();
		try {
			if (chat.getDetails() != null) {
				for (PersonChatDetail d : chat.getDetails()) {
					String dName = d.getSpeakerName();
					String dHeader = d.getSpeakerHeader();
					for (User u : users) {
						if (String.valueOf(d.getSpeakerId()).equals(u.getUid())) {
							if (dName == null) dName = u.getNickName();
							if (dHeader == null) dHeader = u.getHeaderPath();
						}
					}
					// 重发、发送失败时先 deleteChatDetail 再存回同一条消息：沿用它的 id，位置与界面上的行都不变
					db.execSQL("INSERT INTO chat_detail_db (_id, _session_id, _speaker_id, _speaker_name, _speaker_header, _content, _time, _type, _send_status) VALUES (NULLIF(?, 0),?,?,?,?,?,?,?,?)",
							new Object[] { d.getId(), chat.getSessionId(), d.getSpeakerId(), dName == null ? "" : dName, dHeader == null ? "" : dHeader,
									d.getContent(), d.getTime(), d.getType(), d.getSendStatus() == null ? "1" : d.getSendStatus() });
					content = d.getContent();
					time = d.getTime();
				}
			}
			db.execSQL("INSERT OR IGNORE INTO chat_session_db (_session_id, _message_type, _speaker_name, _speaker_header, _last_content, _unread) VALUES (?,?,?,?,'',0)",
					new Object[] { chat.getSessionId(), chat.getMessageType(), name != null ? name : nicks != null ? nicks : "", header == null ? "" : header });
			db.execSQL("UPDATE chat_session_db SET _speaker_name = COALESCE(?, _speaker_name), _last_content = COALESCE(?, _last_content), _last_time = ?, _unread = _unread + ?, _expire = COALESCE(NULLIF(?, ''), _expire) WHERE _session_id = ?",
					new Object[] { newName, content, time, chat.getUnread(), chat.getExpire(), chat.getSessionId() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 某类会话，最近的在前
	 */
	public ArrayList<PersonChat> getMessageList(int type) {
		Cursor c = db.rawQuery("SELECT * FROM chat_session_db WHERE _message_type = ? ORDER BY _last_time DESC", new String[] { "" + type });
		ArrayList<PersonChat> chats = new ArrayList<PersonChat>();
		while (c.moveToNext()) {
			PersonChat chat = new PersonChat();
			chat.setSessionId(c.getString(c.getColumnIndex("_session_id")));
			chat.setMessageType(type);
			chat.setSpeakerName(c.getString(c.getColumnIndex("_speaker_name")));
			chat.setSpeakerHeader(c.getString(c.getColumnIndex("_speaker_header")));
			chat.setLastContent(c.getString(c.getColumnIndex("_last_content")));
			chat.setLastTime(c.getString(c.getColumnIndex("_last_time")));
			chat.setUnread(c.getInt(c.getColumnIndex("_unread")));
			chat.setExpire(c.getString(c.getColumnIndex("_expire")));
			chats.add(chat);
		}
		c.close();
		return chats;
	}

	public ArrayList<PersonChatDetail> getAllMessageBySessionId(String sessionId, int beginIndex, int offset) {
		return getAllMessageBySessionId(sessionId, beginIndex, offset, Integer.MAX_VALUE);
	}

	/**
	 * 会话中 id 不大于 lastId 的消息，最新的在前，从第 beginIndex 条起取 offset 条
	 */
	public ArrayList<PersonChatDetail> getAllMessageBySessionId(String sessionId, int beginIndex, int offset, int lastId) {
		Cursor c = db.rawQuery("SELECT * FROM chat_detail_db WHERE _session_id = ? AND _id <= ? ORDER BY _id DESC LIMIT ? OFFSET ?",
				new String[] { sessionId, "" + lastId, "" + offset, "" + beginIndex });
		ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
		while (c.moveToNext()) {
			PersonChatDetail d = new PersonChatDetail();
			d.setId(c.getInt(c.getColumnIndex("_id")));
			d.setSpeakerId(c.getInt(c.getColumnIndex("_speaker_id")));
			d.setSpeakerName(c.getString(c.getColumnIndex("_speaker_name")));
			d.setSpeakerHeader(c.getString(c.getColumnIndex("_speaker_header")));
			d.setContent(c.getString(c.getColumnIndex("_content")));
			d.setTime(c.getLong(c.getColumnIndex("_time")));
			d.setType(c.getString(c.getColumnIndex("_type")));
			d.setSendStatus(c.getString(c.getColumnIndex("_send_status")));
			details.add(d);
		}
		c.close();
		return details;
	}

	public int getLastChatDetailId() {
		return queryInt("SELECT MAX(_id) FROM chat_detail_db", null);
	}

	public void deleteChatDetail(int id) {
		db.execSQL("DELETE FROM chat_detail_db WHERE _id = ?", new Object[] { id });
	}

	public void updateUnReadCount(String sessionId, int count) {
		db.execSQL("UPDATE chat_session_db SET _unread = ? WHERE _session_id = ?", new Object[] { count, sessionId });
	}

	public int getUnReadCountBySessionId(String sessionId) {
		return queryInt("SELECT _unread FROM chat_session_db WHERE _session_id = ?", new String[] { sessionId });
	}

	public int getAllUnReaderCount() {
		return queryInt("SELECT SUM(_unread) FROM chat_session_db", null);
	}

	public int getAllUnReaderCount(int type) {
		return queryInt("SELECT SUM(_unread) FROM chat_session_db WHERE _message_type = ?", new String[] { "" + type });
	}

	private int queryInt(String sql, String[] args) {
		Cursor c = db.rawQuery(sql, args);
		int result = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return result;
	}

	public void closeDB() {
	}
}
