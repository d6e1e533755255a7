/*
 * Loads the caller's or another user's car list on a plain AsyncTask. createUrl writes the url
 * field from the uid and a check value from this class's own getCheck, and doInBackground must
 * call it before the GET. When the state is 1, parsing is done by LoadCarRequestResult.parseUser.
 * onPostExecute then calls the listener's onSuccess or onFailed according to isIfSucess.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.car.LoadCarRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class LoadCarRequestTask extends AsyncTask<Map<String, String>, Void, LoadCarRequestResult>{
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	
	private LoadCarRequestListener listener;
	private Context context;
	private String url;
	public static final String findUserTag = "api.php";
	
	public LoadCarRequestTask(Context context,LoadCarRequestListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Builds the base module address plus "/v2/car/car-list/", then the uid with a slash, then
	 * this class's getCheck digest instead of StringUtil.getCheck. For example, uid "57" gives
	 * ".../car-list/57/" plus the digest.
	 */
	public void createUrl(Map<String, String> param){
		final StringBuffer temp = new StringBuffer();
		String uid = "0";
		if (param.get("uid")!=null) { //int类型,不传则意味着获取自己的
			uid = param.get("uid").toString();
		}
		// Both branches append "/", so the value of uid does not change the format.
		if (uid.equals("0")) {
			uid = uid + "/";
		}else {
			uid = uid + "/";
		}
		temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/v2/car/car-list/")
			.append(uid)
			.append(getCheck(param));
		url = temp.toString();
	}
	
	/**
	 * Joins key and value for each entry in iteration order, hashing "passwd" values with
	 * StringUtil.Shal. The result goes through MD5, then "." and the key salt are appended, and
	 * MD5 is applied again. Changing the map's contents or its order changes the digest.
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
	protected void onPostExecute(LoadCarRequestResult result) {
		// doInBackground always returns a non-null result, so this check does not dereference
		// null.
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
	protected LoadCarRequestResult doInBackground(Map<String, String>... params) {
		final LoadCarRequestResult result = new LoadCarRequestResult();
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(context)){
			final HttpResult hr = HTTPHelper.executeHttpGet(url,context);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// State -1 copies the HTTP error text but does not set the success flag to false.
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		}else {
			// When there is no connection, the address is already built but no request is sent.
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
}
