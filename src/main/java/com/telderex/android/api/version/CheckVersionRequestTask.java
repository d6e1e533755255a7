/*
 * Asks the server about the app's version, with the version name and build channel encoded in the
 * URL path. doInBackground first calls createUrl, which stores the address in the url field. It
 * then checks the network, runs a GET and lets CheckVersionRequestResult parse the body.
 * onPostExecute routes the result to the listener's success or failure callback on the UI thread.
 */
package com.telderex.android.api.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.version.CheckVersionRequestListener;
import com.dortezo.android.common.api.version.CheckVersionRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.Map;

public class CheckVersionRequestTask extends
AsyncTask<Map<String, String>, Void, CheckVersionRequestResult> {
	
	private Context context;
	private String url;
	private CheckVersionRequestListener listener;
	
	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String findUserTag = "api.php";
	
	public CheckVersionRequestTask(Context context,
			CheckVersionRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The address is written into the url field rather than returned, so this must run before the
	 * request reads that field. The tag joins the version name and the channel meta-data: version
	 * 2.1 with channel abc gives YC_android_V2.1_abc. If the package lookup throws, tag stays
	 * empty and the path gets an empty segment.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		String channel = "";
		String versionName ="";
		String tag="";
		try {
			ApplicationInfo appi = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// String.valueOf turns an absent channel key into the text null instead of throwing.
			channel = String.valueOf(appi.metaData.get("channel"));

			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			 versionName = info.versionName;
			 tag="YC_android_V"+versionName+"_"+channel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		temp.append(RootApi.getInstance(context).getModuleApi(3));
		temp.append("/product_version/").append(tag).append("/dasdsada");
		url = temp.toString();
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(CheckVersionRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected CheckVersionRequestResult doInBackground(
			Map<String, String>... params) {
		CheckVersionRequestResult result = new CheckVersionRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {// 检查网络可用性
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			// State 1 means there is a body to parse, and -1 carries the HttpResult error text.
			// Any other state is reported as an unknown error.
			switch (hr.getState()) {
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.parseUser(hr.getResult(),this.context);
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
			}
		} else { // 网络不可用
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}

		return result;
	}

}
