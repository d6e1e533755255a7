/*
 * Fetches charge records for one route and date with a GET to the module-3 /pay/charge/ endpoint
 * and returns them as a list of ChargeDetail. The parameters go into the query string, which
 * createUrl builds into the url field; doInBackground reads that field right after, so the call
 * order matters. On retcode 1001, the reply's return.charge object supplies a shared date and a
 * passenger array. Each passenger becomes a User wrapped in a ChargeDetail together with its price
 * and payment status.
 */
package com.telderex.android.api.pay;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.ChargeDetail;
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

public class ChargeDetailRequestTask extends
		BlockingUiAsyncTask<HashMap<String, String>, ArrayList<ChargeDetail>> {
	/**
	 * 网络未打开
	 */
	public static final String NET_CLOSED = "网络未开启";
	/**
	 * 未知错误
	 */
	public static final String UNKNOW_ERROR = "未知错误";

	public static final String findUserTag = "api.php";

	private String url;

	public ChargeDetailRequestTask(Context context, OnTaskCompleteListener<ArrayList<ChargeDetail>> listener) {
		super(context, listener);
	}

	/**
	 * 拼装网址,链接
	 * 
	 * @param param
	 */
	public void createUrl(Map<String, String> param) {
		// param must contain routeid and date, or toString fails on null. Values are appended as
		// they are, so routeid 12 gives ?rid=12&input_date= followed by the date text.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/pay/charge/")
				.append("?rid=")
				.append(param.get("routeid").toString())
				.append("&input_date=")
				.append(param.get("date").toString());
		url = temp.toString();
	}

	@Override
	protected TaskResult<ArrayList<ChargeDetail>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<ChargeDetail>> result = new TaskResult<ArrayList<ChargeDetail>>();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			case 1: {
				// 成功
				try {
					JSONObject resultJSON = new JSONObject(hr.getResult());
					if ("1001".equals(resultJSON.getString("retcode"))) {
						JSONObject returnJSON = resultJSON.getJSONObject("return");
						// Stays null when the passenger array is empty, so a successful result can
						// hold null instead of an empty list.
						ArrayList<ChargeDetail> chargeDetails = null;
						JSONObject chargeJSON = returnJSON.getJSONObject("charge");
						String chargeDate = chargeJSON.getString("date");
						JSONArray psArr = chargeJSON.getJSONArray("passenger");
						if(psArr != null && psArr.length() > 0){
							chargeDetails = new ArrayList<ChargeDetail>();
							for(int m = 0 ; m < psArr.length() ; m++){
								JSONObject psO = psArr.getJSONObject(m);
								User passenger = new User();
								ChargeDetail chargeDetail = new ChargeDetail();
								passenger.setUid(psO.getString("uid"));
								passenger.setNickName(psO.getString("nick"));
								passenger.setHeaderPath(psO.getString("profile_img"));
								passenger.setSexuality(psO.getString("sexuality"));
								// The three auth flags are read as ints from the nested user_auth
								// object. One missing field throws JSONException and discards the
								// whole list.
								passenger.setIdentity(psO.getJSONObject("user_auth").getInt("identity"));
								passenger.setCar_license(psO.getJSONObject("user_auth").getInt("car_license"));
								passenger.setDriving_license(psO.getJSONObject("user_auth").getInt("driving_license"));
								chargeDetail.user = passenger;
								// Every detail from one reply shares the chargeDate read from
								// charge.date.
								chargeDetail.chargeDate = chargeDate;
								chargeDetail.chargePrice = psO.getString("pay_price");
								chargeDetail.chargeStatus = psO.getString("pay_status");
								chargeDetails.add(chargeDetail);
							}
						}
						result.setSuccess(true);
						result.setResult(chargeDetails);
					} else {
						// A retcode other than 1001 becomes a feedback message through
						// ActionFeedbackUtils, and no list is set.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(resultJSON.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Any JSON error in the reply or in one passenger entry is logged and reported
					// as a network error.
					result.setMessage("网络异常");
					result.setSuccess(false);
					DortezoLog.logE(e,this);
				}
			}
				break;
			case -1: {
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
				break;
			default: {
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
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
