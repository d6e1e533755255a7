/*
 * Sends a pay charge-notice request as a POST and reports whether the server accepted it.
 * doInBackground calls createUrl to set the url field, checks connectivity and posts params[0].
 * Only retcode "1001" counts as success, with a fixed confirmation message.
 */
package com.telderex.android.api.pay;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderRemindTask
		extends
		BlockingUiAsyncTask<HashMap<String, String>, String> {

	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";
	private String url;

	public OrderRemindTask(Context context,
			OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}

	/**
	 * Ignores its argument; the URL is always the getModuleApi(3) base plus "/pay/charge-notice/",
	 * and the request fields travel through the POST instead.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/pay/charge-notice/");
		url = temp.toString();
	}

	@Override
	protected TaskResult<String> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// params[0] is handed to executeHttpPost as the request parameters, so the caller's
			// map decides what is sent.
			HttpResult hr = HTTPHelper
					.executeHttpPost(url, context, params[0]);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						result.setMessage("提醒支付成功");
						result.setSuccess(true);
					} else {
						// Non-"1001" codes are parsed as int and mapped through
						// ActionFeedbackUtils. Because the catch takes any Exception, a
						// non-numeric retcode also ends as the network-error message.
						int retcode = Integer.parseInt(o.getString("retcode"));
						String feed = ActionFeedbackUtils.getFeedback(retcode);
						result.setMessage(feed);
						result.setSuccess(false);
					}
				} catch (Exception e) {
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
