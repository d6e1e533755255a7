/*
 * Posts an evaluation in the background and reports the parsed EvaluateRequestResult to the
 * listener on the UI thread. The same map is used twice: createUrl derives a check segment from
 * it, and doInBackground sends it as the POST form. createUrl writes the url field, which
 * doInBackground reads right after.
 */
package com.telderex.android.api.user.evaluate;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.evaluate.EvaluateRequestListener;
import com.dortezo.android.common.api.user.evaluate.EvaluateRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class EvaluateRequestTask extends AsyncTask<Map<String, String>, Void, EvaluateRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";

	private Context context;
	private EvaluateRequestListener listener;
	private String url;

	public EvaluateRequestTask(Context context, EvaluateRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The URL is the module 3 base, then "/v2/assess/setassesses/", then a check string that
	 * StringUtil.getCheck computes from every entry of the map.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/v2/assess/setassesses/").append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected EvaluateRequestResult doInBackground(Map<String, String>... params) {
		EvaluateRequestResult result = new EvaluateRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The whole first map is sent as the form body, so any key used for the check is also
			// posted.
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			// For state 1, the body goes to parseUser, which sets the outcome. For state -1, the
			// result copies HttpResult's error text. Any other state is reported as UNKNOW_ERROR.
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
	protected void onPostExecute(EvaluateRequestResult result) {
		// The success flag set during doInBackground chooses between onSuccess and onFailed.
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
