/*
 * Requests a verification code from the validate_code endpoint in the background and delivers a
 * ValidateRequestResult to a ValidateRequestListener on the UI thread. The task is executed with
 * the phone string. doInBackground first stores the signed URL in the url field through createUrl,
 * then fetches it by GET and maps the HTTP state onto the result.
 */
package com.telderex.android.api.user.validate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.validate.ValidateRequestListener;
import com.dortezo.android.common.api.user.validate.ValidateRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送验证码的异步线程
 */
public class ValidateRequestTask extends AsyncTask<String, Void, ValidateRequestResult> {

	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";
	private String url;
	private ValidateRequestListener listener;
	private Context context;

	public ValidateRequestTask(Context context, ValidateRequestListener findMyListener) {
		this.context = context;
		this.listener = findMyListener;
	}

	/**
	 * Writes into url, which doInBackground reads next. For phone p and key k, the URL is the
	 * getModuleApi(4) root, then "/validate_code/", p, "/", and MD5(MD5(p) + "." + k).
	 */
	public void createUrl(String phone) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		String tP = StringUtil.MD5(phone);
		tP += "." + RootApi.getInstance(context).getKeySolt();
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4)).append("/")
				.append("validate_code/").append(phone).append("/").append(StringUtil.MD5(tP));
		url = temp.toString();
	}

	@Override
	protected ValidateRequestResult doInBackground(String... phone) {
		ValidateRequestResult result = new ValidateRequestResult();
		// This call must come before the GET, because only it fills url.
		createUrl(phone[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// State -1 carries the helper's error text, and state 1 is marked successful before
			// parseUser reads the body. Any other state becomes UNKNOW_ERROR.
			switch (hr.getState()) {
				case -1:
					result.setIfSucess(false);
					result.setResultMsg(hr.getErrorMsg());
					break;
				// 解析数据结果到result中
				case 1:
					result.setIfSucess(true);
					result.parseUser(hr.getResult());
					break;
				// 未知错误
				default:
					result.setIfSucess(false);
					result.setResultMsg(UNKNOW_ERROR);
					break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	/**
	 * AsyncTask skips onPostExecute when cancelled, so a cancelled request never reaches the
	 * listener.
	 */
	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(ValidateRequestResult result) {
		// Every outcome, including offline and error cases, goes through onSuccess. The listener
		// must read the result's flag and message to tell them apart.
		listener.onSuccess(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
}
