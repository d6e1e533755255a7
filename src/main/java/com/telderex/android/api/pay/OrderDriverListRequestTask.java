/*
 * Fetches one page of a route's bills and turns the JSON reply into OrderDetail objects, each
 * holding ChargeDetail entries with the paying passenger as a User. doInBackground first calls
 * createUrl, which stores the request URL in the url field, then checks connectivity, issues a GET
 * and parses the body. The outcome is packed into a TaskResult for the BlockingUiAsyncTask base.
 * The one insurance block in the reply is attached to every charge, and the caller's route id is
 * copied onto every bill.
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

public class OrderDriverListRequestTask
		extends
		BlockingUiAsyncTask<HashMap<String, String>, ArrayList<OrderDetail>> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	/**
	 * Written by createUrl and read by doInBackground, so createUrl has to run before each
	 * request.
	 */
	private String url;

	public OrderDriverListRequestTask(Context context,
			OnTaskCompleteListener<ArrayList<OrderDetail>> listener) {
		super(context, listener);
	}

	/**
	 * Appends the rid, offset and num values to the base from getModuleApi(3); for rid=7,
	 * offset=0, num=10 the result is base + "/pay/bill-list/?rid=7&offset=0&num=10". All three
	 * keys must be present, since toString is called on each value.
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
	 * Only params[0] is read. Every branch returns a TaskResult: success with the parsed list, or
	 * failure with a message from ActionFeedbackUtils, the fixed network-error text, or the
	 * net_is_close resource.
	 */
	@Override
	protected TaskResult<ArrayList<OrderDetail>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<ArrayList<OrderDetail>> result = new TaskResult<ArrayList<OrderDetail>>();
		createUrl(params[0]);
		// The URL is built before this check, so a missing parameter key fails even when offline.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// Only state 1 has its body parsed; any other state falls to default and reports the
			// network-error text.
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject resultJSON = new JSONObject(hr.getResult());
					// With org.json, a missing key or malformed JSON anywhere below throws
					// JSONException. The catch turns it into the same message as a failed request,
					// and any partly built list is dropped.
					if ("1001".equals(resultJSON.getString("retcode"))) {
						JSONObject returnJSON = resultJSON
								.getJSONObject("return");
						// 解析订单列表。
						ArrayList<OrderDetail> orderDetails = null;
						// The insurance block is required: without it the whole page fails, even
						// when bills exist.
						JSONObject insuranceJSON = returnJSON
								.getJSONObject("insurance");
						Insurance insurance = new Insurance();
						insurance.isOpen = insuranceJSON.getString("open");
						// 是否免费
						insurance.isFree = insuranceJSON.getString("free");
						// 是否购买
						insurance.isSelect = insuranceJSON.getString("select");

						insurance.price = insuranceJSON.getString("price");
						// 保险种类
						insurance.type = insuranceJSON.getString("type");
						// 保险种类名称
						insurance.name = insuranceJSON.getString("name");
						JSONArray orderJSONArray = returnJSON
								.getJSONArray("bills");
						// When "bills" is empty, orderDetails stays null, so a successful result
						// can carry null rather than an empty list.
						if (orderJSONArray != null && orderJSONArray.length() > 0) {
							orderDetails = new ArrayList<OrderDetail>();
							for (int i = 0; i < orderJSONArray.length(); i++) {
								OrderDetail od = new OrderDetail();
								JSONObject orderJSON = orderJSONArray
										.getJSONObject(i);
								// The route id comes from the request, not the reply, so every
								// bill on the page gets the same rid.
								od.routeId = params[0].get("rid").toString();
								// 还需要评价的数量
								od.unAssessCount = orderJSON
										.getString("unassess");
								od.orderDate = orderJSON.getString("date");
								JSONArray chargeJSONArray = orderJSON
										.getJSONArray("charge");

								if (chargeJSONArray != null
										&& chargeJSONArray.length() > 0) {
									ArrayList<ChargeDetail> chargeDetails = new ArrayList<ChargeDetail>();
									for (int j = 0; j < chargeJSONArray
											.length(); j++) {
										JSONObject chargeJSON = chargeJSONArray
												.getJSONObject(j);
										User passenger = new User();
										ChargeDetail chargeDetail = new ChargeDetail();
										// 获取乘客信息。
										passenger.setUid(chargeJSON
												.getString("uid"));
										passenger.setNickName(chargeJSON
												.getString("nick"));
										passenger.setHeaderPath(chargeJSON
												.getString("profile_img"));
										passenger.setSexuality(chargeJSON
												.getString("sexuality"));
										passenger.setBirth_date(chargeJSON
												.getString("birth_date"));
										passenger.setIs_driver(Integer.parseInt(chargeJSON
												.getString("is_driver")));
										// The user_auth flags are read as JSON ints, while
										// is_driver, score, num and real_score arrive as strings
										// and are parsed here.
										passenger.setIdentity(chargeJSON
												.getJSONObject("user_auth")
												.getInt("identity"));
										passenger.setCar_license(chargeJSON
												.getJSONObject("user_auth")
												.getInt("car_license"));
										passenger.setDriving_license(chargeJSON
												.getJSONObject("user_auth")
												.getInt("driving_license"));
										passenger.setScore(Integer
												.parseInt(chargeJSON
														.getString("score")));
										passenger.setNum(Integer
												.parseInt(chargeJSON
														.getString("num")));
										passenger.setReal_score(Double
												.parseDouble(chargeJSON
														.getString("real_score")));

										chargeDetail.user = passenger;
										// 获取订单信息
										// 订单的交易号。
										chargeDetail.tradeNo = chargeJSON
												.getString("trade_no");
										chargeDetail.chargeDate = chargeJSON
												.getString("charge_date");
										// 支付金额
										chargeDetail.chargePrice = chargeJSON
												.getString("pay_price");
										chargeDetail.chargeStatus = chargeJSON
												.getString("pay_status");
										chargeDetail.assessStatus = chargeJSON
												.getString("assess_status");
										chargeDetail.pubAssessStatus = chargeJSON
												.getString("pub_assess_status");
										// 保险信息
										chargeDetail.insurance = insurance;
										// Every charge shares the single Insurance instance built
										// above, so a change made through one charge shows in all.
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
