/*
 * Uploads the file named by the map's "fielPath" entry to a driving licence endpoint in the
 * background, then hands the parsed result to the listener. doInBackground first builds the URL
 * into the url field from the same map. It then checks connectivity, uploads, and maps the HTTP
 * state onto the result. onPostExecute runs on the UI thread and calls onSuccess or onFailed
 * according to the result's success flag. The url field is the only state shared between createUrl
 * and doInBackground, so createUrl must run before the upload.
 */
package com.telderex.android.api.user.driver;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.driver.DriverLicenceAuthRequestListener;
import com.dortezo.android.common.api.user.driver.DriverLicenceAuthRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DriverLicenceAuthRequestTask extends AsyncTask<Map<String, String>, Void, DriverLicenceAuthRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";

	private Context context;
	private DriverLicenceAuthRequestListener listener;
	private String url;

	public DriverLicenceAuthRequestTask(Context context, DriverLicenceAuthRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Joins the module 4 base address, a fixed path and a check string that StringUtil.getCheck
	 * derives from the whole map. The result is stored in url instead of being returned.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(4)).append("/driving_license/").append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}

	@Override
	protected DriverLicenceAuthRequestResult doInBackground(Map<String, String>... params) {
		DriverLicenceAuthRequestResult result = new DriverLicenceAuthRequestResult();
		// The URL is built before the network check, so it is built even when the device is
		// offline.
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {

			// If the map has no "fielPath" entry, new File(null) throws NullPointerException on
			// the background thread.
			String fielPath = params[0].get("fielPath");
			File file = new File(fielPath);

			// The upload sends an empty map of extra fields, so only url, file and context carry
			// request data.
			HashMap<String, String> map = new HashMap<String, String>();
			HttpResult hr = HTTPHelper.uploadFile(url, file, context, map);
			// For state 1, the raw body goes to parseUser, which fills in the result. For state
			// -1, the result copies HttpResult's error text. Any other state is reported as
			// UNKNOW_ERROR.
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
	protected void onPostExecute(DriverLicenceAuthRequestResult result) {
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
