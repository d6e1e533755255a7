/*
 * Shows a passenger's orders on one route as a sectioned list and lets each bill be inspected,
 * rated or paid. onResume reads route_id and loads from offset 0. An idle scroll with the last row
 * visible advances offset by NUM and loads the next page, which loadOrders appends to
 * orderDetails. The scroll listener, loadOrders and its callbacks share offset, isGettingData and
 * isAllGet, so only one request runs at a time. Paying, or a passenger pay push, reloads from
 * offset 0 so that bill states refresh.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import cn.calrilia.android.R;

import com.telderex.android.adapter.OrderPassengerSectionedAdapter;
import com.telderex.android.adapter.OrderPassengerSectionedAdapter.OrderPassagerContentClickListener;
import com.telderex.android.api.pay.BuyInsuranceTask;
import com.telderex.android.api.pay.OrderPassengerListRequestTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.push.PushData.PushType;
import com.telderex.android.view.PinnedHeaderListView;
import com.dortezo.android.common.api.model.ChargeDetail;
import com.dortezo.android.common.api.model.Insurance;
import com.dortezo.android.common.api.model.OrderDetail;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import standin.pay.PayService;

/**
 * 乘客在一条路线上的订单，按日期分段(固定段头)，滚动到底时每次再加载 NUM 条。每笔账单可查看保险信息、
 * 评价车主、支付(可同时购买保险)。
 */
public class OrderPassengerActivity extends NormalActivity {

	/**
	 * Takes the list's place when the first page comes back null or empty.
	 */
	private View emptyView;

	private String routeId = null;

	private PinnedHeaderListView listView;
	private OrderPassengerSectionedAdapter sectionedAdapter;

	/**
	 * Row offset of the page being requested; 0 means a full reload. After two appended pages it
	 * is 20.
	 */
	private int offset = 0;
	/**
	 * Page size sent as "num". A page shorter than this marks the end of the list.
	 */
	private final int NUM = 10;

	/**
	 * Set once a page returns fewer than NUM rows or none, which stops scroll loading. Every
	 * loadOrders call resets it.
	 */
	private boolean isAllGet = false;
	/**
	 * True from the start of loadOrders until either callback runs. It blocks both the scroll
	 * trigger and re-entry into loadOrders.
	 */
	private boolean isGettingData = false;

	/**
	 * Accumulated orders of all loaded pages. It is non-empty only after a first page succeeded,
	 * and onSuccess uses that to choose append over first load.
	 */
	private ArrayList<OrderDetail> orderDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_passenger);

		emptyView = findViewById(R.id.empty_view);

		findViewById(R.id.order_pasenger_back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		listView.setOnScrollListener(new OnScrollListener() {
			// Written by onScroll and read when scrolling stops.
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动且最后一行可见时加载下一页
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && sectionedAdapter != null
						&& lastItemIndex == sectionedAdapter.getCount() - 1 && !isAllGet && !isGettingData) {
					// Advanced before the request. If the request fails, onFailed steps it back by
					// NUM.
					offset = offset + NUM;
					loadOrders();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible row 5 with 6 rows visible gives index 10; with getCount()
				// 11 that is the last row, so an idle scroll loads more.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_div);
		// The dot_line background is built from img_div and GlobalVariables.SCREEN_WIDTH by
		// ImageUtils.createRepeater.
		findViewById(R.id.dot_line).setBackgroundDrawable(
				new BitmapDrawable(ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH, bmp)));
	}

	OrderPassagerContentClickListener orderPassagerContentClickListener = new OrderPassagerContentClickListener() {

		@Override
		public void onInsuranceInfoClick(Insurance is) {
			// The price is parsed as a float and divided by 100: "1500" shows as 15.0. The free
			// note is added only when isFree is exactly "yes".
			new AlertDialog.Builder(OrderPassengerActivity.this).setTitle(is.name)
					.setMessage("保险费用" + Float.parseFloat(is.price) / 100 + "元"
							+ ("yes".equals(is.isFree) ? "(友车免费赠送)" : ""))
					.setPositiveButton("确定", null).show();
		}

		@Override
		public void onPassengerAssessClick(ChargeDetail cd) {
			// type 不为 "1" 时评价车主
			Intent intent = new Intent(OrderPassengerActivity.this, EvaluateActivity.class);
			Bundle bd = new Bundle();
			// EvaluateActivity gets the bill's user, this route and the bill's trade number.
			bd.putSerializable("user", cd.user);
			bd.putString("type", "0");
			bd.putString("route_id", routeId);
			bd.putString("trade_no", cd.tradeNo);
			intent.putExtras(bd);
			startActivity(intent);
		}

		@Override
		public void onPassengerPayClick(final ChargeDetail cd, boolean isBuy) {
			// Without insurance the bill is paid at once. With insurance, BuyInsuranceTask for
			// this trade_no must succeed first; on failure only its message is shown and nothing
			// is paid.
			if (!isBuy) {
				pay(cd);
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("trade_no", cd.tradeNo);
			new BuyInsuranceTask(OrderPassengerActivity.this, new OnTaskCompleteListener<String>() {

				@Override
				public void onSuccess(TaskResult<String> result) {
					pay(cd);
				}

				@Override
				public void onFailed(TaskResult<String> result) {
					showToast(result.getMessage());
				}
			}).execute(map);
		}
	};

	/**
	 * 支付宝支付(tradeNo、chargePrice、paySubject、payBody、payExpiredTime)，交给支付服务(stubs/pay 的替身)；
	 * 未支付时提示，然后重新加载显示账单的状态。
	 */
	private void pay(ChargeDetail cd) {
		// A false return only adds a toast; the reload below runs either way.
		if (!PayService.pay(cd.tradeNo, cd.chargePrice, cd.paySubject, cd.payBody, cd.payExpiredTime)) {
			showToast("支付未完成，账单" + cd.tradeNo + "仍未支付");
		}
		// Offset 0 makes loadOrders drop the adapter and the list and rebuild them from the first
		// page.
		offset = 0;
		loadOrders();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本界面(包括评价返回)都从第一页重新加载
		routeId = getIntent().getExtras().getString("route_id");
		offset = 0;
		loadOrders();
	}

	/**
	 * 加载订单列表。offset 为 0 时重新加载，否则追加下一页
	 */
	private void loadOrders() {
		// A call made while a request is pending is dropped, not queued.
		if (isGettingData) {
			return;
		}

		isGettingData = true;
		// Reset so that a reload can page again after the end was reached.
		isAllGet = false;

		// Clearing orderDetails here sends the coming onSuccess into the first-load branch, which
		// builds a new adapter.
		if (offset == 0) {
			if (sectionedAdapter != null) {
				sectionedAdapter.clear();
				sectionedAdapter = null;
			}

			if (orderDetails != null) {
				orderDetails.clear();
			}
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("rid", routeId);
		map.put("offset", String.valueOf(offset));
		map.put("num", String.valueOf(NUM));

		new OrderPassengerListRequestTask(this, new OnTaskCompleteListener<ArrayList<OrderDetail>>() {

			@Override
			public void onSuccess(TaskResult<ArrayList<OrderDetail>> result) {
				// A non-empty list means this result is a following page to append.
				if (orderDetails != null && orderDetails.size() > 0) {
					if (result.getResult() != null && result.getResult().size() > 0) {
						orderDetails.addAll(result.getResult());
						sectionedAdapter.setData(orderDetails);
						// Example: 7 rows with NUM 10 means no further page exists.
						if (result.getResult().size() < NUM) {
							isAllGet = true;
						}
					} else {
						showToast("没有更多记录了");
						isAllGet = true;
					}
				} else {
					// The first page replaces the list with the result itself, which may be null.
					orderDetails = result.getResult();

					if (orderDetails != null && orderDetails.size() > 0) {
						sectionedAdapter = new OrderPassengerSectionedAdapter(OrderPassengerActivity.this,
								orderDetails);
						sectionedAdapter.setListener(orderPassagerContentClickListener);
						listView.setAdapter(sectionedAdapter);
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						if (orderDetails.size() < NUM) {
							isAllGet = true;
						}
					} else {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}

				isGettingData = false;
			}

			@Override
			public void onFailed(TaskResult<ArrayList<OrderDetail>> result) {
				showToast(result.getMessage());
				// Undo the scroll's advance. At offset 0 nothing was advanced, so it stays 0.
				if (offset >= NUM) {
					offset = offset - NUM;
				}
				isGettingData = false;
			}
		}).execute(map);
	}

	@Override
	public void showPushLayer(PushData pd) {
		// 乘客的支付推送只刷新列表，不弹推送层
		if (pd.mType == PushType.PAY && "passenger".equals(pd.mSubType)) {
			offset = 0;
			loadOrders();
			return;
		}

		super.showPushLayer(pd);
	}
}
