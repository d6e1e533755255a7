/*
 * A LinearLayout that inflates a message list layout, fetches notices for the stored user id with
 * an async request task, and turns each notice into a key/value map for a list adapter. getMessage
 * starts the request. On success, the returned notices are stored in a field and initListView
 * rebuilds the adapter from getData. The back button hands control to a MessageView, which must be
 * supplied through setMessageView before it is clicked.
 */
package com.telderex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.calrilia.android.R;

import com.telderex.android.adapter.MessageListViewAdapter;
import com.telderex.android.api.user.notice.GetNoticeRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.model.CarpoolNotice;
import com.dortezo.android.common.api.model.Notice;
import com.dortezo.android.common.api.model.OrdersNotice;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.notice.GetNoticeRequestListener;
import com.dortezo.android.common.api.user.notice.GetNoticeRequestResult;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListView extends LinearLayout  {


	/**
	 * Used for inflation, the config lookup and the request task. The request callbacks cast it to
	 * NormalActivity to show toasts.
	 */
	private Context context;
	/**
	 * Stays null until a successful request assigns it. getData treats null the same as an empty
	 * list.
	 */
	private ArrayList<Notice> notices;
    
    private OnViewClickManager listener;
    private MessageView messageView;
    
    private MyListView listView;
	private boolean hasLoad;
    
    private User user ;
    
    public MessageListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

    public void setMessageView(MessageView messageView ) {
    	 this.messageView = messageView;
    }
	
     
    public void getMessage() {

		HashMap<String, String> map = new HashMap<String, String>();
		// When user_id is missing or empty, no "uid" entry is added and the task runs with an
		// empty parameter map.
		String uid = ConfigManager.getInstance(context).getProperty("user_id");
		if (uid != null && !"".equals(uid)) {
			map.put("uid", uid);
		}
		GetNoticeRequestTask getNoticeRequestTask = new GetNoticeRequestTask(context, new GetNoticeRequestListener() {

			@Override
			public void onSuccess(GetNoticeRequestResult result) {
				// A result delivered to onSuccess can still report failure. In that case its
				// message is shown as a toast and the list is not rebuilt.
				if (result.isIfSucess()) {
				    notices  = result.getNotices();
					initListView();
				} else {
					((NormalActivity) context).showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(GetNoticeRequestResult result) {
				((NormalActivity) context).showToast(result.getResultMsg());
			}

			@Override
			public void updateProgress(int progress) {
			}
		});
		getNoticeRequestTask.execute(map);
		// This is set as soon as the task is started, before any result arrives, so it does not
		// mean the notices are present.
		hasLoad = true;
	}
    
	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Both constructors call this. listView and the two button listeners exist only after the
	 * layout has been inflated here.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.message_list, this);
        listView = (MyListView) findViewById(R.id.message_list__listview);
				
		listener = new OnViewClickManager();
        findViewById(R.id.message_list_back_button).setOnClickListener(listener);
		findViewById(R.id.message_list__edit_button).setOnClickListener(listener);
   
		
	}
	
	public void initListView() {

		// A new adapter is built from the current notices on each call, replacing whatever the
		// list showed before.
		listView.setAdapter(new MessageListViewAdapter(context, getData(null)));
	}

	
	/**
	 * Each notice becomes one map holding the shared keys, plus extra keys chosen by its type
	 * string. For example, type "2" adds route_id, car_id, price and end_time, while type "4" adds
	 * only create_time, route_name and send_user_name. Any other type keeps just the shared keys.
	 * Re-putting create_time replaces the earlier value with the subclass getter's value.
	 */
	public  ArrayList<HashMap<String, Object>> getData(ArrayList<Route> routeList) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		if(notices!=null && notices.size()>0){
			for (Notice nc:notices) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", nc.getType());
				map.put("from_uid", nc.getFrom_uid());
				map.put("content", nc.getContent());
				map.put("create_time", nc.getCreate_time());
				map.put("msg_id", nc.getMsg_id());
				map.put("status", nc.getStatus());
				map.put("content", nc.getContent());
				// getType must not return null. A type "2" notice must be an OrdersNotice, and
				// types "1" and "4" must be CarpoolNotice, or the cast throws ClassCastException.
				if(nc.getType().equals("2")){ //订单消息
					map.put("route_id", ((OrdersNotice)nc).getRoute_id());
					map.put("car_id", ((OrdersNotice)nc).getCar_id());
					map.put("price", ((OrdersNotice)nc).getPrice());
					map.put("end_time", ((OrdersNotice)nc).getEnd_time());
					map.put("create_time", ((OrdersNotice)nc).getCreate_time());
					map.put("route_name", ((OrdersNotice)nc).getRoute_name());
					map.put("send_user_name", ((OrdersNotice)nc).getSend_user_name());
					map.put("apply_id", ((OrdersNotice)nc).getApply_id());
				}else if(nc.getType().equals("1")){ //普通公告类型
					map.put("route_id", ((CarpoolNotice)nc).getRoute_id());
					map.put("create_time", ((CarpoolNotice)nc).getCreate_time());
					map.put("route_name", ((CarpoolNotice)nc).getRoute_name());
					map.put("send_user_name",((CarpoolNotice)nc).getSend_user_name());
					map.put("apply_id", ((CarpoolNotice)nc).getApply_id());
				}else if(nc.getType().equals("4")){  //座位变化
					map.put("create_time", ((CarpoolNotice)nc).getCreate_time());
					map.put("route_name", ((CarpoolNotice)nc).getRoute_name());
					map.put("send_user_name", ((CarpoolNotice)nc).getSend_user_name());
				}
				data.add(map);
			}
		}
		return data;
	}
    
	
	/**
	 * Dispatches on the clicked view's id. The edit button case currently performs no action.
	 */
	private class OnViewClickManager implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_list_back_button:
				// messageView is null unless setMessageView was called first.
				messageView.showSystemMessageView();
				break;
			case R.id.message_list__edit_button:
				break;
			}
		}

	}
}
