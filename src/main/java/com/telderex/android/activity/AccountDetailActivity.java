/*
 * Shows an account's balance summary in a list header and pages its trade records into a
 * PinnedHeaderListView below it. Each onResume drops the adapter and the cached AccountDetail,
 * then fetches the first page. Scrolling to the end while idle fetches the next page, whose trades
 * are appended to the same cached AccountDetail and pushed into the adapter. The cached
 * AccountDetail feeds the header refresh, the load-more footer logic, and the two buttons that
 * pass alipay and balance data to the account-setting and withdraw screens. isAllGet stops further
 * paging once a page returns fewer than NUM trades or none.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.adapter.AccountDetailAdapter;
import com.telderex.android.api.account.AccountDetailTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.PinnedHeaderListView;
import com.dortezo.android.common.api.model.AccountDetail;
import com.dortezo.android.common.normal.ImageUtils;

import java.util.HashMap;

public class AccountDetailActivity extends NormalActivity {
	private final String TAG = getClass().getSimpleName();
	private ImageView back, setAlipay;
	private PinnedHeaderListView listView;
	private View footerView;

	private View topView;
	private TextView availableAmount, withDrawCash, inAmount, outAmount,
			spendAmount;

	private AccountDetailAdapter adapter;
	private AccountDetail accountDetail;

	/**
	 * Start index of the next page request, set by the scroll listener just before each load-more
	 * call.
	 */
	private int offset = 0;
	/**
	 * Page size sent as "num"; a page shorter than this marks the list as fully loaded.
	 */
	private final int NUM = 10;
	/**
	 * Once set, the scroll listener stops requesting pages and the load-more footer is hidden;
	 * onResume resets it.
	 */
	private boolean isAllGet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);

		back = (ImageView) findViewById(R.id.my_account_back_button);
		back.setImageResource(R.drawable.back_button_selector);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setAlipay = (ImageView) findViewById(R.id.set_alipay);
		setAlipay.setImageResource(R.drawable.btn_pay_account_selector);
		setAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSetAlipay();
			}
		});

		listView = (PinnedHeaderListView) findViewById(R.id.account_detail_list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.my_account_footer, null);

		topView = getAccountTopView();
		// Header and footer are added here, and setAdapter happens later in the first-page
		// callback; the footer holds the empty and load-more views that are toggled after each
		// load.
		listView.addHeaderView(topView);
		listView.addFooterView(footerView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& adapter != null) {
					// On idle, the adjusted last-visible index is compared with the adapter count
					// minus two; when they match and paging is not finished, NUM more rows are
					// requested starting just past that index.
					int itemsLastIndex = adapter.getCount() - 1 - 1;
					if (lastItemIndex == itemsLastIndex && !isAllGet) {// 最有一个
						offset = lastItemIndex + 1;
						loadAccountDetails(offset, NUM);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Last visible position minus four. For example, first 0 with 8 visible gives 4;
				// with an adapter count of 6 the idle check also gives 4, so offset 5 is loaded.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1 - 1 - 1
						- 1;
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing both the adapter and the cached detail makes the next success take the
		// first-page branch, so each return to this screen rebuilds the list from offset 0 instead
		// of appending.
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
		if (accountDetail != null) {
			accountDetail = null;
		}

		isAllGet = false;
		loadAccountDetails(0, NUM);
	}

	private void loadAccountDetails(int offset, int num) {
		hideNoInternet();

		// Paging parameters go to AccountDetailTask as strings.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", String.valueOf(offset));
		map.put("num", String.valueOf(num));
		new AccountDetailTask(AccountDetailActivity.this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<AccountDetail>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<AccountDetail> result) {
						// A cached detail means this is a later page: its trades are appended into
						// the cached object, and the whole object is handed back to the adapter.
						if (accountDetail != null) {
							if (result.getResult() != null
									&& result.getResult().trades != null
									&& result.getResult().trades.size() > 0) {
								accountDetail.trades
										.addAll(result.getResult().trades);
								if (adapter != null) {
									adapter.setData(accountDetail);
								}
								// A partial page, such as 7 trades with NUM at 10, means nothing
								// remains.
								if (result.getResult().trades.size() < NUM) {
									isAllGet = true;
								}
							} else {
								// An empty or missing page ends paging with a "no more records"
								// toast.
								showToast("没有更多记录了");
								isAllGet = true;
							}

							setTopView();
							footerView.findViewById(R.id.empty_view)
									.setVisibility(View.GONE);
						} else {
							// First page: the result, possibly null, becomes the cached detail and
							// a new adapter is built around it; setTopView shows zeros when it is
							// null.
							accountDetail = result.getResult();
							adapter = new AccountDetailAdapter(
									AccountDetailActivity.this, accountDetail);
							listView.setAdapter(adapter);
							setTopView();
							if (accountDetail != null
									&& accountDetail.trades != null
									&& accountDetail.trades.size() > 0) {
								footerView.findViewById(R.id.empty_view)
										.setVisibility(View.GONE);
								if (result.getResult().trades.size() < NUM) {
									isAllGet = true;
								}
							} else {
								isAllGet = true;
								footerView.findViewById(R.id.empty_view)
										.setVisibility(View.VISIBLE);
								footerView.findViewById(R.id.load_more_view)
										.setVisibility(View.GONE);
								// Runs after 100 ms, when the list and header have normally been
								// laid out (getHeight returns 0 before layout). It stretches the
								// empty view to fill the list height left after the header and the
								// head dimension.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										footerView
												.findViewById(R.id.empty_view)
												.setMinimumHeight(
														listView.getHeight()
																- topView.getHeight()
																- (int) getResources()
																		.getDimension(
																				R.dimen.account_detail_head_height));
									}
								}, 100);
							}
						}

						// Footer visibility follows isAllGet for both first and later pages.
						if (isAllGet) {
							footerView.findViewById(R.id.load_more_view)
									.setVisibility(View.GONE);
						} else {
							footerView.findViewById(R.id.load_more_view)
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<AccountDetail> result) {
						// Failure leaves the cached detail, adapter and isAllGet unchanged; the
						// header is redrawn from whatever detail is cached, or as zeros.
						showToast(result.getMessage());

						setTopView();
					}
				}).execute(map);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Passes the cached account and user name under the keys AccountSetAlipayActivity reads to
	 * prefill its fields; with no cached detail it opens empty.
	 */
	private void goSetAlipay() {
		Intent setAlipayAccountIntent = new Intent(this,
				AccountSetAlipayActivity.class);

		if (accountDetail != null) {
			Bundle bd = new Bundle();
			bd.putString("alipay_account", accountDetail.alipayAccount);
			bd.putString("alipay_name", accountDetail.userName);
			setAlipayAccountIntent.putExtras(bd);
		}

		startActivity(setAlipayAccountIntent);
	}

	/**
	 * Passes the account and the remaining balance, the latter as max_amount, to the withdraw
	 * screen.
	 */
	private void goWithdrawCash() {
		Intent withdrawCashIntent = new Intent(this,
				AccountWithDrawCashActivity.class);

		if (accountDetail != null) {
			Bundle bd = new Bundle();
			bd.putString("alipay_account", accountDetail.alipayAccount);
			bd.putString("max_amount", accountDetail.remain);
			withdrawCashIntent.putExtras(bd);
		}

		startActivity(withdrawCashIntent);
	}

	private View getAccountTopView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.my_account_top, null);

		availableAmount = (TextView) view.findViewById(R.id.available_amount);
		withDrawCash = (TextView) view.findViewById(R.id.withdraw_cash);
		// Does nothing until a detail is loaded. Withdraw proceeds only when both account and user
		// name are non-empty; otherwise a dialog offers to open the account-setting screen.
		withDrawCash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (accountDetail != null) {
					if (!TextUtils.isEmpty(accountDetail.alipayAccount)
							&& !TextUtils.isEmpty(accountDetail.userName)) {
						goWithdrawCash();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AccountDetailActivity.this);
						builder.setMessage("您还未设置提现支付宝账号，现在设置？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										goSetAlipay();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
			}
		});

		inAmount = (TextView) view.findViewById(R.id.account_in);
		outAmount = (TextView) view.findViewById(R.id.account_out);
		spendAmount = (TextView) view.findViewById(R.id.account_spend);

		setDotLine(view.findViewById(R.id.dot_line));
		return view;
	}

	private void setTopView() {
		if (accountDetail != null) {
			availableAmount.setText(accountDetail.remain);
			// Exact string comparison: only the text "0" disables withdrawing, and any other
			// balance text enables it.
			if ("0".equals(accountDetail.remain)) {
				withDrawCash.setEnabled(false);
				withDrawCash.setBackgroundResource(R.drawable.btn_grey_account);
			} else {
				withDrawCash.setEnabled(true);
				withDrawCash.setBackgroundResource(R.drawable.btn_green_selector);
			}
			inAmount.setText(accountDetail.in);
			outAmount.setText(accountDetail.out);
			spendAmount.setText(accountDetail.spend);
		} else {
			// No detail yet, because the first load failed or returned null: all amounts show 0
			// and withdraw stays disabled.
			availableAmount.setText("0");
			withDrawCash.setEnabled(false);
			withDrawCash.setBackgroundResource(R.drawable.btn_grey_account);
			inAmount.setText("0");
			outAmount.setText("0");
			spendAmount.setText("0");
		}
	}

	/**
	 * Decodes the divider tile and passes it with the screen width to ImageUtils.createRepeater;
	 * the returned bitmap becomes the dot-line view's background.
	 */
	private void setDotLine(View view) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.account_img_div);
		Bitmap dotBmp = ImageUtils.createRepeater(
				GlobalVariables.SCREEN_WIDTH, bmp);
		view.setBackgroundDrawable(new BitmapDrawable(dotBmp));
	}
}
