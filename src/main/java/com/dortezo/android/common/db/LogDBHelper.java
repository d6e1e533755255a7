/*
 * Records event log entries, each with an event id, a description and an insertion time, in the
 * log_db table of the shared database from DatabaseHelper. It reads them all back and deletes
 * single rows by _id. The constructor opens the writable database and waits until no other thread
 * holds its lock. Each write runs in its own transaction and returns false if it throws.
 */
package com.dortezo.android.common.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortezo.android.common.api.model.LogBean;
import com.dortezo.android.common.log.DortezoLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogDBHelper {

	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private Context context;
	
	public LogDBHelper(Context context) {
		this.context = context;
		helper = DatabaseHelper.instance(context);
		db = helper.getWritableDatabase();
		// Polls every 10 ms until no other thread holds the database lock; an interrupt is printed
		// and the wait goes on.
		while (true == db.isDbLockedByOtherThreads()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public boolean addLog(LogBean lb){
		boolean result = false;
		db.beginTransaction();
		try {
			SimpleDateFormat smfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sql = "INSERT INTO log_db (_eventId, _desc, _time) VALUES ( ?,?,?)";
			// _time is taken from the device clock when the row is inserted, not from the LogBean.
			db.execSQL(sql, new Object[] { String.valueOf(lb.getEnventId()), String.valueOf(lb.getDesc()),
					smfDate.format(new Date()) });
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			DortezoLog.debug("向SqLite添加统计数据出错:" + e.getMessage().toString());
			result = false;
		} finally {
			// Without setTransactionSuccessful, which an exception skips, this rolls the insert
			// back.
			db.endTransaction();
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public boolean delete(int id){
		boolean result = false;
		db.beginTransaction();
		SimpleDateFormat smfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String sql = "delete from log_db where _id = "+id;
			// A DELETE that matches no row does not throw, so an unknown id still returns true.
			db.execSQL(sql);
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	public ArrayList<LogBean> findAll(){
		// There is no ORDER BY or LIMIT, so every logged row is loaded into memory at once.
		Cursor c = queryTheCursor("SELECT * FROM log_db");
		
		ArrayList<LogBean> logs = new ArrayList<LogBean>();
		
		LogBean log;
		while (c.moveToNext()) {
			log = new LogBean();
			// The _id read here is the value delete expects; _time is not copied into the LogBean.
			log.setId(c.getInt(c.getColumnIndex("_id")));
			log.setEnventId(c.getString(c.getColumnIndex("_eventId")));
			log.setDesc(c.getString(c.getColumnIndex("_desc")));
			logs.add(log);
		}
		c.close();
		return logs;
	}
	
	/**
	 * 查询数据
	 * 传入sql语句即可,查询方式(条件,规则等)
	 * sql 操作语句
	 * return Cursor
	 * **/
	public Cursor queryTheCursor(String sql) {
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	public void closeDB(){
	}
}
