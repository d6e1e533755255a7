/*
 * Fetches the evaluations received by one user with an HTTP GET in the background and delivers an
 * EvaluateListRequestResult to the listener on the UI thread. The map must hold "uid". That value
 * appears in the URL path, and StringUtil.getUidCheck also turns it into a check segment.
 * createUrl stores the address in the url field, which doInBackground reads right after, so the
 * call order matters.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.evaluate.EvaluateListRequestListener;
import com.dortezo.android.common.api.user.evaluate.EvaluateListRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class EvaluateListRequestTask extends AsyncTask<Map<String, String>, Void, EvaluateListRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";

	private Context context;
	private EvaluateListRequestListener listener;
	private String url;

	public EvaluateListRequestTask(Context context, EvaluateListRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Path layout is the module 3 base, then "/assess/reciveassess/", the uid, "/" and its check
	 * string. For example, uid "42" gives base/assess/reciveassess/42/ followed by the check. A
	 * missing "uid" makes toString throw NullPointerException.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/assess/reciveassess/").append(param.get("uid").toString()).append("/").append(StringUtil.getUidCheck(param.get("uid").toString(), context));
		url = temp.toString();
	}

	@Override
	protected EvaluateListRequestResult doInBackground(Map<String, String>... params) {
		EvaluateListRequestResult result = new EvaluateListRequestResult();
		createUrl(params[0]);
		// When offline, no request is sent and the message comes from the net_is_close resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// For state 1, parseUser reads the body and decides success. For state -1, the result
			// takes HttpResult's error text. Any other state becomes UNKNOW_ERROR.
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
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

	@Override
	protected void onPostExecute(EvaluateListRequestResult result) {
		// Runs on the UI thread, so listener callbacks may touch views directly.
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	@Override
	protected void onCancelled() {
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
