/*
 * Loads the car styles of one brand on a plain AsyncTask. doInBackground calls createUrl, which
 * stores the address in the url field, then checks connectivity and sends a GET. When the state is
 * 1, LoadCarStyleRequestResult.parseUser parses the body. onPostExecute routes the result to the
 * listener's onSuccess or onFailed by isIfSucess.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.car.LoadCarStyleRequestListener;
import com.dortezo.android.common.api.user.car.LoadCarStyleRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class LoadCarStyleRequestTask extends AsyncTask<Map<String, String>, Void, LoadCarStyleRequestResult>{
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	
	private LoadCarStyleRequestListener listener;
	private Context context;
	private String url;
	public static final String findUserTag = "api.php";
	
	public LoadCarStyleRequestTask(Context context,LoadCarStyleRequestListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * The brand_id is placed in the path, and the same map, brand_id included, feeds
	 * StringUtil.getCheck. For example, brand_id "12" gives ".../carstyle/12/" plus the check
	 * value. If brand_id is missing, StringBuffer appends the text "null".
	 */
	public void createUrl(Map<String, String> param){
		final StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/carstyle/")
			.append(param.get("brand_id"))
			.append("/")
			.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}
	
	/**
	 * Joins key and value for each entry, hashing "passwd" values with StringUtil.Shal. It then
	 * applies MD5, appends "." and the key salt, and applies MD5 again. createUrl uses
	 * StringUtil.getCheck, not this method.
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
	protected void onPostExecute(LoadCarStyleRequestResult result) {
		// The result is always the non-null object built in doInBackground.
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
	protected LoadCarStyleRequestResult doInBackground(Map<String, String>... params) {
		final LoadCarStyleRequestResult result = new LoadCarStyleRequestResult();
		createUrl(params[0]);
		if(HTTPHelper.checkNetWorkStatus(context)){
			final HttpResult hr = HTTPHelper.executeHttpGet(url,context);
			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// State -1 keeps the HTTP error text and does not change the success flag.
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
