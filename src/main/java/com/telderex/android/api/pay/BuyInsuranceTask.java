/*
 * Posts the caller's parameter map to the module-3 endpoint /pay/buy-insurance/ and reports the
 * outcome as a TaskResult<String> with a message. createUrl stores the fixed URL in the url field,
 * and doInBackground reads it right after. A retcode of 1001 gives a success message. Other codes
 * are converted to text by ActionFeedbackUtils, and non-success HTTP states all report a network
 * error.
 */
package com.telderex.android.api.pay;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BuyInsuranceTask extends BlockingUiAsyncTask<HashMap<String,String>, String> {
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
	
	public BuyInsuranceTask(Context context, OnTaskCompleteListener<String> listener) {
		super(context, listener);
	}
	
	/**
	 * 拼装网址,链接
	 * 
	 * @param param
	 */
	public void createUrl(Map<String,String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/pay/buy-insurance/");
		url = temp.toString();
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String,String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		
		// Must come before executeHttpPost, which reads the url field that this call sets.
		createUrl(params[0]);		
		
		if (HTTPHelper.checkNetWorkStatus(context)) {	
			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
			switch(hr.getState()){
			case 1: {
				// 成功
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if("1001".equals(o.getString("retcode"))){
						result.setMessage("购买保险成功");
						result.setSuccess(true);
					}else{
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (Exception e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					DortezoLog.logE(e, this);
				}
			}
				break;
			case -1: {
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
				break;
			default: {
				result.setMessage("网络异常");
				result.setSuccess(false);
			}
				break;
			}
			}else{
				// When the network check fails, no request is made and the message comes from the
				// net_is_close string resource.
				result.setSuccess(false);
				result.setMessage(context.getResources().getString(R.string.net_is_close));
			}
		return result;
	}


}
