/*
 * Lists a route's orders, one page at a time, in a pinned-header list, and shows a passenger
 * overlay where the user can cancel an unpaid order, send a payment reminder or open an
 * evaluation. onResume, cancel success, return from evaluation and a matching pay push each reload
 * from offset 0 through loadOrders. Scrolling to the last row when idle fetches the next NUM
 * items. The loadOrders callback either builds the adapter from the first page or appends later
 * pages to the shared orderDetails list. The fields offset, isAllGet and isGettingData carry
 * paging state between the scroll listener and the task callbacks.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.OrderDriverSectionedAdapter;
import com.telderex.android.adapter.OrderDriverSectionedAdapter.OrderPassagersClickListener;
import com.telderex.android.api.pay.OrderCancelBillTask;
import com.telderex.android.api.pay.OrderDriverListRequestTask;
import com.telderex.android.api.pay.OrderRemindTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.push.PushData;
import com.telderex.android.push.PushData.PushType;
import com.telderex.android.view.PinnedHeaderListView;
import com.dortezo.android.common.api.model.ChargeDetail;
import com.dortezo.android.common.api.model.OrderDetail;
import com.dortezo.android.common.normal.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class OrderDriverActivity extends NormalActivity {

	private TextView back;
	
	private FrameLayout orderPassengeDetailLayout;
	
	private ImageView orderPassengerDetailHead;
	private TextView orderPassengerDetailNick;
	private TextView orderPassengerDetailAge;
	private RatingBar orderPassengerDetailRatingBar;
	private TextView orderPassengerDetailChargeDate;
	private TextView orderPassengerDetailChargePrice;
	private TextView orderPassengerDetailTradeNo;
	private TextView orderPassengerDetailCancel;
	private TextView orderPassengerDetailAssess;
	private TextView orderPassengerDetailRemind;
	private LinearLayout emptyView;

	/**
	 * Read from the intent extras on every onResume and sent as "rid" in each list request and as
	 * "route_id" to the evaluation screen.
	 */
	private String routeId = null;

	private PinnedHeaderListView listView;
	private OrderDriverSectionedAdapter sectionedAdapter;

	/**
	 * Start index of the most recently requested page. The scroll listener adds NUM, full reloads
	 * set it to 0, and a failed request takes NUM back off.
	 */
	private int offset = 0;
	private final int NUM = 10;

	/**
	 * isAllGet stops further paging once a page returns fewer than NUM rows or none. isGettingData
	 * blocks overlapping requests until the current callback finishes.
	 */
	private boolean isAllGet = false;
	private boolean isGettingData = false;

	/**
	 * Same list object the adapter receives, so later pages are appended here and then handed back
	 * through setData.
	 */
	private ArrayList<OrderDetail> orderDetails;

	/**
	 * Holds only the delayed re-enable posted by disableRemind, so that job can be cancelled when
	 * another passenger is opened.
	 */
	private final Handler remindHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_driver);

		back = (TextView) findViewById(R.id.order_drive_back_button);
		orderPassengeDetailLayout = (FrameLayout) findViewById(R.id.order_passenger_detail);
		orderPassengerDetailHead = (ImageView) findViewById(R.id.order_passenger_detail_head);
		orderPassengerDetailNick = (TextView) findViewById(R.id.order_passenger_detail_name);
		orderPassengerDetailAge = (TextView) findViewById(R.id.order_passenger_detail_age);
		orderPassengerDetailRatingBar = (RatingBar) findViewById(R.id.order_passenger_detail_rating_bar);
		orderPassengerDetailChargeDate = (TextView) findViewById(R.id.order_passenger_detail_date);
		orderPassengerDetailChargePrice = (TextView) findViewById(R.id.order_passenger_detail_price);
		orderPassengerDetailTradeNo = (TextView) findViewById(R.id.order_passenger_detail_tradeno);
		orderPassengerDetailCancel = (TextView) findViewById(R.id.order_passenger_detail_cancel);
		orderPassengerDetailAssess = (TextView) findViewById(R.id.order_passenger_detail_assess);
		orderPassengerDetailRemind = (TextView) findViewById(R.id.order_passenger_detail_remind);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		listView.setOnScrollListener(new OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling stops, so a fling triggers at most one
				// request.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

					if (sectionedAdapter == null) {
						return;
					}

					int itemsLastIndex = sectionedAdapter.getCount() - 1;
						
					// Example: if the adapter count is 11, its last index is 10. The next page
					// loads only when the last visible row is that index, more data may exist, and
					// no request is already running.
					if (lastItemIndex == itemsLastIndex && !isAllGet && !isGettingData) {
						offset = offset + NUM;
						loadOrders(routeId,offset,NUM);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Last visible position: a first visible position of 5 with 6 rows visible gives
				// 10.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		setDotLine();
	}

	/**
	 * Fills the passenger overlay from one ChargeDetail and rebinds all three action buttons, so
	 * each button acts on the passenger shown most recently.
	 */
	OrderPassagersClickListener orderPassagersClickListener = new OrderPassagersClickListener() {

		@Override
		public void onPassengerClick(ChargeDetail cd) {
			if (cd != null) {
				// Drops a re-enable still pending from an earlier reminder. Otherwise it could
				// turn this passenger's remind button back on.
				remindHandler.removeCallbacksAndMessages(null);
				orderPassengeDetailLayout.setVisibility(View.VISIBLE);
				// Background alpha 51 out of 255 is about 20% opacity.
				orderPassengeDetailLayout.getBackground()
						.setAlpha(51);

				ImageUtil.loadImage(OrderDriverActivity.this,
						cd.user.getHeaderPath(), orderPassengerDetailHead, 0, 0,
						true);
				orderPassengerDetailNick.setText(cd.user.getNickName());
				orderPassengerDetailAge.setText(cd.user.getAge() + "岁");

				// The score is halved for the rating bar, so a real_score of 8 shows 4 stars.
				orderPassengerDetailRatingBar
						.setRating(((float) cd.user.getReal_score()) / 2);

				SimpleDateFormat fdValue = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				SimpleDateFormat fdShow = new SimpleDateFormat(
						"yyyy年MM月dd日", Locale.CHINA);

				Date chargeDate;
				// chargeDate is expected as yyyy-MM-dd. If parsing fails, the date view keeps
				// whatever text it showed before.
				try {
					chargeDate = fdValue.parse(cd.chargeDate);
					orderPassengerDetailChargeDate.setText(fdShow
							.format(chargeDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// chargePrice is a string in hundredths, and integer division truncates it, so
				// "1250" shows 12. An empty or null value shows 0.
				int price = 0;
				if (TextUtils.isEmpty(cd.chargePrice)) {
					price = 0;
				} else {
					price = Integer.parseInt(cd.chargePrice) / 100;
				}
				orderPassengerDetailChargePrice.setText(price + "元");

				orderPassengerDetailTradeNo.setText(cd.tradeNo);

				String chargeStatus = cd.chargeStatus;
				// 已支付
				if ("success".equals(chargeStatus)) {
					orderPassengerDetailCancel.setVisibility(View.GONE);

					String pubAssessStatus = cd.pubAssessStatus;
					// 已评价
					if ("assessed".equals(pubAssessStatus)) {
						orderPassengerDetailAssess.setEnabled(false);
						orderPassengerDetailAssess.setTextColor(getResources()
								.getColor(R.color.common_text_grey));
						orderPassengerDetailAssess.setText("已评价");
					} else {
						orderPassengerDetailAssess.setEnabled(true);
						orderPassengerDetailAssess.setTextColor(getResources()
								.getColor(R.color.white));
						orderPassengerDetailAssess.setText("评价");
					}

					orderPassengerDetailRemind.setText("已支付");
					orderPassengerDetailRemind.setTextColor(getResources()
							.getColor(R.color.common_text_grey));
					orderPassengerDetailRemind.setEnabled(false);
				} else {
					// Any status other than "success" is treated as unpaid: cancel and remind are
					// available, evaluation is not.
					orderPassengerDetailCancel.setVisibility(View.VISIBLE);
					orderPassengerDetailAssess.setEnabled(false);
					orderPassengerDetailAssess.setTextColor(getResources()
							.getColor(R.color.common_text_grey));
					orderPassengerDetailRemind.setText("提醒支付");
					orderPassengerDetailRemind.setTextColor(getResources()
							.getColor(R.color.white));
					orderPassengerDetailRemind.setEnabled(true);
				}

				// Captured as a final local so the dialog and remind listeners keep this
				// passenger's trade number.
				final String tradeNo = cd.tradeNo;
				orderPassengerDetailCancel
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										OrderDriverActivity.this);
								builder.setMessage("你确定要取消此订单吗？");
								builder.setTitle("提示");
								builder.setPositiveButton("确认",
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												cancelBill(tradeNo);
											}
										});
								builder.setNegativeButton(
										"取消",
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						});

				final ChargeDetail tempCd = cd;
				orderPassengerDetailAssess
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								chargeAssess(tempCd);
							}
						});
				orderPassengerDetailRemind
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								chargeRemind(tradeNo);
								// The button is greyed immediately after sending, whatever the
								// reminder result turns out to be.
								disableRemind();
							}
						});
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// Every return to the screen discards loaded pages and reloads from the first one.
		routeId = getIntent().getExtras().getString("route_id");
		offset = 0;
		loadOrders(routeId,offset,NUM);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is shown, back only hides it. super is not called, so the activity
		// stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK && orderPassengeDetailLayout.getVisibility() == View.VISIBLE){
			orderPassengeDetailLayout.setVisibility(View.GONE);
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 加载订单列表
	 */
	private void loadOrders(String rid, int offset, int num) {

		hideNoInternet();

		// A call made while a request is running is dropped. It does not queue.
		if (isGettingData) {
			return;
		}

		isGettingData = true;
		// Cleared on each request and set again by the callback when the result shows no more data
		// remains.
		isAllGet = false;

		// On a reload the adapter is cleared and nulled, and the list emptied. The callback then
		// sees an empty orderDetails and takes the first-page branch, which builds a new adapter.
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
		map.put("rid", rid);
		map.put("offset", String.valueOf(offset));
		map.put("num", String.valueOf(num));

		new OrderDriverListRequestTask(this,
				new OnTaskCompleteListener<ArrayList<OrderDetail>>() {

					@Override
					public void onSuccess(
							TaskResult<ArrayList<OrderDetail>> result) {
						// Append branch: earlier rows already exist, so the new page is added to
						// them.
						if (orderDetails != null && orderDetails.size() > 0) {

							if (result.getResult() != null
									&& result.getResult().size() > 0) {
								orderDetails.addAll(result.getResult());

								if (sectionedAdapter != null) {
									sectionedAdapter.setData(orderDetails);
								}

								// A short page means the server has run out, e.g. 7 rows for NUM
								// 10.
								if (result.getResult().size() < NUM) {
									isAllGet = true;
								}
							} else {
								showToast("没有更多记录了");
								isAllGet = true;
							}
						} else {
							// First-page branch: the result list itself becomes orderDetails. A
							// null or empty result swaps the list for the empty view.
							orderDetails = result.getResult();

							if (orderDetails != null && orderDetails.size() > 0) {
								sectionedAdapter = new OrderDriverSectionedAdapter(
										OrderDriverActivity.this, orderDetails);
								sectionedAdapter
										.setListener(orderPassagersClickListener);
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
						// Rolls back the advance made by the scroll listener, e.g. 10 back to 0,
						// so the next scroll asks for the same page again. An offset below NUM is
						// left unchanged.
						if (OrderDriverActivity.this.offset >= NUM) {
							OrderDriverActivity.this.offset -= NUM;
						}
						isGettingData = false;
					}
				}).execute(map);
	}

	// 提醒间隔
	private void disableRemind() {
		orderPassengerDetailRemind.setEnabled(false);
		orderPassengerDetailRemind.setTextColor(getResources().getColor(
				R.color.common_text_grey));

		remindHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orderPassengerDetailRemind.setEnabled(true);
				orderPassengerDetailRemind.setTextColor(getResources().getColor(
						R.color.white));
			}
		}, 10 * 60 * 1000);
	}

	/**
	 * 取消订单
	 */
	private void cancelBill(String tradeNo) {
		hideNoInternet();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("trade_no", tradeNo);
		// After a successful cancel, the overlay closes and the list reloads from offset 0 to show
		// the new status. A failure only shows the server message.
		new OrderCancelBillTask(this,
				new OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(TaskResult<String> result) {
						showToast(result.getMessage());
						orderPassengeDetailLayout.setVisibility(View.GONE);
						offset = 0;
						loadOrders(routeId,offset,NUM);
					}

					@Override
					public void onFailed(TaskResult<String> result) {
						showToast(result.getMessage());
					}
				}).execute(map);
	}

	/**
	 * 评价
	 */
	private void chargeAssess(ChargeDetail cd) {
		if (cd != null) {
			Intent intent = new Intent(OrderDriverActivity.this,
					EvaluateActivity.class);
			Bundle bd = new Bundle();
			// EvaluateActivity receives the serialized user, a type of "1", the route and the
			// trade number.
			bd.putSerializable("user", cd.user);
			bd.putString("type", "1");
			bd.putString("route_id", routeId);
			bd.putString("trade_no", cd.tradeNo);
			intent.putExtras(bd);

			// 10001 is the request code matched in onActivityResult.
			startActivityForResult(intent, 10001);
		}
	}

	/**
	 * 提醒支付
	 */
	private void chargeRemind(String tradeNo) {
		hideNoInternet();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("trade_no", tradeNo);
		new OrderRemindTask(this,
				new OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(TaskResult<String> result) {
						showToast(result.getMessage());
					}

					@Override
					public void onFailed(TaskResult<String> result) {
						showToast(result.getMessage());
					}
				}).execute(map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code with this request code closes the overlay and reloads, whether the
		// evaluation was submitted or not.
		if (requestCode == 10001) {
			orderPassengeDetailLayout.setVisibility(View.GONE);
			offset = 0;
			loadOrders(routeId,offset,NUM);
		}
	}

	@Override
	public void showPushLayer(PushData pd) {
		// A pay push with subtype "driver" refreshes this list in place instead of showing the
		// default push layer. Every other push goes to super.
		if (pd.mType == PushType.PAY) {
			String subType = pd.mSubType;

			if ("driver".equals(subType)) {
				offset = 0;
				loadOrders(routeId,offset,NUM);

				return;
			}
		}

		super.showPushLayer(pd);
	}

	@Override
	public void dealPush(PushData pushData) {
		if (pushData.mType == PushType.NOTICE) {
			String subType = pushData.mSubType;

			if ("driver".equals(subType)) {
				// The global push and all notifications are cleared only when this push is the
				// same object as the stored global one. Either way, a driver notice stops here and
				// does not reach super.
				if (pushData == GlobalVariables.pushData) {
					GlobalVariables.pushData = null;
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				}

				return;
			}
		}

		super.dealPush(pushData);
	}

	private void setDotLine() {
		// Tiles the img_div bitmap across GlobalVariables.SCREEN_WIDTH and sets it as the
		// background of the dot_line view.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_div);
		bmp = ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH, bmp);

		findViewById(R.id.dot_line).setBackgroundDrawable(new BitmapDrawable(bmp));
	}
}
