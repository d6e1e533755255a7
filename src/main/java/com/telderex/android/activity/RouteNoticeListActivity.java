/*
 * Shows a paged, pull-to-refresh list of notices for one route, whose id comes from the launching
 * intent's "route_id" extra. onCreate runs init, which wires the list and fetches the first page.
 * getMessage stores each fetched page in notices, getData flattens it into maps appended to the
 * shared data list behind the adapter, and currentPage then advances. Pulling down resets paging
 * and sets data to null so the next successful fetch builds a new adapter, while pulling up
 * fetches the next page. showBottom opens a panel that rejects one application through
 * DealRouteAsyncTask, and route notice pushes refresh the list instead of taking the base push
 * handling.
 */
package com.telderex.android.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.RouteNoticeListViewAdapter;
import com.telderex.android.api.route.DealRouteAsyncTask;
import com.telderex.android.api.user.notice.GetRouteNoticeAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalService;
import com.telderex.android.push.PushData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortezo.android.common.api.model.NormalNotice;
import com.dortezo.android.common.api.model.Notice;
import com.dortezo.android.common.api.model.OrdersNotice;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.SoftInputManager;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RouteNoticeListActivity extends NormalActivity {
	/**
	 * Holds only the most recently fetched page; getData reads it to append rows.
	 */
	private ArrayList<Notice> notices;
	/**
	 * Rows the adapter displays; when null or empty, the next non-empty page builds a new adapter
	 * instead of appending.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private RouteNoticeListViewAdapter adapter;
	private Handler myHandler;
	/**
	 * Page size sent as "num"; the offset is currentPage * pageCount, so after two loaded pages
	 * the request asks for offset 20.
	 */
	private int pageCount = 10;
	private int currentPage = 0;
	private PullToRefreshListView listView;
	private OnViewClickManager listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_notice_list);
		loadNotice();
		// Bound to the service in onStart and unbound in onStop, which both run after onCreate, so
		// creating it after loadNotice is fine.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == GlobalVariables.NOTICE_HANDLER) {
				}
			}
		};
	}
	public void loadNotice() {
		init();
	}
	
	/**
	 * Opens the bottom reject panel for one list row; resultTextView, buttonLayout and
	 * data/position belong to that row and are updated only after the server accepts the
	 * rejection.
	 */
	public void showBottom(String name, final String apply_id, final String msg_id,
			final TextView resultTextView, final LinearLayout buttonLayout,final List<HashMap<String, Object>> data, final int position) {
		TextView nameTv=(TextView) findViewById(R.id.refuse_mgs_name_text);
		nameTv.setText("拒绝"+name+"的请求");
		findViewById(R.id.message_list_bottom_layout).setVisibility(View.VISIBLE);
		final EditText contentEt=(EditText) findViewById(R.id.refuse_mgs_content_edittext);
		contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Clears the field only while it still holds the hint text, so typed text survives
				// refocusing.
				if(hasFocus && contentEt.getText().toString().equals("可输入拒绝理由")){
					contentEt.setText("");
				}
			}
		});
				
		findViewById(R.id.refuse_mgs_submit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("apply_id", apply_id);
				map.put("action", "reject");
				String con=contentEt.getText().toString();
				// The untouched hint text is sent as an empty reason.
				if(contentEt.getText().toString().equals("可输入拒绝理由")){
					con="";
				}
				try {

					// The reason is sent URL-encoded as UTF-8; if encoding throws, the raw text is
					// sent instead.
					map.put("reject_reason", URLEncoder.encode(con,"UTF-8"));	
	  
				} catch (Exception e) {
					map.put("reject_reason", con);
					DortezoLog.logE(e, this);
				}
				map.put("msg_id", msg_id);
				// The text is set now but becomes visible only in onSuccess.
				resultTextView.setText("已拒绝申请");
				DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(RouteNoticeListActivity.this,
						new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						buttonLayout.setVisibility(View.GONE);
					    resultTextView.setVisibility(View.VISIBLE);
					    // Marks the row as rejected ("2") in the shared list so the row keeps that
					    // state when the adapter redraws it.
					    data.get(position).put("status", "2");
					    findViewById(R.id.message_list_bottom_layout).setVisibility(View.GONE);
					    SoftInputManager.hideSoftInput(RouteNoticeListActivity.this);
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						showToast(result.getMessage());
					}
				});
				dealRouteTask.execute(map);
			}
		});
		findViewById(R.id.refuse_mgs_cancle_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.message_list_bottom_layout).setVisibility(View.GONE);
				SoftInputManager.hideSoftInput(RouteNoticeListActivity.this);
			}
		});
		
	}
	/**
	 * Requests one page at the current offset; the activity must have been started with a
	 * "route_id" extra, since getExtras() returning null would throw here.
	 */
	public void getMessage() {
		final HashMap<String, String> map = new HashMap<String, String>();
		String uid = ConfigManager.getInstance(this).getProperty("user_id");
		// The user id is sent only when one is stored and non-empty.
		if (uid != null && !"".equals(uid)) {
			map.put("uid", uid);
		}
		map.put("route_id", getIntent().getExtras().getString("route_id"));
        
		map.put("num", "" + pageCount);
		map.put("offset", "" + currentPage * pageCount);
		GetRouteNoticeAsyncTask getNoticesTask = new GetRouteNoticeAsyncTask(this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Notice>>() {
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Notice>> result) {
						Intent loadMessageIntent = new Intent();
						// The broadcast goes out after every successful fetch, including an empty
						// one.
						loadMessageIntent.setAction(NormalService.LOAD_MESSAGE_RECEIVER_TAG);
						sendBroadcast(loadMessageIntent);
						notices = result.getResult();
						// On an empty page currentPage is not advanced, so the next pull-up asks
						// for the same offset again.
						if (notices == null || notices.size() <= 0) {
							showToast("没有更多通知了");
						} else {
							// The first page builds the adapter from getData; later pages are
							// appended to the same list and the adapter is notified.
							if (data == null || data.size() <= 0) {
								initListView();
							} else {
								getData();
								adapter.notifyDataSetChanged();
								
							}
							currentPage++;
						}
						// Called on both success and failure so the pull indicator always stops.
						listView.onRefreshComplete();
						
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<ArrayList<Notice>> result) {
						showToast(result.getMessage());
						listView.onRefreshComplete();
					}
				});
		getNoticesTask.execute(map);
	}

	/**
	 * Sets up listeners once and triggers the first fetch; called from onCreate through
	 * loadNotice.
	 */
	public void init() {

		listView = (PullToRefreshListView) findViewById(R.id.message_list__listview);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessage();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (data == null) {
					return;
				}
				// Click positions are one ahead of data, so the first row of data is clicked as i
				// == 1.
				String str = data.get(i - 1).get("type").toString();
				// Only type "6" rows navigate; getData always stores is_driver for them, so the
				// Boolean cast gets a value.
				if ("6".equals(str)) {
					onOrderClick((Boolean) data.get(i - 1).get("is_driver"));
				}
			}
		});
		
		listener = new OnViewClickManager();
		findViewById(R.id.message_list_back_button).setOnClickListener(listener);
		findViewById(R.id.message_list__edit_button).setOnClickListener(listener);

		getMessage();
	}
	
	/**
	 * Opens the driver or passenger order screen and passes on this activity's route_id.
	 */
	public void onOrderClick(boolean is_driver) {
		Intent intent = null;
		if (is_driver) {
			intent = new Intent(this, OrderDriverActivity.class);
		} else {
			intent = new Intent(this, OrderPassengerActivity.class);
		}
		Bundle bundle=new Bundle();
		bundle.putString("route_id", getIntent().getExtras().getString("route_id"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private class OnViewClickManager implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_list_back_button:
				onBackPressed();
				break;
		    default:break;
			}
		}
	}

	
	public void initListView() {
		adapter = new RouteNoticeListViewAdapter(this, getData());
		listView.setAdapter(adapter);
		listView.onRefreshComplete();
	}

	public void refreshListView() {
		// 刷新数据
		currentPage = 0;
		// Old rows stay on screen until the next successful fetch replaces the adapter; on failure
		// data stays null and the old adapter remains.
		data = null;
		getMessage();
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends every notice in notices to data without clearing it and returns the same list, so
	 * calling it twice for one page duplicates its rows.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		if (notices != null && notices.size() > 0) {
			for (Notice nc : notices) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("msg_type", nc.getMsg_type());
				// Types 1, 2, 5, 6, and type 4 with msg_type "1", are read as OrdersNotice; other
				// type 4 notices as NormalNotice; type 7 as OrdersNotice with fewer keys; any
				// other type yields a row holding only msg_type.
				if (nc.getType().equals("2") || nc.getType().equals("1") || nc.getType().equals("5")
						|| nc.getType().equals("6") || ((nc.getType().equals("4")) && (nc.getMsg_type().equals("1")))) {
					// Only types 1 and 2 carry an apply_id, which the reject flow needs.
					if (nc.getType().equals("2") || nc.getType().equals("1")) {
						map.put("apply_id", ((OrdersNotice) nc).getApply_id());
					}
					map.put("type", ((OrdersNotice) nc).getType());
					map.put("from_uid", ((OrdersNotice) nc).getFrom_uid());
					map.put("title", ((OrdersNotice) nc).getTitle());
					map.put("content", ((OrdersNotice) nc).getContent());
					map.put("route_id", ((OrdersNotice) nc).getRoute_id());
					map.put("status", ((OrdersNotice) nc).getStatus());
					map.put("create_time", ((OrdersNotice) nc).getCreate_time());
					map.put("msg_id", ((OrdersNotice) nc).getMsg_id());
					map.put("is_driver", nc.isIs_driver());
					map.put("identity", ((OrdersNotice) nc).getIdentity());
					map.put("send_user_name", ((OrdersNotice) nc).getSend_user_name());
					map.put("header_url", ((OrdersNotice) nc).getUserHeaader());
					map.put("remark", ((OrdersNotice) nc).getRemark());
					map.put("start_name", ((OrdersNotice) nc).getStart_name());
					map.put("end_name", ((OrdersNotice) nc).getEnd_name());
					map.put("start_time", ((OrdersNotice) nc).getStart_name());
					map.put("long_flag", ((OrdersNotice) nc).getLong_flag());
					map.put("route_category", ((OrdersNotice) nc).getRoute_category());
					// For long_flag "1", start_time becomes the schedule text plus the hour and
					// minute of the parsed start time and the departure suffix, e.g. a start at
					// 08:30 gives schedule text, " 08:30", then the suffix; if parsing fails only
					// the schedule text is stored.
					if (((OrdersNotice) nc).getLong_flag().equals("1")) {
						String tempTime=((OrdersNotice) nc).getScheduleStrByEveryDay(((OrdersNotice) nc).getRoute_schedule());
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS", Locale.CHINA);
				        try {
							tempTime +=  " "  +  sdf.format(
									sdf2.parse(((OrdersNotice) nc).getStart_time())) + " 出发";
						} catch (ParseException e) {
							e.printStackTrace();
						}
						map.put("start_time",tempTime);
					}else{
						// Otherwise the raw start time string is shown unchanged.
						map.put("start_time", ((OrdersNotice) nc).getStart_time());
					}
				} else if (nc.getType().equals("4")) {
					map.put("type", ((NormalNotice) nc).getType());
					map.put("from_uid", ((NormalNotice) nc).getFrom_uid());
					map.put("title", ((NormalNotice) nc).getTitle());
					map.put("content", ((NormalNotice) nc).getContent());
					map.put("status", ((NormalNotice) nc).getStatus());
					map.put("create_time", ((NormalNotice) nc).getCreate_time());
					map.put("msg_id", ((NormalNotice) nc).getMsg_id());
					map.put("send_user_name", ((NormalNotice) nc).getSend_user_name());
					map.put("header_url", ((NormalNotice) nc).getUserHeader());
					map.put("remark", ((NormalNotice) nc).getRemark());
				} else if (nc.getType().equals("7")) {
					map.put("type", ((OrdersNotice) nc).getType());
					map.put("from_uid", ((OrdersNotice) nc).getFrom_uid());
					map.put("title", ((OrdersNotice) nc).getTitle());
					map.put("content", ((OrdersNotice) nc).getContent());
					map.put("status", ((OrdersNotice) nc).getStatus());
					map.put("create_time", ((OrdersNotice) nc).getCreate_time());
					map.put("msg_id", ((OrdersNotice) nc).getMsg_id());
					map.put("send_user_name", ((OrdersNotice) nc).getSend_user_name());
					map.put("header_url", ((OrdersNotice) nc).getHeaderUrl());
					map.put("remark", ((OrdersNotice) nc).getRemark());
					map.put("route_id", ((OrdersNotice) nc).getRoute_id());
				}
				data.add(map);
			}
		}
		return data;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// The service may not exist yet, in which case the handler is simply not bound.
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null) {
			service.bindHandler(myHandler);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null) {
			service.unBindHandler(myHandler);
		}
	}

	@Override
	public void showPushLayer(PushData pushData) {
		// A route notice push while this screen is showing reloads the list from the first page
		// and shows no push layer.
		if (pushData.mType == PushData.PushType.NOTICE) {
			String subType = pushData.mSubType;
			if ("route".equals(subType)) {
				refreshListView();
				return;
			}
		}
		super.showPushLayer(pushData);
	}
	
	@Override
	public void dealPush(PushData pushData) {
		if (pushData.mType == PushData.PushType.NOTICE) {
			String subType = pushData.mSubType;
			if ("route".equals(subType)) {
				// Clears the global pending push and all notifications only when this push is that
				// same object; other route notice pushes are ignored, and none reach the base
				// handler.
				if (pushData == GlobalVariables.pushData) {
					GlobalVariables.pushData = null;
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}
				return;
			}
		}
		super.dealPush(pushData);
	}
}
