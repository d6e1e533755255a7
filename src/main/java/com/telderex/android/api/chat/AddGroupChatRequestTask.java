/*
 * Sends a request to the module-3 API path /chart/tempdiscussion/ on a background thread and
 * passes the outcome to an AddGroupChatRequestListener. doInBackground first builds the url field
 * from the parameter map, then checks the network, posts the same map and turns the response state
 * into an AddGroupChatRequestResult. onPostExecute calls onSuccess or onFailed depending on that
 * result's success flag.
 */
package com.telderex.android.api.chat;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.chat.group.AddGroupChatRequestListener;
import com.dortezo.android.common.api.chat.group.AddGroupChatRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class AddGroupChatRequestTask extends AsyncTask<Map<String,String>, Void, AddGroupChatRequestResult> {	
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
	
	private AddGroupChatRequestListener listener;
	
	
	public AddGroupChatRequestTask(Context context,AddGroupChatRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 拼装网址,链接
	 * 
	 * @param param
	 */
	public void createUrl(Map<String,String> param){
		// The URL is the RootApi module 3 base, then the fixed path, then whatever
		// StringUtil.getCheck derives from the parameters and context.
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/chart/tempdiscussion/")
		.append(StringUtil.getCheck(param, context));
		url = temp.toString();
	}
	
	@Override
	protected AddGroupChatRequestResult doInBackground(Map<String,String>... params) {
		AddGroupChatRequestResult result = new AddGroupChatRequestResult();
		// Only the first map is used, both for the URL and as the POST body, so createUrl has to
		// run before the post reads url.
		createUrl(params[0]);		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr;
			hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			// State 1 lets the result parse the body, -1 copies the helper's error text, and any
			// other state is marked failed with UNKNOW_ERROR.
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
	protected void onPostExecute(AddGroupChatRequestResult result) {
		// Runs on the UI thread once doInBackground returns.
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
