/*
 * Loads the full car brand list on a plain AsyncTask. doInBackground calls createUrl, which writes
 * the url field, before it checks connectivity. It then sends a GET to that address and passes the
 * body to LoadCarBrandRequestResult.parseUser when the state is 1. On the UI thread, onPostExecute
 * sends the result to the listener's onSuccess or onFailed, depending on isIfSucess.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.car.LoadCarBrandRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarBrandRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class LoadCarBrandRequestTask extends AsyncTask<Map<String, String>, Void, LoadCarBrandRequestResult>{
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	
	private LoadCarBrandRequestListener listener;
	private Context context;
	/**
	 * Written by createUrl and read by doInBackground, so createUrl must run first.
	 */
	private String url;
	public static final String findUserTag = "api.php";
	
	public LoadCarBrandRequestTask(Context context,LoadCarBrandRequestListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * The address is the base module address plus "/brand/all/", followed by the check value from
	 * StringUtil.getCheck over the map. No path parameters are added.
	 */
	public void createUrl(Map<String, String> param){
		final StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/brand/all/")
			.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}
	
	/**
	 * Joins each key with its value in the map's iteration order, hashing a "passwd" value with
	 * StringUtil.Shal first. It then applies MD5, appends "." and the key salt, and applies MD5
	 * again. For example, {a:"1"} gives "a1", then MD5("a1") + "." + salt, then the MD5 of that.
	 * With a HashMap, the order, and so the digest, depends on the map's iteration order.
	 */
	public String getCheck(Map<String, String> map){
		final StringBuffer check = new StringBuffer();
		for (Map.Entry<String, String> e : map.entrySet()) {  
			check.append(e.getKey());
			if (e.getKey().equals("passwd")) {
				check.append(StringUtil.Shal(e.getValue()));
			}else {
				check.append(e.getValue());
			}
        }  
		final String m1 = StringUtil.MD5(check.toString());
		final String m2 = m1 + "." + RootApi.getInstance(context).getKeySolt();
		return StringUtil.MD5(m2);
	}

	@Override
	protected void onCancelled() {
		
	}

	@Override
	protected void onPostExecute(LoadCarBrandRequestResult result) {
		// result is never null here, because doInBackground always returns the object it created.
		if(result.isIfSucess()){
			listener.onSuccess(result);
		}else{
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
	protected LoadCarBrandRequestResult doInBackground(Map<String, String>... params) {
		final LoadCarBrandRequestResult result = new LoadCarBrandRequestResult();
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(context)){
			final HttpResult hr = HTTPHelper.executeHttpGet(url,context);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// State -1 copies the HTTP error text but leaves the success flag unchanged.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		}else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
