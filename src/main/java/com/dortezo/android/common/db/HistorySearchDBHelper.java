/*
 * Keeps a short search history of named places with latitude and longitude in the
 * history_search_db table of the shared database from DatabaseHelper. The constructor opens the
 * writable database and then waits until no other thread holds its lock. addLog calls findAll to
 * reject a name already present, then inserts inside its own transaction. findAll reads rows
 * through queryTheCursor into HotCircle objects.
 */
package com.dortezo.android.common.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortezo.android.common.api.model.HotCircle;
import com.dortezo.android.common.log.DortezoLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistorySearchDBHelper {
	
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private Context context;
	
	public HistorySearchDBHelper(Context context) {
		this.context = context;
		helper = DatabaseHelper.instance(context);
		db = helper.getWritableDatabase();
		// Polls every 10 ms until the database is not locked by another thread; an interrupt only
		// prints the stack trace and the loop keeps waiting.
		while (db.isDbLockedByOtherThreads()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public boolean addLog(HotCircle hc){
		boolean result = false;
		boolean hasAdd = false;
		// The duplicate check sees only the seven newest rows that findAll returns, and compares
		// names only, so a name that has dropped out of those seven is inserted again.
		ArrayList<HotCircle> hcs = findAll();
		for(HotCircle temp : hcs){
			if(hc.getName().equals(temp.getName())){
				hasAdd = true;
			}
		}
		if(hasAdd){
			return false;
		}
		db.beginTransaction();
		try {
			String sql = "INSERT INTO history_search_db (_name, _latitude,_longitude) VALUES ( ?,?,?)";
			// Every value is bound as a string through String.valueOf, so a null name is stored as
			// "null".
			db.execSQL(sql, new Object[] { String.valueOf(hc.getName()), String.valueOf(hc.getLatitude()),
					String.valueOf(hc.getLongitude()) });
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			DortezoLog.debug("向SqLite添加统计数据出错:" + e.getMessage().toString());
			result = false;
		} finally {
			// endTransaction commits only when setTransactionSuccessful has run; an exception from
			// execSQL skips it, so the insert is rolled back and false is returned.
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
			String sql = "delete from history_search_db where _id = "+id;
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
	
	public ArrayList<HotCircle> findAll(){
		// Ordered by _id descending, so index 0 of the list is the most recently inserted row.
		Cursor c = queryTheCursor("SELECT * FROM history_search_db order by _id desc limit 7 offset 0");
		
		ArrayList<HotCircle> hcs = new ArrayList<HotCircle>();
		
		HotCircle hc;
		while(c.moveToNext()){
			
			hc = new HotCircle(c.getString(c.getColumnIndex("_name")), 
					c.getString(c.getColumnIndex("_latitude")), 
					c.getString(c.getColumnIndex("_longitude")));
			hcs.add(hc);
			
		}
		c.close();
		return hcs;
	}
	
	/**
	 * 查询数据
	 * 传入sql语句即可,查询方式(条件,规则等)
	 * sql 操作语句
	 * return Cursor
	 * **/
	public Cursor queryTheCursor(String sql) {
		// The caller owns the returned cursor and must close it, as findAll does.
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	public void closeDB(){

	}
}
