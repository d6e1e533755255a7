/*
 * Sends a request to the module-3 API path /chart/talk/ on a background thread and reports the
 * result to an AddPersonChatRequestListener. doInBackground stores the URL built by createUrl in
 * the url field, checks network status, posts the first parameter map and maps the HTTP state into
 * an AddPersonChatRequestResult. onPostExecute then chooses onSuccess or onFailed from the
 * result's success flag.
 */
package com.telderex.android.api.chat;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.chat.person.AddPersonChatRequestListener;
import com.dortezo.android.common.api.chat.person.AddPersonChatRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class AddPersonChatRequestTask extends AsyncTask<Map<String,String>, Void, AddPersonChatRequestResult> {	
	/**
	 * 网络未打开
	 */
	public static final String NET_CLOSED="网络未开启";
	/**
	 * 未知错误
	 */
	public static final String UNKNOW_ERROR="未知错误";
	
	public static final String findUserTag="api.php";
	
	private String url;

	private Context context;
	
	private AddPersonChatRequestListener listener;
	
	
	public AddPersonChatRequestTask(Context context,AddPersonChatRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 拼装网址,链接
	 * 
	 * @param param
	 */
	public void createUrl(Map<String,String> param){
		// The URL is the RootApi module 3 base, then /chart/talk/, then the string
		// StringUtil.getCheck builds from the parameters and context.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/chart/talk/")
		.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}
	
	@Override
	protected AddPersonChatRequestResult doInBackground(Map<String,String>... params) {
		AddPersonChatRequestResult result = new AddPersonChatRequestResult();
		
		// The url field must be set here before executeHttpPost reads it. params[0] also becomes
		// the POST body, so calling execute with no map throws ArrayIndexOutOfBoundsException.
		createUrl(params[0]);
		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr;
			hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			
			// State 1 hands the body to parseUser, -1 keeps the helper's error message, and any
			// other value is marked as failed with UNKNOW_ERROR.
			switch(hr.getState()){
			case 1:{
				//成功
				result.parseUser(hr.getResult(), context);
			}break;
			case -1:{
				//失败
				result.setResultMsg(hr.getErrorMsg());
			}break;
			default:{
				//未知错误
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);//未知错误
			}break;
			}
		}else{
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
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
	protected void onPostExecute(AddPersonChatRequestResult result) {
		// Runs on the UI thread, so listener callbacks can update views directly.
		if(result.isIfSucess()){
			listener.onSuccess(result);
		}else{
			listener.onFailed(result);
		}
	}

	@Override
	protected void onCancelled() {
		
	}
}
