/*
 * Sends a car record with one file as an upload to the "/v2/car/car-edit" endpoint on a background
 * thread. It sends the whole param map plus an array of service values named
 * "provide_service_list[]". doInBackground checks connectivity, parses the "kong" entry into that
 * array, uploads, and then maps retcode "1001" to a success message and other codes to feedback
 * text.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.text.TextUtils;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆上传接口
 * */
public class UpdateCarAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String>{
	
public UpdateCarAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
	super(context, listener);
}

/**
 * The address holds no parameters or check value. Everything is sent in the upload body instead.
 */
public String createUrl(Map<String, String> param){
		
		final StringBuffer temp = new StringBuffer();
		
		temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/v2/car/car-edit");
		String url = temp.toString();
		
		return url;
	}
	

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			
			String[] service = null;
			// Drops the first character of "kong", splits the rest on "&", and keeps the text
			// after the first "=" of each piece. For example, "?a=3&b=5" gives ["3","5"]. A piece
			// without "=" throws ArrayIndexOutOfBoundsException.
			String serviceStr = params[0].get("kong");
			if (!TextUtils.isEmpty(serviceStr)) {
				String[] serviceArr = serviceStr.substring(1).split("&");
				if (serviceArr !=null && serviceArr.length > 0) {
					service = new String[serviceArr.length];
					for (int i = 0; i < serviceArr.length; i++) {
						service[i] = serviceArr[i].split("=")[1];
					}
				}
			}
			// "filePath" must be present, because new File(null) throws NullPointerException.
			// service stays null when "kong" is empty.
			HttpResult hr = HTTPHelper.uploadFileHasArrayParam(createUrl(params[0]), new File(params[0].get("filePath")) ,context,params[0],service,"provide_service_list[]");
			switch (hr.getState()) {
				case 1:
					
					try {
						JSONObject o = new JSONObject(hr.getResult());
						if ("1001".equals(o.getString("retcode"))) {
							result.setMessage("添加车辆成功");
							result.setSuccess(true);
						}else {
							// Non-"1001" codes must be numeric for Integer.parseInt. A JSON parse
							// failure is reported below with the network-error text.
							result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
							result.setSuccess(false);
						}
					} catch (JSONException e) {
						result.setMessage("网络异常");
						result.setSuccess(false);
					}
					
					break;
				case -1:
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
				default:
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
			}
		}else {
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}

}
