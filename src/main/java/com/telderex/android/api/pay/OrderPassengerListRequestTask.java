/*
 * Fetches the same bill-list URL as the driver-side task, but parses it from the passenger's side.
 * Each bill carries one driver object and a charge array. doInBackground calls createUrl to fill
 * the url field, checks connectivity, GETs the page and builds OrderDetail objects. Their
 * ChargeDetail entries hold payment and insurance fields needed to pay a charge. Results and
 * failure messages go back through a TaskResult to the BlockingUiAsyncTask base. The reply-level
 * Insurance object is shared by every charge, and a bill's driver User is shared by that bill's
 * charges.
 */
package com.telderex.android.api.pay;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.ChargeDetail;
import com.dortezo.android.common.api.model.Insurance;
import com.dortezo.android.common.api.model.OrderDetail;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPassengerListRequestTask
		extends
		BlockingUiAsyncTask<HashMap<String, String>, ArrayList<OrderDetail>> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	/**
	 * Set by createUrl and only meaningful after it has run for the current params.
	 */
	private String url;

	public OrderPassengerListRequestTask(Context context,
			OnTaskCompleteListener<ArrayList<OrderDetail>> listener) {
		super(context, listener);
	}

	/**
	 * Builds base + "/pay/bill-list/?rid=...&offset=...&num=..." from getModuleApi(3). For rid=7,
	 * offset=20, num=10 the query is "?rid=7&offset=20&num=10". Each of the three keys must be in
	 * the map, because toString is called on its value.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/pay/bill-list/").append("?rid=")
				.append(param.get("rid").toString()).append("&offset=")
				.append(param.get("offset").toString()).append("&num=")
				.append(param.get("num").toString());
		url = temp.toString();
	}

	/**
	 * Reads only params[0]. The URL is built before the connectivity check, so a missing key fails
	 * even offline.
	 */
	@Override
	protected TaskResult<ArrayList<OrderDetail>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<ArrayList<OrderDetail>> result = new TaskResult<ArrayList<OrderDetail>>();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// Only state 1 leads to parsing; every other state is reported with the fixed
			// network-error text.
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject resultJSON = new JSONObject(hr.getResult());
					// Any missing key or malformed value read with org.json getters below throws
					// JSONException. The catch reports it as a network error and discards the
					// page.
					if ("1001".equals(resultJSON.getString("retcode"))) {
						JSONObject returnJSON = resultJSON
								.getJSONObject("return");

						// Remains null if "bills" is empty, so a successful result may hold null
						// instead of an empty list.
						ArrayList<OrderDetail> orderDetails = null;

						// Required even for a page with no bills; its absence fails the whole
						// request.
						JSONObject insuranceJSON = returnJSON
								.getJSONObject("insurance");
						Insurance insurance = new Insurance();
						insurance.isOpen = insuranceJSON.getString("open");
						// 是否免费
						insurance.isFree = insuranceJSON.getString("free");
						// 是否购买
						insurance.isSelect = insuranceJSON.getString("select");
						// 保险价格
						insurance.price = insuranceJSON.getString("price");
						// 保险种类
						insurance.type = insuranceJSON.getString("type");
						// 保险种类名称
						insurance.name = insuranceJSON.getString("name");
						JSONArray orderJSONArray = returnJSON
								.getJSONArray("bills");
						if (orderJSONArray != null && orderJSONArray.length() > 0) {
							orderDetails = new ArrayList<OrderDetail>();
							for (int i = 0; i < orderJSONArray.length(); i++) {
								OrderDetail od = new OrderDetail();
								JSONObject orderJSON = orderJSONArray
										.getJSONObject(i);
								// Copied from the request parameters, so all bills on a page share
								// the caller's rid.
								od.routeId = params[0].get("rid").toString();
								od.orderDate = orderJSON.getString("date");

								// Unlike the charges, the driver is read once per bill, before the
								// charge loop. A bill without a "driver" object fails the parse
								// even if its charge array is empty.
								JSONObject driverJSON = orderJSON
										.getJSONObject("driver");

								User driver = new User();

								driver.setUid(driverJSON.getString("uid"));
								driver.setNickName(driverJSON.getString("nick"));
								driver.setHeaderPath(driverJSON
										.getString("profile_img"));
								driver.setSexuality(driverJSON
										.getString("sexuality"));
								driver.setBirth_date(driverJSON
										.getString("birth_date"));
								// is_driver, score, num and real_score are strings in the reply
								// and are parsed here, while the user_auth flags are read directly
								// as ints.
								driver.setIs_driver(Integer.parseInt(driverJSON
										.getString("is_driver")));
								driver.setIdentity(driverJSON.getJSONObject(
										"user_auth").getInt("identity"));
								driver.setCar_license(driverJSON.getJSONObject(
										"user_auth").getInt("car_license"));
								driver.setDriving_license(driverJSON
										.getJSONObject("user_auth").getInt(
												"driving_license"));
								driver.setScore(Integer.parseInt(driverJSON
										.getString("score")));
								driver.setNum(Integer.parseInt(driverJSON
										.getString("num")));
								driver.setReal_score(Double
										.parseDouble(driverJSON
												.getString("real_score")));

								JSONArray chargeJSONArray = orderJSON
										.getJSONArray("charge");

								// An empty charge array leaves chargeDetails unassigned for this
								// bill, but the bill is still added.
								if (chargeJSONArray != null
										&& chargeJSONArray.length() > 0) {
									ArrayList<ChargeDetail> chargeDetails = new ArrayList<ChargeDetail>();
									for (int j = 0; j < chargeJSONArray
											.length(); j++) {
										JSONObject chargeJSON = chargeJSONArray
												.getJSONObject(j);

										ChargeDetail chargeDetail = new ChargeDetail();

										// Every charge in this bill points to the same driver User
										// instance, not a copy.
										chargeDetail.user = driver;

										// 订单的交易号。
										chargeDetail.tradeNo = chargeJSON
												.getString("trade_no");
										chargeDetail.chargeDate = chargeJSON
												.getString("charge_date");
										// 支付价格
										chargeDetail.chargePrice = chargeJSON
												.getString("pay_price");
										// 支付状态
										chargeDetail.chargeStatus = chargeJSON
												.getString("pay_status");
										chargeDetail.assessStatus = chargeJSON
												.getString("assess_status");
										chargeDetail.pubAssessStatus = chargeJSON
												.getString("pub_assess_status");

										// 获取保险信息
										chargeDetail.insuranceStatus = chargeJSON
												.getString("insurance_status");

										chargeDetail.insurancePrice = chargeJSON
												.getString("insurance_price");
										// 是否免费
										chargeDetail.insuranceFree = chargeJSON
												.getString("insurance_free");
										// 保险是否可用
										chargeDetail.insuranceAvailable = chargeJSON
												.getString("insurance_available");
										// payBody
										chargeDetail.payBody = chargeJSON
												.getString("body");
										// paySubject
										chargeDetail.paySubject = chargeJSON
												.getString("subject");
										// payexpiredtime
										chargeDetail.payExpiredTime = chargeJSON
												.getString("it_b_pay");

										// Same Insurance instance for every charge on the page.
										chargeDetail.insurance = insurance;
										chargeDetails.add(chargeDetail);
									}
									od.chargeDetails = chargeDetails;
								}
								orderDetails.add(od);
							}
						}
						result.setSuccess(true);
						result.setResult(orderDetails);
					} else {
						int retcode = Integer.parseInt(resultJSON
								.getString("retcode"));
						String feed = ActionFeedbackUtils.getFeedback(retcode);
						result.setMessage(feed);
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					DortezoLog.logE(e, this);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

}
