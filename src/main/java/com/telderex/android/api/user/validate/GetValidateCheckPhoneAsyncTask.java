/*
 * Requests a verification code from the validate_code_reg endpoint by HTTP GET in the background
 * and returns a TaskResult with a message and a success flag. createUrl builds a path of root,
 * segment, phone and signature from the phone number and the RootApi key. doInBackground checks
 * connectivity, fetches the URL and interprets the JSON retcode.
 */
package com.telderex.android.api.user.validate;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取注册验证码
 */
public class GetValidateCheckPhoneAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

	public GetValidateCheckPhoneAsyncTask(Context context, OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, onTaskCompleteListener);
	}

	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// For phone p and key k, the signature is MD5(MD5(p) + "." + k). A map without "phone"
		// throws NullPointerException on toString.
		String tP = StringUtil.MD5(param.get("phone").toString());
		tP += "." + RootApi.getInstance(context).getKeySolt();
		// The "/" is appended before "validate_code_reg/", so the result is getModuleApi(4) root,
		// "/validate_code_reg/", p, "/", signature.
		temp.append(RootApi.getInstance(context).getModuleApi(4)).append("/")
				.append("validate_code_reg/").append(param.get("phone").toString()).append("/").append(StringUtil.MD5(tP));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
		TaskResult<String> result = new TaskResult<String>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only retcode "1001" with a "return" object succeeds. A missing object throws
					// and is caught below as a failure.
					if ("1001".equals(o.getString("retcode"))) {
						o.getJSONObject("return");
						result.setMessage("发送验证码成功");
						result.setSuccess(true);
					} else {
						// Other codes are parsed as integers and mapped to display text.
						String feedback = ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode")));
						result.setMessage(feedback);
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Parse failures share the network-error message and are logged, so the caller
					// cannot tell them apart from a failed request.
					result.setMessage("网络异常");
					result.setSuccess(false);
					DortezoLog.logE(e, this);
				}
				break;
				default:
					result.setMessage("网络异常");
					result.setSuccess(false);
					break;
			}
		} else {
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
}
