/*
 * Runs one chat screen, either a one-to-one chat or a route group chat depending on the "route"
 * extra, backed by a local message database. Stored messages are read in pages of offset rows into
 * listViewData, a list of string-keyed maps that ChatListViewAdapter renders. Pulling down loads
 * older pages, while pulling up or a service notice reloads the newest page, but only if the
 * session has unread rows. Sending writes the message to the database and the list at once, and
 * the execute...Task methods report network results by updating the matching list row and
 * rewriting the stored row. All UI updates go through myHandler, which is bound to the service
 * between onStart and onStop; in group mode a timer refreshes station info every ten seconds while
 * the screen is resumed.
 */
package com.telderex.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.ChatListViewAdapter;
import com.telderex.android.api.chat.AddGroupChatRequestTask;
import com.telderex.android.api.chat.AddPersonChatRequestTask;
import com.telderex.android.api.route.GetStationInfoAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.push.PushData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.chat.group.AddGroupChatRequestListener;
import com.dortezo.android.common.api.chat.group.AddGroupChatRequestResult;
import com.dortezo.android.common.api.chat.person.AddPersonChatRequestListener;
import com.dortezo.android.common.api.chat.person.AddPersonChatRequestResult;
import com.dortezo.android.common.api.model.PersonChat;
import com.dortezo.android.common.api.model.PersonChatDetail;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.db.MessageDBHelper;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.SoftInputManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PersonChatActivity extends NormalActivity{
	
	/**
	 * Message codes for myHandler's what field. The handler checks them in an if/else chain that
	 * also tests GlobalVariables.NOTICE_HANDLER, so a code equal to that value would be caught by
	 * whichever branch comes first.
	 */
	public static final int ON_LAYOUT_CHANGE = 100;
	public static final int LOAD_MESSAGE_FROM_DB = 101;
	public static final int MOVE_TO_BOTTOM = 102;
	public static final int SET_SCROLLVIEW_TO_BOTTOM = 103;
	public static final int SET_SELECTION_TO = 104;
	public static final int LOAD_STATION_INFO = 105;
	
	private PullToRefreshListView listView = null;
	private LinearLayout mainLyout = null;
	private TextView nameTextView = null;
	private EditText contentEditText = null;
	
	
	private Timer timer = null;
	/**
	 * Detail objects kept apart from the list rows; addChatToTop replaces this list with a new one
	 * that has the newest detail first.
	 */
	private ArrayList<PersonChatDetail> data = new ArrayList<PersonChatDetail>();
	/**
	 * Id of the other side of the chat: the peer user id in person mode, the route id in group
	 * mode. It is sent as route_id for group requests and station info, and it is parsed as an int
	 * for listener ids, so it must be numeric.
	 */
	private String fr_uid = null;
	private String name = null;
	
	/**
	 * Row offset of the current page in the database query; each pull-down adds offset to it (0,
	 * then 20, then 40).
	 */
	private int beginIndex = 0;
	private int offset = 20;
	
	private Handler myHandler = null;
	
	private ChatListViewAdapter adapter = null;
	private boolean isSendButtonAvailable = true;
	/**
	 * Epoch milliseconds of the last time divider. A divider is added only when this is positive
	 * and at least five minutes have passed.
	 */
	private long lastMessageTime = 0;
	
	/**
	 * Key for this conversation's rows in MessageDBHelper. onCreate fills it in when the extra is
	 * missing or empty.
	 */
	private String sessionId = null;
	/**
	 * When 1, stored chat records get the screen's name as their speaker name.
	 */
	private int from_route_detail = 0;
	/**
	 * Id of element 0 of the page LoadMessageTask loaded last, passed to LoadMoreMessageTask with
	 * each older-page query.
	 */
	private int lastId = 0;
	/**
	 * Target row for SET_SELECTION_TO. It is set just before that message is posted and read when
	 * the handler runs about 300 ms later.
	 */
	private int scroll_to_index;
	/**
	 * Rows shared by reference with the adapter. Keys used: name, content, time (seconds),
	 * userHeader, type, sendStatus, speakerId, showTime, id, need_send and user_click_send. Every
	 * change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,Object>> listViewData = null;
	private Timer checkNewTimer;
	private Timer loadStationInfoTimer;
	/**
	 * Period in milliseconds of the group-mode station info timer.
	 */
	private long loadStationPeriodTime = 10000;
	private Timer moveToBottomTimer;
	
	
	/**
	 * LoadMessageTask starts before myHandler is assigned. This works because onPostExecute is
	 * delivered through the main looper and cannot run until onCreate has returned and the handler
	 * exists. getExtras() must be non-null, because every extra is read from it without a check.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_chat);
		
		listView = (PullToRefreshListView) findViewById(R.id.person_chat_listview);
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down loads the next older page. For example, from beginIndex 0 it queries
				// rows from 20 with offset 20, together with lastId.
				beginIndex += offset;
				new LoadMoreMessageTask(beginIndex).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up does not query directly: loadNewMessageFromDB reloads only if there are
				// unread rows, and otherwise just ends the refresh animation.
				myHandler.sendEmptyMessage(LOAD_MESSAGE_FROM_DB);
			}
			
		});
		listView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		listView.getRefreshableView().setFadingEdgeLength(1);
		// setOverScrollMode exists only from API level 9 onward, so older platforms skip this
		// call.
		if(Integer.parseInt(Build.VERSION.SDK)>=9){
			listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
		// so scrolling still works.
		listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SoftInputManager.hideSoftInput(PersonChatActivity.this);
				return false;
			}
			
		});
		sessionId = this.getIntent().getExtras().getString("sessionId");
		nameTextView = (TextView) findViewById(R.id.person_chat_name_textview);
		contentEditText = (EditText) findViewById(R.id.person_chat_send_content_edittext);
		name = this.getIntent().getExtras().getString("user_name");
		fr_uid = this.getIntent().getExtras().getString("creater_uid");
		from_route_detail = this.getIntent().getExtras().getInt("from_route_detail");
		
		nameTextView.setText(name);
		// route == 1 selects group mode, which shows the group banner and the settings button.
		if(this.getIntent().getExtras().getInt("route") == 1){
			showGroupLayout();
			findViewById(R.id.person_chat_set_button).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.person_chat_set_button).setVisibility(View.INVISIBLE);
		}
		// Builds a session key when none is passed. For example, creater_uid "42" gives "ROUTE42"
		// in group mode and "PERSION_42" in person mode.
		if(sessionId == null || "".equals(sessionId)){
			if(this.getIntent().getExtras().getInt("route") == 1){
				sessionId = "ROUTE"+fr_uid;
			}else{
				sessionId = "PERSION_"+fr_uid;
			}
		}
		// When the input gains focus, the list moves to its end after 200 ms, so the latest
		// message stays in view.
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(myHandler != null && listView != null){
					if(hasFocus){
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								if(listViewData != null && listViewData.size() >0){
									// Passing the row count, one past the last index, selects the
									// end of the list.
									listView.getRefreshableView().setSelection(listViewData.size());
								}
								
							}
							
						},200);
					}
				}
				
			}
			
		});
		new LoadMessageTask(beginIndex).execute();
		// Created on the main thread, so every branch runs on the UI thread. Timer tasks and the
		// bound service only post codes to it and never touch views themselves.
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == ON_LAYOUT_CHANGE){
				}else if(msg.what == LOAD_MESSAGE_FROM_DB){
					loadNewMessageFromDB();
				}else if(msg.what == MOVE_TO_BOTTOM){
					listView.getRefreshableView().setSelection(listViewData.size());
				}else if(msg.what == SET_SCROLLVIEW_TO_BOTTOM){
					listView.getRefreshableView().setSelection(listViewData.size());
				}else if(msg.what == SET_SELECTION_TO){
					listView.getRefreshableView().setSelection(scroll_to_index);
				}
				else if(msg.what == GlobalVariables.NOTICE_HANDLER){
					loadNewMessageFromDB();
				}
				else if(msg.what == LOAD_STATION_INFO){
					loadStationInfo();
				}
			}
		};
		// Opening the conversation marks it read by setting its unread count to zero.
		MessageDBHelper db = new MessageDBHelper(this);
		db.updateUnReadCount(sessionId,0);
	}
	
	/**
	 * When the session has unread rows, the list is cleared and page 0 is reloaded. The clear is
	 * needed because LoadMessageTask appends to listViewData and does not replace it. The unread
	 * count is set to zero right after the task starts, before it finishes. With no unread rows,
	 * it only ends any running refresh.
	 */
	public void loadNewMessageFromDB(){
		MessageDBHelper db = new MessageDBHelper(this);
		int count = db.getUnReadCountBySessionId(sessionId);
		if(count >0){
				beginIndex = 0;
				if(listViewData !=null){
					listViewData.clear();
				}
				new LoadMessageTask(beginIndex).execute();
				db.updateUnReadCount(sessionId,0);
			
		}else{
			listView.onRefreshComplete();
		}
	}
	
	public void showGroupLayout(){
		findViewById(R.id.person_chat_set_button).setVisibility(View.VISIBLE);
		findViewById(R.id.person_chat_group_alert_layout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles the screen's buttons by view id: back, send and group settings.
	 */
	public void onViewClick(View view){
		switch(view.getId()){
		case R.id.person_chat_back_button:
			onBackPressed();
			break;
		case R.id.person_chat_send_button:
			// Debounce: a click clears the flag and a posted runnable sets it again 1000 ms later,
			// on both the empty and the non-empty path, so at most one send starts per second.
			if(!isSendButtonAvailable){
				return;
			}
			isSendButtonAvailable = false;
			// Only the exact empty string is rejected; whitespace-only text goes on to be sent.
			if(contentEditText.getText() == null || contentEditText.getText().toString().equals("")){
				showToast("聊天内容不能为空");
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						isSendButtonAvailable = true;
					}
					
				},1000);
				return;
			}
			
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					isSendButtonAvailable = true;
					
				}
				
			},1000);
			// Both send variants store the message and add its list row before any network call.
			if(this.getIntent().getExtras().getInt("route") == 1){
				sendGroupMessage2();
			}else{
				sendMessage2();
			}
			break;
		case R.id.person_chat_set_button:
			// Opens the member list for this route, passing fr_uid as route_id.
			Intent groupMemberIntent = new Intent(this,GroupMemberListActivity.class);
			Bundle bd = new Bundle();
			bd.putString("route_id",fr_uid);
			groupMemberIntent.putExtras(bd);
			this.startActivity(groupMemberIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates a standalone chat_right row for the current text and appends it to mainLyout, with
	 * a time divider when one is due. The row's tag holds the PersonChatDetail that
	 * executeSendMessageTask later reads and changes.
	 */
	public void sendMessage(){
		View view = getLayoutInflater().inflate(R.layout.chat_right, null);
		
		PersonChatDetail pd = new PersonChatDetail();
		pd.setContent(contentEditText.getText().toString());
		view.setTag(pd);
		
		TextView nameTextView = (TextView) view.findViewById(R.id.chat_right_name_textview);
		TextView contentTextView = (TextView) view.findViewById(R.id.chat_right_content_textview);
		
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		User user = new User();
		user.setUid(uid);
		user.setNickName(ConfigManager.getInstance(this).getProperty("user_name"));
		user.setHeaderPath(ConfigManager.getInstance(this).getProperty("user_header"));
		
		String nickName = null;
		if(user != null){
			nickName = user.getNickName();
		}
		// Falls back to a fixed label when no user name is stored.
		if(nickName == null){
			nickName = "我";
		}
		nameTextView.setText(nickName);
		contentTextView.setText(pd.getContent());
		if(user.getHeaderPath()!=null && !user.getHeaderPath().equals("")){
			if(user.getHeaderPath() !=null && !user.getHeaderPath().equals("")){
				ImageUtil.loadImage(this, user.getHeaderPath(), (ImageView)view.findViewById(R.id.chat_right_header_imageview), 0, 0);
			}else{
				((ImageView)view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
			}
		}else{
			((ImageView)view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
		}
		// Divider rule: for example, with the last divider at 10:00:00 and now at 10:05:00, the
		// 300000 ms threshold is reached and a "10:05" divider is added.
		if(lastMessageTime > 0 ){
			if(System.currentTimeMillis()-lastMessageTime >= (5*60*1000)){
				SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm",Locale.CHINA);
				
				View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
				TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
				button.setText(timeSdf.format(System.currentTimeMillis()));
				mainLyout.addView(timeView);
				lastMessageTime = System.currentTimeMillis();
			}
		}	
		mainLyout.addView(view);
		contentEditText.setText("");
		

		// Scrolls to the bottom through the handler after 500 ms, once the new row has been added.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				myHandler.sendEmptyMessage(SET_SCROLLVIEW_TO_BOTTOM);
			}
			
		},500);
		executeSendMessageTask(view);
	}
	
	/**
	 * Records a person message locally and shows it at once. The chat record's speakerId is the
	 * peer (creater_uid), while the detail's speaker is the local user and its listener is fr_uid.
	 * Integer.parseInt throws NumberFormatException on a non-numeric id.
	 */
	public void sendMessage2(){
		PersonChat chat = new PersonChat();
		chat.setUnread(0);
		chat.setSpeakerId(Integer.parseInt(this.getIntent().getExtras().getString("creater_uid")));
		chat.setSessionId(sessionId);
		// Seconds as a string. For example, 12345678 ms becomes "12345".
		chat.setLastTime(new Date().getTime()/1000+"");
		chat.setMessageType(1);
		chat.setExpire("");
		ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		User user = new User();
		user.setUid(uid);
		user.setNickName(ConfigManager.getInstance(this).getProperty("user_name"));
		user.setHeaderPath(ConfigManager.getInstance(this).getProperty("user_header"));
		PersonChatDetail detail = new PersonChatDetail();
		detail.setContent(contentEditText.getText().toString());
		detail.setListenerId(Integer.parseInt(fr_uid));
		detail.setSpeakerHeader(user.getHeaderPath());
		detail.setSpeakerId(Integer.parseInt(user.getUid()));
		detail.setSpeakerName(user.getNickName());
		detail.setTime(new Date().getTime()/1000);
		detail.setType("1");
		MessageDBHelper db = new MessageDBHelper(this);
		details.add(detail);
		chat.setDetails(details);
		ArrayList<User> users = new ArrayList<User>();
		User u1 = new User();
		u1.setUid(this.getIntent().getExtras().getString("creater_uid"));
		u1.setNickName(this.getIntent().getExtras().getString("user_name"));
		u1.setHeaderPath(this.getIntent().getExtras().getString("user_icon"));
		users.add(u1);
		chat.setUsers(users);
		db.addMessage(chat);
		// Reads the id of the detail row that was just stored. This must follow addMessage,
		// because the id is what later links the list row to its database row.
		detail.setId(db.getLastChatDetailId());
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("name", detail.getSpeakerName());
		map.put("content", detail.getContent());
		map.put("time", detail.getTime());
		map.put("userHeader", detail.getSpeakerHeader());
		map.put("type", detail.getType());
		// Only rows created here carry need_send true and user_click_send; rows loaded from the
		// database get need_send false and no user_click_send key.
		map.put("sendStatus", "1");
		map.put("speakerId", detail.getSpeakerId());
		map.put("showTime", false);
		map.put("id", detail.getId());
		map.put("need_send", true);
		map.put("user_click_send", true);
		
		// showTime is set when this message is at least 300 s newer than the current last row. For
		// example, a last time of 1000 and a new time of 1300 gives true, and 1299 gives false.
		if(listViewData!= null && listViewData.size() > 0 ){
			if(detail.getTime()-Long.parseLong(listViewData.get(listViewData.size()-1).get("time").toString()) >= 5*60){
				map.put("showTime", true);
			}
		}
		if(listViewData == null){
			listViewData = new ArrayList<HashMap<String,Object>>();
		}
		
		listViewData.add(map);
		// The adapter is created the first time there is data; after that only
		// notifyDataSetChanged is needed.
		if(adapter == null){
			adapter = new ChatListViewAdapter(this, listViewData);
			listView.getRefreshableView().setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		contentEditText.setText("");
		listView.getRefreshableView().setSelection(listViewData.size());
	}
	
	/**
	 * Sends the text tagged on view to the server and keeps the stored row and list row in step
	 * with the result. Content is URL-encoded as UTF-8 ("a b" becomes "a+b"); if encoding throws,
	 * the raw text is sent and the error is logged.
	 */
	public void executeSendMessageTask(final View view){
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			map.put("content", URLEncoder.encode(((PersonChatDetail)view.getTag()).getContent(),"UTF-8"));
		} catch (Exception e) {
			map.put("content", ((PersonChatDetail)view.getTag()).getContent());
			DortezoLog.logE(e, this);
		}
		map.put("type", "text");
		map.put("fr_uid", fr_uid);
		AddPersonChatRequestTask task = new AddPersonChatRequestTask(this,new AddPersonChatRequestListener(){

			@Override
			public void updateProgress(int progress) {
				
			}
			
			@Override
			public void onSuccess(AddPersonChatRequestResult result) {
				// On success the spinner is hidden, the tagged detail is given fresh speaker data
				// and a new time, and the list row with the same id is marked sent.
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				chat.setSpeakerId(Integer.parseInt(PersonChatActivity.this.getIntent().getExtras().getString("creater_uid")));
				chat.setSessionId(sessionId);
				chat.setLastTime(new Date().getTime()/1000+"");
				chat.setMessageType(1);
				chat.setExpire("");
				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setContent(((PersonChatDetail) view.getTag()).getContent());
				detail.setListenerId(Integer.parseInt(fr_uid));
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));
				detail.setSpeakerName(user.getNickName());
				detail.setTime(new Date().getTime()/1000);
				detail.setType("1");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				for(HashMap<String,Object> map : listViewData){
					// Rows are matched by comparing ids as strings, and the loop stops at the
					// first match, so only one row changes.
					if(map.get("id").toString().equals(""+detail.getId())){
						map.put("need_send",false);
						map.put("sendStatus","1");
						break;
					}
				}
				// Database work happens only on a retry after a failure: the row onFailed stored
				// with status "-1" is deleted and stored again with status "1". A first-time
				// success leaves the database as it is.
				if(detail.getSendStatus()!=null && detail.getSendStatus().equals("-1")){
					db.deleteChatDetail(detail.getId());
					detail.setSendStatus("1");
					details.add(detail);
					chat.setDetails(details);
					ArrayList<User> users = new ArrayList<User>();
					User u1 = new User();
					u1.setUid(PersonChatActivity.this.getIntent().getExtras().getString("creater_uid"));
					u1.setNickName(PersonChatActivity.this.getIntent().getExtras().getString("user_name"));
					u1.setHeaderPath(PersonChatActivity.this.getIntent().getExtras().getString("user_icon"));
					users.add(u1);
					chat.setUsers(users);
					db.addMessage(chat);
					addChatToTop(detail);
				}
				
			}

			@Override
			public void onFailed(AddPersonChatRequestResult result) {
				showToast("发送失败，请检查您的网络状态");
				view.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
				
				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				chat.setSpeakerId(Integer.parseInt(user.getUid()));
				chat.setSessionId(sessionId);
				chat.setLastTime(new Date().getTime()/1000+"");
				chat.setMessageType(1);
				if(from_route_detail == 1){
					chat.setSpeakerName(name);
				}
				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setContent(((PersonChatDetail) view.getTag()).getContent());
				detail.setListenerId(Integer.parseInt(fr_uid));
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));
				detail.setSpeakerName(user.getNickName());
				detail.setTime(new Date().getTime()/1000);
				detail.setType("1");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				for(HashMap<String,Object> map : listViewData){
					if(map.get("id").toString().equals(""+detail.getId())){
						map.put("need_send",false);
						map.put("sendStatus","-1");
						break;
					}
				}
				db.deleteChatDetail(detail.getId());
				detail.setSendStatus("-1");
				details.add(detail);
				chat.setDetails(details);
				ArrayList<User> users = new ArrayList<User>();
				User u1 = new User();
				u1.setUid(user.getUid());
				u1.setNickName(user.getNickName());
				u1.setHeaderPath(user.getHeaderPath());
				users.add(user);
				detail.setSendStatus("-1");
				chat.setUsers(users);
				db.addMessage(chat);
				addChatToTop(detail);
			}
			
		});
		// The spinner is shown and the resend button hidden on every attempt, including retries
		// from the dialog.
		task.execute(map);
		view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.chat_right_resend_button).setVisibility(View.GONE);
		// The resend dialog calls this method again with the same view. The tagged detail, still
		// marked "-1", is reused, so a successful retry replaces the failed row.
		view.findViewById(R.id.chat_right_resend_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonChatActivity.this);
				builder.setMessage("消息发送失败，是否重新发送？");
				builder.setTitle("提示");
				builder.setNegativeButton("重发", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						executeSendMessageTask(view);
					}
					
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				builder.create().show();
			}
			
		});
	}
	
	/**
	 * Builds a new list with detail first, then the old elements in order; for example, [A, B]
	 * plus C gives [C, A, B]. listViewData and the adapter are not touched.
	 */
	public void addChatToTop(PersonChatDetail detail){
		if(data!=null){
			ArrayList<PersonChatDetail> temp = new ArrayList<PersonChatDetail>();
			temp.add(detail);
			for(PersonChatDetail pc :data ){
				temp.add(pc);
			}
			data = temp;
		}
	}
	
	/**
	 * Group counterpart of sendMessage2. It uses message type 2 and detail type "2", takes the
	 * chat speakerId from the local user, sets speakerName when from_route_detail is 1, and copies
	 * the expire extra or stores "" when it is absent.
	 */
	public void sendGroupMessage2(){
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		User user = new User();
		user.setUid(uid);
		user.setNickName(ConfigManager.getInstance(this).getProperty("user_name"));
		user.setHeaderPath(ConfigManager.getInstance(this).getProperty("user_header"));
		PersonChat chat = new PersonChat();
		chat.setUnread(0);
		chat.setSpeakerId(Integer.parseInt(user.getUid()));
		chat.setSessionId(sessionId);
		chat.setLastTime(new Date().getTime()/1000+"");
		chat.setMessageType(2);
		if(this.getIntent().getExtras().getString("expire")!=null){
			chat.setExpire(this.getIntent().getExtras().getString("expire"));
		}else{
			chat.setExpire("");
		}
		if(from_route_detail == 1){
			chat.setSpeakerName(name);
		}
		ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
		PersonChatDetail detail = new PersonChatDetail();
		detail.setContent(contentEditText.getText().toString());
		detail.setListenerId(Integer.parseInt(fr_uid));
		detail.setSpeakerHeader(user.getHeaderPath());
		detail.setSpeakerId(Integer.parseInt(user.getUid()));
		detail.setSpeakerName(user.getNickName());
		detail.setTime(new Date().getTime()/1000);
		detail.setType("2");
		MessageDBHelper db = new MessageDBHelper(this);
		details.add(detail);
		chat.setDetails(details);
		ArrayList<User> users = new ArrayList<User>();
		User u1 = new User();
		u1.setUid(this.getIntent().getExtras().getString("creater_uid"));
		u1.setNickName(this.getIntent().getExtras().getString("user_name"));
		u1.setHeaderPath(this.getIntent().getExtras().getString("user_icon"));
		users.add(u1);
		chat.setUsers(users);
		db.addMessage(chat);
		detail.setId(db.getLastChatDetailId());
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("name", detail.getSpeakerName());
		map.put("content", detail.getContent());
		map.put("time", detail.getTime());
		map.put("userHeader", detail.getSpeakerHeader());
		map.put("type", detail.getType());
		map.put("sendStatus", "1");
		map.put("speakerId", detail.getSpeakerId());
		map.put("showTime", false);
		map.put("id", detail.getId());
		map.put("need_send", true);
		map.put("user_click_send", true);
		
		if(listViewData!= null && listViewData.size() > 0 ){
			if(detail.getTime()-Long.parseLong(listViewData.get(listViewData.size()-1).get("time").toString()) >= 5*60){
				map.put("showTime", true);
			}
		}
		if(listViewData == null){
			listViewData = new ArrayList<HashMap<String,Object>>();
		}
		
		listViewData.add(map);
		if(adapter == null){
			adapter = new ChatListViewAdapter(this, listViewData);
			listView.getRefreshableView().setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		contentEditText.setText("");
		listView.getRefreshableView().setSelection(listViewData.size());
	}
	
	/**
	 * Group counterpart of sendMessage. It builds the same standalone row, loads the header image
	 * whenever a path is stored, and hands the view to executeSendGroupMessageTask.
	 */
	public void sendGroupMessage(){
		View view = getLayoutInflater().inflate(R.layout.chat_right, null);
		
		PersonChatDetail pd = new PersonChatDetail();
		pd.setContent(contentEditText.getText().toString());
		view.setTag(pd);
		
		TextView nameTextView = (TextView) view.findViewById(R.id.chat_right_name_textview);
		TextView contentTextView = (TextView) view.findViewById(R.id.chat_right_content_textview);
		
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		User user = new User();
		user.setUid(uid);
		user.setNickName(ConfigManager.getInstance(this).getProperty("user_name"));
		user.setHeaderPath(ConfigManager.getInstance(this).getProperty("user_header"));
		
		String nickName = null;
		if(user != null){
			nickName = user.getNickName();
		}
		if(nickName == null){
			nickName = "我";
		}
		nameTextView.setText(nickName);
		contentTextView.setText(pd.getContent());
		if(user.getHeaderPath()!=null && !user.getHeaderPath().equals("")){
			ImageUtil.loadImage(this, user.getHeaderPath(), (ImageView)view.findViewById(R.id.chat_right_header_imageview), 0, 0);
		}else{
			((ImageView)view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
		}
		if(lastMessageTime > 0 ){
			if(System.currentTimeMillis()-lastMessageTime >= (5*60*1000)){
				SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm",Locale.CHINA);
				
				View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
				TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
				button.setText(timeSdf.format(System.currentTimeMillis()));
				mainLyout.addView(timeView);
				lastMessageTime = System.currentTimeMillis();
			}
		}	
		mainLyout.addView(view);
		contentEditText.setText("");

		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				myHandler.sendEmptyMessage(SET_SCROLLVIEW_TO_BOTTOM);
			}
			
		},500);
		executeSendGroupMessageTask(view);
	}
	
	/**
	 * Same flow as executeSendMessageTask, but it sends the id under route_id and records group
	 * chats (type 2, with expire). On success, a retry after a failure replaces the "-1" row with
	 * one marked "1".
	 */
	public void executeSendGroupMessageTask(final View view){
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			map.put("content", URLEncoder.encode(((PersonChatDetail)view.getTag()).getContent(),"UTF-8"));
		} catch (Exception e) {
			map.put("content", ((PersonChatDetail)view.getTag()).getContent());
			DortezoLog.logE(e, this);
		}
		map.put("type", "text");
		map.put("route_id", fr_uid);
		AddGroupChatRequestTask task = new AddGroupChatRequestTask(this,new AddGroupChatRequestListener(){

			@Override
			public void updateProgress(int progress) {
				
			}
			
			@Override
			public void onSuccess(AddGroupChatRequestResult result) {
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
				
				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				chat.setSpeakerId(Integer.parseInt(user.getUid()));
				chat.setSessionId(sessionId);
				chat.setLastTime(new Date().getTime()/1000+"");
				chat.setMessageType(2);
				if(from_route_detail == 1){
					chat.setSpeakerName(name);
				}
				if(PersonChatActivity.this.getIntent().getExtras().getString("expire")!=null){
					chat.setExpire(PersonChatActivity.this.getIntent().getExtras().getString("expire"));
				}else{
					chat.setExpire("");
				}
				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setContent(((PersonChatDetail) view.getTag()).getContent());
				detail.setListenerId(Integer.parseInt(fr_uid));
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));
				detail.setSpeakerName(user.getNickName());
				detail.setTime(new Date().getTime()/1000);
				detail.setType("2");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				if(detail.getSendStatus()!=null && detail.getSendStatus().equals("-1")){
					db.deleteChatDetail(detail.getId());
				}
				for(HashMap<String,Object> map : listViewData){
					if(map.get("id").toString().equals(""+detail.getId())){
						map.put("need_send",false);
						map.put("sendStatus","1");
						break;
					}
				}
				// Retry path: the failed row is stored again with status "1" and the detail is
				// also prepended to data.
				if(detail.getSendStatus()!=null && detail.getSendStatus().equals("-1")){
					db.deleteChatDetail(detail.getId());
					detail.setSendStatus("1");
					details.add(detail);
					chat.setDetails(details);
					ArrayList<User> users = new ArrayList<User>();
					User u1 = new User();
					u1.setUid(user.getUid());
					u1.setNickName(user.getNickName());
					u1.setHeaderPath(user.getHeaderPath());
					users.add(user);
					chat.setUsers(users);
					db.addMessage(chat);
					addChatToTop(detail);
				}
			}

			@Override
			public void onFailed(AddGroupChatRequestResult result) {
				showToast("发送失败，请检查您的网络状态");
				view.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
				
				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				chat.setSpeakerId(Integer.parseInt(user.getUid()));
				chat.setSessionId(sessionId);
				chat.setLastTime(new Date().getTime()/1000+"");
				chat.setMessageType(2);
				if(from_route_detail == 1){
					chat.setSpeakerName(name);
				}
				if(PersonChatActivity.this.getIntent().getExtras().getString("expire")!=null){
					chat.setExpire(PersonChatActivity.this.getIntent().getExtras().getString("expire"));
				}else{
					chat.setExpire("");
				}
				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setContent(((PersonChatDetail) view.getTag()).getContent());
				detail.setListenerId(Integer.parseInt(fr_uid));
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));
				detail.setSpeakerName(user.getNickName());
				detail.setTime(new Date().getTime()/1000);
				detail.setType("2");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				for(HashMap<String,Object> map : listViewData){
					if(map.get("id").toString().equals(""+detail.getId())){
						map.put("need_send",false);
						map.put("sendStatus","-1");
						break;
					}
				}
				db.deleteChatDetail(detail.getId());
				detail.setSendStatus("-1");
				details.add(detail);
				chat.setDetails(details);
				ArrayList<User> users = new ArrayList<User>();
				User u1 = new User();
				u1.setUid(user.getUid());
				u1.setNickName(user.getNickName());
				u1.setHeaderPath(user.getHeaderPath());
				users.add(user);
				detail.setSendStatus("-1");
				chat.setUsers(users);
				db.addMessage(chat);
				addChatToTop(detail);
			}
			
		});
		task.execute(map);
		view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.chat_right_resend_button).setVisibility(View.GONE);
		view.findViewById(R.id.chat_right_resend_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonChatActivity.this);
				builder.setMessage("消息发送失败，是否重新发送？");
				builder.setTitle("提示");
				builder.setNegativeButton("重发", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						executeSendGroupMessageTask(view);
					}
					
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				builder.create().show();
			}
			
		});
	}
	
	/**
	 * Loads one page for sessionId from beginIndex and appends it to listViewData.
	 */
	private class LoadMessageTask extends AsyncTask<Void,Void,ArrayList<PersonChatDetail>>{
		private int beginIndex = 0;
		public LoadMessageTask(int beginIndex){
			this.beginIndex = beginIndex;
		}
		@Override
		protected ArrayList<PersonChatDetail> doInBackground(Void... params) {
			ArrayList<PersonChatDetail> details = null;
			try {
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				// If the query throws, the error is logged and null is returned, so onPostExecute
				// adds nothing but still ends the refresh.
				details = db.getAllMessageBySessionId(sessionId,this.beginIndex,offset);
				db.closeDB();
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
			return details;
		}

		@Override
		protected void onPostExecute(ArrayList<PersonChatDetail> details) {
			try {
				if(details != null && details.size() > 0){
					// Element 0 is walked last, so it ends up at the bottom of the list, and its
					// id becomes the anchor for older-page loads.
					lastId = details.get(0).getId();
					for(int i=details.size()-1;i>=0;i--){
						PersonChatDetail pd = details.get(i);
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("name", pd.getSpeakerName());
						map.put("content", pd.getContent());
						map.put("time", pd.getTime());
						map.put("userHeader", pd.getSpeakerHeader());
						map.put("type", pd.getType());
						map.put("sendStatus", pd.getSendStatus());
						map.put("speakerId", pd.getSpeakerId());
						map.put("showTime", false);
						map.put("need_send", false);
						map.put("id", pd.getId());
						if(listViewData!= null && listViewData.size() > 0 ){
							// Rows are appended, so each one is compared with the current last
							// row, using the same 300-second rule as sending.
							if(pd.getTime()-Long.parseLong(listViewData.get(listViewData.size()-1).get("time").toString()) >= 5*60){
								map.put("showTime", true);
							}
						}
						if(listViewData == null){
							listViewData = new ArrayList<HashMap<String,Object>>();
						}
						listViewData.add(map);
					}
					if(adapter == null){
						adapter = new ChatListViewAdapter(PersonChatActivity.this, listViewData);
						listView.getRefreshableView().setAdapter(adapter);
					}
				}
				
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
			if(listView != null){
				if(adapter !=null ){
					adapter.notifyDataSetChanged();
					if(listViewData != null && listViewData.size() > 0){
						// Scrolls to the last row through the handler after 300 ms, after the
						// adapter has redrawn.
						scroll_to_index = listViewData.size()-1;
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								myHandler.sendEmptyMessage(SET_SELECTION_TO);
							}
							
						},300);
					}
				}
				
				listView.onRefreshComplete();
			}
			super.onPostExecute(details);
		}
	}
	
	/**
	 * Loads an older page and inserts it above the existing rows.
	 */
	private class LoadMoreMessageTask extends AsyncTask<Void,Void,ArrayList<PersonChatDetail>>{
		private int beginIndex = 0;
		public LoadMoreMessageTask(int beginIndex){
			this.beginIndex = beginIndex;
		}
		@Override
		protected ArrayList<PersonChatDetail> doInBackground(Void... params) {
			ArrayList<PersonChatDetail> details = null;
			try {
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				details = db.getAllMessageBySessionId(sessionId,this.beginIndex,offset,lastId);
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
			return details;
		}

		@Override
		protected void onPostExecute(ArrayList<PersonChatDetail> details) {
			try {
				if(details != null && details.size() > 0){
					for(int i=0;i<details.size();i++){
						PersonChatDetail pd = details.get(i);
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("name", pd.getSpeakerName());
						map.put("content", pd.getContent());
						map.put("time", pd.getTime());
						map.put("userHeader", pd.getSpeakerHeader());
						map.put("type", pd.getType());
						map.put("sendStatus", pd.getSendStatus());
						map.put("speakerId", pd.getSpeakerId());
						map.put("showTime", false);
						map.put("need_send", false);
						map.put("id", pd.getId());
						if(listViewData!= null && listViewData.size() > 0 ){
							// Before each insert, the current top row gets showTime if it is at
							// least 300 s newer than the row going in above it. For example, with
							// a top row at 2000 and an inserted row at 1700, the top row gets a
							// divider.
							if(Long.parseLong(listViewData.get(0).get("time").toString())-pd.getTime() >= 5*60){
								listViewData.get(0).put("showTime", true);
							}
						}
						if(listViewData == null){
							listViewData = new ArrayList<HashMap<String,Object>>();
						}
						// Each element is inserted at index 0, so the order is reversed: a page
						// [X, Y, Z] becomes [Z, Y, X, ...old rows].
						listViewData.add(0,map);
					}
					adapter.notifyDataSetChanged();
					// Selecting the inserted count keeps the previous top row in view. For
					// example, after 20 rows are inserted, the old first row is at index 20.
					scroll_to_index = details.size();
					new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							myHandler.sendEmptyMessage(SET_SELECTION_TO);
						}
						
					},300);
				}
			} catch (Exception e) {
				DortezoLog.logE(e, this);
			}
			if(listView != null){
				if(adapter !=null ){
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
			}
			super.onPostExecute(details);
		}
	}
	
	/**
	 * Binds myHandler to the service so its notices reach this screen; onStop unbinds it, keeping
	 * the two calls paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if(service!=null){
			service.bindHandler(myHandler);
		}
	}

	/**
	 * Sets the application's request time from the "pull_chat" setting, which must parse as an
	 * int; onPause switches it to "pull_chat_slow". In group mode a new timer starts on each
	 * resume, fires at once and then every loadStationPeriodTime ms.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NormalApplication app=(NormalApplication) this.getApplication();
		app.setRequest_time(Integer.parseInt(ConfigManager.getInstance(this).getProperty("pull_chat")));
		if(this.getIntent().getExtras().getInt("route") == 1){
			loadStationInfoTimer = new Timer();
			loadStationInfoTimer.schedule(new LoadStationInfoTask(),0,loadStationPeriodTime);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		NormalApplication app=(NormalApplication) this.getApplication();
		app.setRequest_time(Integer.parseInt(ConfigManager.getInstance(this).getProperty("pull_chat_slow")));
		if(checkNewTimer != null){
			checkNewTimer.cancel();
		}
		// Cancelling the timer in onPause stops station polling while the screen is not in front;
		// onResume creates a fresh timer.
		if(loadStationInfoTimer != null){
			loadStationInfoTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if(service!=null){
			service.unBindHandler(myHandler);
		}
	}

	/**
	 * Timer task that posts a conditional reload request to the UI thread.
	 */
	private class LoadMessageFromDBTask extends TimerTask{

		@Override
		public void run() {
			myHandler.sendEmptyMessage(LOAD_MESSAGE_FROM_DB);
			
		}
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Fetches station info for the route without a progress dialog, which matters because it runs
	 * every ten seconds. The result map must contain is_show_station, and also is_final_station
	 * when it is "1", or equals is called on null. When shown and not final, the next-station
	 * layout is shown and the last-station alert hidden, which undoes the state a final-station
	 * response left. On failure the layout stays as it was.
	 */
	public void loadStationInfo(){
		GetStationInfoAsyncTask task = new GetStationInfoAsyncTask(this,new BlockingUiAsyncTask.OnTaskCompleteListener<HashMap<String,String>>(){

			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
				HashMap<String, String> map = result.getResult();
				if(map.get("is_show_station").equals("1")){
					findViewById(R.id.chat_view_next_station_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.chat_view_last_station_alert_textview).setVisibility(View.GONE);
					findViewById(R.id.chat_view_station_info_layout).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.chat_view_current_station_textview)).setText(map.get("current_station"));
					((TextView)findViewById(R.id.chat_view_current_station_time_textview)).setText(map.get("current_time"));
					((TextView)findViewById(R.id.chat_view_next_station_textview)).setText(map.get("next_station"));
					// At the final station the title switches to the last-station text, the
					// next-station row is hidden and the alert is shown.
					if(map.get("is_final_station").equals("1")){
						((TextView)findViewById(R.id.chat_view_current_station_title_textview)).setText(getResources().getString(R.string.chat_view_last_station_title));
						findViewById(R.id.chat_view_next_station_layout).setVisibility(View.GONE);
						findViewById(R.id.chat_view_last_station_alert_textview).setVisibility(View.VISIBLE);
					}
				}else{
					findViewById(R.id.chat_view_station_info_layout).setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onFailed(BlockingUiAsyncTask.TaskResult<HashMap<String, String>> result) {
				
			}
			
		});
		task.setShowProgressDialog(false);
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("route_id", fr_uid);
		task.execute(map);
	}
	
	/**
	 * Posts LOAD_STATION_INFO from the timer thread so that loadStationInfo runs on the UI thread.
	 */
	private class LoadStationInfoTask extends TimerTask{

		@Override
		public void run() {
			myHandler.sendEmptyMessage(LOAD_STATION_INFO);
		}
		
	}
	
	/**
	 * Posts ON_LAYOUT_CHANGE; the handler has an empty branch for that code.
	 */
	private class LayoutChangeTask extends TimerTask{

		@Override
		public void run() {
			myHandler.sendEmptyMessage(ON_LAYOUT_CHANGE);
		}
	}
	
	/**
	 * Posts MOVE_TO_BOTTOM, which selects one past the last row of listViewData.
	 */
	private class MOVE_TO_BOTTOM_Task extends TimerTask{

		@Override
		public void run() {
			myHandler.sendEmptyMessage(MOVE_TO_BOTTOM); 
		}
	}

	/**
	 * Chat and group pushes whose parameter equals fr_uid show no push layer while this
	 * conversation is open; every other push goes to the base class.
	 */
	@Override
	public void showPushLayer(PushData pd){
		if(pd.mType == PushData.PushType.CHAT || pd.mType == PushData.PushType.GROUP){
			if(!pd.mParam.equals(fr_uid)){
				super.showPushLayer(pd);
			}
		}else{
			super.showPushLayer(pd);
		}
	}
	
	/**
	 * A chat or group push for this conversation is not passed to the base class. If it is the
	 * global pending push, that push is cleared and cancelAll is called, which removes all of the
	 * app's notifications, not only this chat's.
	 */
	@Override
	public void dealPush(PushData pushData){
		if(pushData.mType == PushData.PushType.CHAT || pushData.mType == PushData.PushType.GROUP){
			if(!pushData.mParam.equals(fr_uid)){
				super.dealPush(pushData);
			}else{
				if (pushData == GlobalVariables.pushData) {
					GlobalVariables.pushData = null;
					NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
			}
		}else{
			super.dealPush(pushData);
		}
	}
	
	/**
	 * Gives other code the handler, so it can post this screen's message codes onto the UI thread.
	 */
	public Handler getMyHandler(){
		return myHandler;
	}
}
