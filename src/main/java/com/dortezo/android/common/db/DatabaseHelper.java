package com.dortezo.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：搜索历史、统计日志
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dortezo.db";
	private static final int VERSION = 1;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized DatabaseHelper instance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS history_search_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _latitude TEXT, _longitude TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS log_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, _eventId TEXT, _desc TEXT, _time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_session_db (_session_id TEXT PRIMARY KEY, _message_type INTEGER, _speaker_name TEXT, _speaker_header TEXT, _last_content TEXT, _last_time INTEGER, _unread INTEGER, _expire TEXT DEFAULT '')");
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_detail_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, _session_id TEXT, _speaker_id INTEGER, _speaker_name TEXT, _speaker_header TEXT, _content TEXT, _time INTEGER, _type TEXT, _send_status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
