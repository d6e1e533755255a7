/*
 * Shows the user's notices in a paged pull-to-refresh list and lets the user reject a request with
 * a reason. init wires up the pull gestures and calls getMessage, which asks the server for
 * pageCount notices starting at currentPage * pageCount. When a page arrives, getData turns each
 * notice into a map of fields and appends it to the shared data list that the adapter displays,
 * and currentPage advances. Pulling down resets paging and drops the rows before fetching, so the
 * next success builds a new adapter. showBottom opens a reject panel, and a successful reject
 * updates that row's status in data.
 */
package com.telderex.android.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.NoticeListViewAdapter;
import com.telderex.android.api.route.DealRouteAsyncTask;
import com.telderex.android.api.user.notice.GetNoticeAsyncTask;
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

public class NoticeListActivity extends NormalActivity {

	private OnViewClickManager listener;
	private NoticeListViewAdapter adapter;
	/**
	 * Holds only the latest page returned by the server; getData converts it and appends it to
	 * data.
	 */
	private ArrayList<Notice> notices;
	private PullToRefreshListView listView;
	/**
	 * Accumulated rows shared with the adapter; null or empty tells getMessage that no adapter has
	 * been built for the current list yet.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Page size; for example, with currentPage 2 the request offset is 20.
	 */
	private int pageCount = 10;
	/**
	 * Counts the pages loaded so far and is incremented only when a non-empty page arrives.
	 */
	private int currentPage = 0;
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		GlobalVariables.setNoticeCount(0);
		loadNotice();

		// Registered with the service in onStart and unregistered in onStop; its NOTICE_HANDLER
		// branch takes no action.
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
	 * Every call replaces the submit and cancel listeners, so a submit always rejects the most
	 * recently shown request, using the apply_id, msg_id, row views and data position captured
	 * here.
	 */
	public void showBottom(String name, final String apply_id, final String msg_id, final TextView resultTextView, final LinearLayout buttonLayout, final List<HashMap<String, Object>> data, final int position) {
		TextView nameTv = (TextView) findViewById(R.id.refuse_mgs_name_text);
		nameTv.setText("拒绝" + name + "的请求");
		findViewById(R.id.message_list_bottom_layout).setVisibility(View.VISIBLE);
		final EditText contentEt = (EditText) findViewById(R.id.refuse_mgs_content_edittext);
		contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Clears the field on focus only if it still holds the hint text, so a reason
					// the user has typed is kept.
					if (contentEt.getText().toString().equals("可输入拒绝理由")) {
						contentEt.setText("");
					}
				}
			}
		});
		findViewById(R.id.refuse_mgs_submit_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("apply_id", apply_id);
				map.put("action", "reject");
				String con = contentEt.getText().toString();
				// If the hint text is still there, no reason was typed, so an empty reason is
				// sent.
				if (contentEt.getText().toString().equals("可输入拒绝理由")) {
					con = "";
				}
				// The reason is URL-encoded as UTF-8; if encoding throws, the raw text is sent and
				// the error is logged.
				try {
					map.put("reject_reason", URLEncoder.encode(con, "UTF-8"));
				} catch (Exception e) {
					map.put("reject_reason", con);
					DortezoLog.logE(e, this);
				}
				map.put("msg_id", msg_id);
				// The text is set before the request, but the view only becomes visible when
				// onSuccess shows it.
				resultTextView.setText("已拒绝申请");
				DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(NoticeListActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						buttonLayout.setVisibility(View.GONE);
						resultTextView.setVisibility(View.VISIBLE);
						// Writing status "2" into the shared row map keeps the rejected state when
						// the adapter rebinds the row.
						data.get(position).put("status", "2");
						findViewById(R.id.message_list_bottom_layout).setVisibility(View.GONE);
						SoftInputManager.hideSoftInput(NoticeListActivity.this);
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
				SoftInputManager.hideSoftInput(NoticeListActivity.this);
			}
		});
	}

	public void getMessage() {
		// uid is sent only when the stored user id is non-null and non-empty. For example,
		// currentPage 1 with pageCount 10 sends num "10" and offset "10".
		HashMap<String, String> map = new HashMap<String, String>();
		String uid = ConfigManager.getInstance(NoticeListActivity.this).getProperty("user_id");
		if (null != uid && !"".equals(uid)) {
			map.put("uid", uid);
		}
		map.put("num", "" + pageCount);
		map.put("offset", "" + currentPage * pageCount);
		GetNoticeAsyncTask getNoticesTask = new GetNoticeAsyncTask(this, new BlockingUiAsyncTask.OnTaskCompleteListener<ArrayList<Notice>>() {
			@Override
			public void onSuccess(BlockingUiAsyncTask.TaskResult<ArrayList<Notice>> result) {
				notices = result.getResult();
				if (notices != null && notices.size() > 0) {
					// If rows already exist, the page is appended and the adapter notified. With
					// no rows (the first load, or after refreshListView), initListView builds the
					// adapter instead.
					if (data != null && data.size() > 0) {
						getData();
						adapter.notifyDataSetChanged();
					} else {
						initListView();
					}
					// Advancing only after a non-empty page means an empty or failed page is
					// retried with the same offset.
					currentPage++;
				} else {
					showToast("没有更多通知了");
				}
				// Ends the pull indicator on both success and failure.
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

	public void init() {
		listView = (PullToRefreshListView) findViewById(R.id.message_list__listview);
		// Pulling down reloads from the first page; pulling up loads the next page.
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
		listener = new OnViewClickManager();
		findViewById(R.id.message_list_back_button).setOnClickListener(listener);
		findViewById(R.id.message_list__edit_button).setOnClickListener(listener);
		getMessage();
	}

	public void initListView() {
		// getData appends the current page to data and hands the adapter that same list, so later
		// appends in getMessage become visible through notifyDataSetChanged.
		adapter = new NoticeListViewAdapter(this, getData());
		listView.setAdapter(adapter);
		listView.onRefreshComplete();
	}

	public void refreshListView() {
		// Resetting paging and dropping the rows routes the next successful response through
		// initListView, which replaces the adapter instead of appending.
		currentPage = 0;
		data = null;
		getMessage();
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates data if it is null, then appends one map per notice in notices and returns the same
	 * list. It is meant to be called once per received page, because a second call without a new
	 * page appends the same notices again.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
		}
		if (notices != null && notices.size() > 0) {
			for (Notice nc : notices) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("msg_type", nc.getMsg_type());

				// 订单类通知为 OrdersNotice，类型 4 的其余通知为 NormalNotice
				if (nc.getType().equals("2") || nc.getType().equals("1") || nc.getType().equals("5") || (nc.getType().equals("4") && nc.getMsg_type().equals("1"))) {
					// apply_id is stored only for types 1 and 2, the rows whose reject request
					// sends it.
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
					map.put("identity", ((OrdersNotice) nc).getIdentity());
					map.put("send_user_name", ((OrdersNotice) nc).getSend_user_name());
					map.put("header_url", ((OrdersNotice) nc).getUserHeaader());
					map.put("remark", ((OrdersNotice) nc).getRemark());
					map.put("start_name", ((OrdersNotice) nc).getStart_name());
					map.put("end_name", ((OrdersNotice) nc).getEnd_name());
					map.put("start_time", ((OrdersNotice) nc).getStart_name());
					map.put("long_flag", ((OrdersNotice) nc).getLong_flag());
					map.put("route_category", ((OrdersNotice) nc).getRoute_category());
					// With long_flag "1", start_time is replaced by the schedule string plus the
					// clock part of the start time and a departure suffix, for example a start of
					// 08:30 gives "<schedule> 08:30 出发". If parsing fails, only the schedule
					// string is stored.
					if (((OrdersNotice) nc).getLong_flag().equals("1")) {
						String tempTime = ((OrdersNotice) nc).getScheduleStrByEveryDay(((OrdersNotice) nc).getRoute_schedule());
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS", Locale.CHINA);
						try {
							tempTime = tempTime + " " + sdf.format(sdf2.parse(((OrdersNotice) nc).getStart_time())) + " 出发";
						} catch (ParseException e) {
							e.printStackTrace();
						}
						map.put("start_time", tempTime);
					} else {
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
				}
				// Every notice adds a row, whatever its type.
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * Handles clicks from both header buttons, but only the back button has a case, which calls
	 * onBackPressed.
	 */
	private class OnViewClickManager implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_list_back_button:
				onBackPressed();
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The handler is bound only while the activity is visible, between onStart and onStop.
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (null != service) {
			service.bindHandler(myHandler);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		NormalService service = GlobalVariables.getInstance().getService(this);
		if (null != service) {
			service.unBindHandler(myHandler);
		}
	}

	@Override
	public void showPushLayer(PushData pd) {
		// A system notice push that arrives while this list is open reloads the list from the
		// first page instead of showing the default push layer. All other pushes go to the
		// superclass.
		if (pd.mType == PushData.PushType.NOTICE) {
			String subType = pd.mSubType;
			if ("system".equals(subType)) {
				// 系统通知
				refreshListView();
				return;
			}
		}

		super.showPushLayer(pd);
	}

	@Override
	public void dealPush(PushData pushData) {
		if (pushData.mType == PushData.PushType.NOTICE) {
			String subType = pushData.mSubType;
			if ("system".equals(subType)) {
				// 系统通知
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
