package com.telderex.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.normal.GlobalVariables;
import com.dortezo.android.common.api.model.PersonChat;
import com.dortezo.android.common.db.MessageDBHelper;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Hosts a SystemMessageView and keeps its notice and group-chat counts and the unread badge of
 * IndexActivity current.
 */
public class MessageView extends FrameLayout {

	private SystemMessageView systemMessage;
	private LinearLayout mainLayout;
	private Context context;
	private MyListView listView;
	private View titleView;
	
	private Handler myHandler;
	public static final int LOAD_MESSAGE =1001;
	
	public MessageView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	
	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.message, this);
		
			
		String uid = ConfigManager.getInstance(context).getProperty("user_id");

		if (uid != null || !"".equals(uid)) {	
		systemMessage = new SystemMessageView(context);
		mainLayout = (LinearLayout) findViewById(R.id.message_main_layout);
		mainLayout.addView(systemMessage);
		systemMessage.setMessageView(this);
		
		// A Handler built with no Looper binds to the thread running init. It reacts only to
		// GlobalVariables.NOTICE_HANDLER.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
			 if(msg.what == GlobalVariables.NOTICE_HANDLER){
				refreshMessage();
				}
			}
		};
		
		// systemMessage must already be added before this call, since refreshMessage uses it
		// directly.
		refreshMessage();
		}
	}

	/**
	 * The context must be an IndexActivity. The badge total is the global notice count plus every
	 * unread chat in the database, e.g. 3 notices + 5 unread chats = 8.
	 */
	public void refreshMessage(){
	 Log.i("DORTEZO_FRESH_MESSAGE", "MESSAGEVIEW!!!!!"); 	
	 getMessage();
	 getGroupMessage();
	 systemMessage.initListView();
	 int count=new MessageDBHelper(context).getAllUnReaderCount();
	 Log.i("DORTEZO_NOTICE_COUNT", GlobalVariables.getNoticeCount()+";count="+count); 
	 ((IndexActivity)context).setUnReadCount(GlobalVariables.getNoticeCount()+count);
	}
	
	public void reloadMessage(){
		 systemMessage.initListView();
	}
	
	public void showNoticeView() { //通知类
		systemMessage.setVisibility(View.GONE);
	}
	
	public void showSystemMessageView() { // 消息类
		systemMessage.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Reads list 2 and closes the helper before the data is used. The title takes the first
	 * entry's speaker and time, and the count is the list size. An empty list gives blank name and
	 * time with "0". The badge comes from a separate unread query.
	 */
	public void getGroupMessage() {
		MessageDBHelper messageHelper = new MessageDBHelper(context);
		ArrayList<PersonChat> personMessages = messageHelper.getMessageList(2);
		messageHelper.closeDB();
		int unReadMessageCount = 0;
		String user_name = "";
		String sendTime = "";
		if(personMessages!=null && personMessages.size()>0){
			unReadMessageCount = personMessages.size();
			user_name = personMessages.get(0).getSpeakerName();
			sendTime = personMessages.get(0).getLastTime();
		}
		systemMessage.setGroupTitle(user_name, sendTime, "" + unReadMessageCount);
		systemMessage.setUnReadGroupMessageCount(new MessageDBHelper(context).getAllUnReaderCount(2));
	}
	

	public void getMessage() {
		systemMessage.setUnReadNoticeCount(GlobalVariables.getNoticeCount());
	}

	/**
	 * Posts LOAD_MESSAGE through myHandler so the reload runs on the handler's thread instead of
	 * the timer thread.
	 */
	private class LoadMessageTask extends TimerTask {
		   public void run() {
			   myHandler.sendEmptyMessage(LOAD_MESSAGE);
		   }
	}
}
