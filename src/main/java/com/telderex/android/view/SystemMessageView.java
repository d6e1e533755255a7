package com.telderex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.GroupMessageActivity;
import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.adapter.SessionListViewAdapter;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.model.PersonChat;
import com.dortezo.android.common.db.MessageDBHelper;
import com.dortezo.android.common.normal.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Session list whose header row holds the system notice and group chat entries, above the
 * single-chat sessions read from the message database.
 */
public class SystemMessageView extends LinearLayout{
	private ArrayList<HashMap<String,Object>> data;
	private SessionListViewAdapter adapter;

	
	private Context context;
	
	private MyListView listView;
	
	private ArrayList<PersonChat> messages = null;
	
	private MessageView messageView;

	
	private View titleView;
	
	public SystemMessageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SystemMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setMessageView(MessageView messageView){
		this.messageView = messageView;
	}
	
	public void init(){
		
		((LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.system_message, this);
		
		
		listView = (MyListView)this.findViewById(R.id.system_message_list__listview);
		
		// The context must be a NormalActivity. It is cast here, and it starts the child screens
		// below.
		NormalActivity na = (NormalActivity)context;
		
		titleView = na.getLayoutInflater().inflate(R.layout.session_title, null);
		
		// The header is added before initListView sets the adapter, since older ListView versions
		// reject addHeaderView after setAdapter.
		listView.addHeaderView(titleView);
		
		initListView();
	
		
		titleView.findViewById(R.id.session_title_system_layout).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The notice badge is hidden as soon as the entry is tapped, before the notice
				// list opens.
				setUnReadNoticeCount(0);
				
				Intent intent = new Intent(context, NoticeListActivity.class);
				
				((NormalActivity)context).startActivityForResult(intent, 1013);
			}
		});
		
		titleView.findViewById(R.id.session_title_group_layout).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, GroupMessageActivity.class);
				
				((NormalActivity)context).startActivityForResult(intent, 1014);
			}
		});
	}

	
	public void setUnReadNoticeCount(int count){
		TextView tv = (TextView)titleView.findViewById(R.id.session_title_system_notice_count_textview);
		// Zero or a negative count hides the badge instead of showing a number.
		if(count <= 0){
			tv.setVisibility(View.GONE);
			
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(count + "");
		}	
	}
	
	public void setUnReadGroupMessageCount(int count){
		TextView tv = (TextView)titleView.findViewById(R.id.session_title_system_grop_count_textview);
		if(count <= 0){
			tv.setVisibility(View.GONE);
			
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(count + "");
		}	
	}
	
	public void setNoticeTitle(String content, String time){
		TextView conText = (TextView) titleView.findViewById(R.id.session_title_system_notice_last_textview);
		conText.setText(content);
		
		TextView timeText = (TextView) titleView.findViewById(R.id.session_title_system_notice_last_time_textview);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		if(time != null && !"".equals(time)){
			// time holds epoch seconds as a decimal string, e.g. "60" becomes 60,000 ms. A
			// non-numeric value throws NumberFormatException.
			timeText.setText(sdf.format(new Date(Long.parseLong(time) * 1000)));
		}
	}
	
	
	public void setGroupTitle(String name, String time, String count){
		TextView titleText = (TextView) titleView.findViewById(R.id.session_title_group_text_textview);
		titleText.setText("临时讨论组(" + count + ")");
		TextView conText = (TextView) titleView.findViewById(R.id.session_title_group_last_textview);
		
		if(name != null && !"".equals(name)){
			// A name containing 月 and ending in 线 is shown as is. Otherwise the stored user name
			// is appended unless it is missing or already part of the name.
			if(name.indexOf("月") != -1 && name.endsWith("线")){
				conText.setText(name);
			}else{
				if(ConfigManager.getInstance(context).getProperty("user_name") != null
						&& name.indexOf(ConfigManager.getInstance(context).getProperty("user_name")) == -1){
					conText.setText(name + "、" + ConfigManager.getInstance(context).getProperty("user_name"));
				}else{
					conText.setText(name);
				}
			}
		}
		
		TextView timeText = (TextView) titleView.findViewById(R.id.session_title_group_last_time_textview);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		if(time != null && !"".equals(time)){
			timeText.setText(sdf.format(new Date(Long.parseLong(time) * 1000)));
		}
	}
	
	public void initListView(){
		getMessage();
		getData();
		adapter = new SessionListViewAdapter(context, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					android.widget.AdapterView<?> arg0, View view,
					int position, long arg3) {
				Button btn = (Button)view.findViewById(R.id.session_chat_unread_button);
				btn.setVisibility(View.GONE);
				btn.setText("");
				
				// the list has a header view, so item positions are shifted by one
				int index = position - 1; 
				
				Intent intent = new Intent(context, PersonChatActivity.class);
				Bundle bd = new Bundle();
				bd.putString("sessionId", messages.get(index).getSessionId());
				bd.putString("speakerHeader", messages.get(index).getSpeakerHeader());
				bd.putString("user_name", messages.get(index).getSpeakerName());
				
				String sessionId = messages.get(index).getSessionId();
				// Drops the first 8 characters of the session id, the length of "PERSION_". An id
				// shorter than 8 characters throws.
				String speakerId = sessionId.substring(8, sessionId.length());
				int from = sessionId.indexOf("PERSION_");
				bd.putString("creater_uid", speakerId);
				String user_uid = ConfigManager.getInstance(context).getProperty("user_id");
				intent.putExtras(bd);
				((NormalActivity)context).startActivityForResult(intent, 1015);
				
			}
		});
	}
	
	/**
	 * Reads the session list with argument 1 and closes the database right away; messages may be
	 * null afterwards.
	 */
	public void getMessage(){
		MessageDBHelper db = new MessageDBHelper(context);
		messages = db.getMessageList(1);
		db.closeDB();
	}
	
	
	/**
	 * Rebuilds data from messages, one map per session in the same order, so a list position minus
	 * the header maps to the same index in messages.
	 */
	public void getData(){
        data=new ArrayList<HashMap<String,Object>>();
		
		if(messages != null && messages.size() > 0){
			
			for(int i=0;i<messages.size();i++){
				
				getMapObject(data, messages.get(i).getSessionId());
				
				final HashMap<String, Object> map=new HashMap<String, Object>();
	        		map.put("header", messages.get(i).getSpeakerHeader());
	        		map.put("name", messages.get(i).getSpeakerName());
	        		map.put("content", messages.get(i).getLastContent());
	        		
					long now = System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.CHINA);
					
					SimpleDateFormat sdf2 = new SimpleDateFormat(
							"HH:mm", Locale.CHINA);
					
					SimpleDateFormat sdf3 = new SimpleDateFormat(
							"MM月dd日", Locale.CHINA);
					
	        		// lastTime is in epoch seconds, the same unit used by the header times.
	        		Date date = new Date(Long.parseLong(messages.get(i).getLastTime().toString()) * 1000);
	        		
	        		String dateTag = sdf.format(date);
	        		
	        		// Whole yyyy-MM-dd strings are compared, so only a message from today shows
	        		// HH:mm. An earlier day shows MM月dd日, even for the same month and day of
	        		// another year.
	        		if(sdf.format(new Date(now)).equals(dateTag)){
	        			map.put("time", sdf2.format(date));
	        			
	        		}else{
	        			map.put("time", sdf3.format(date));	
	        		}
	        		
	        		
	        		map.put("unread", messages.get(i).getUnread());
	        		map.put("sessionId", messages.get(i).getSessionId());
	        		String sessionId = messages.get(i).getSessionId();
					String speakerId = sessionId.substring(8, sessionId.length());
					
	        		map.put("type", "single");
	        		map.put("create_uid", speakerId);
				
	            data.add(map);
			}
	    }
	}
	
	
	/**
	 * Returns the first map whose "sessionId" matches, or null. Every map in the list needs that
	 * key, or toString() throws.
	 */
	public HashMap<String,Object> getMapObject(ArrayList<HashMap<String,Object>> list ,String sessionId){
		
		HashMap<String, Object> result = null;
		if(list != null){
			for(HashMap<String,Object> m : list){
				if(m.get("sessionId").toString().equals(sessionId)){
					result = m;
					break;
				}
			}
		}
		
		return result;
	}
}
