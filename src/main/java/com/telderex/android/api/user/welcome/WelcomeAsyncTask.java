/*
 * Fetches welcome content from a server on a background thread and turns the JSON reply into a
 * Welcome object carried by a TaskResult. createUrl builds the address, and doInBackground runs
 * the GET, checks the retcode and fills in either the Welcome or a failure message for the
 * listener handed to the superclass.
 */
package com.telderex.android.api.user.welcome;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Welcome;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, Welcome> {

	public WelcomeAsyncTask(Context context,
			BlockingUiAsyncTask.OnTaskCompleteListener<Welcome> listener) {
		super(context, listener);
	}

	public String createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();
		// The base address comes from RootApi module 3, so the result is that base followed by
		// /v2/welcome.
		temp.append(RootApi.getInstance(context).getModuleApi(3));
		temp.append("/v2/welcome");

		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<Welcome> doInBackground(HashMap<String, String>... params) {
		TaskResult<Welcome> result = new TaskResult<Welcome>();
		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),
					context);
			if (hr.getResult() != null) {
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only retcode 1001 counts as success. The payload is read from
					// return.welcome, and a missing key or a non-integer out throws into the catch
					// below.
					if ("1001".equals(o.getString("retcode"))) {
						result.setSuccess(true);
						Welcome welcome = new Welcome();
						JSONObject oW = o.getJSONObject("return").getJSONObject("welcome");
						Welcome  welcomes=new Welcome();
						welcomes.setOut(oW.getInt("out"));
						welcomes.setUrl(oW.getString("url"));
						welcomes.setTitle(oW.getString("title"));
						welcomes.setSumma(oW.getString("summa"));
						result.setResult(welcomes);
					} else {
						result.setSuccess(false);
						// Other retcodes become user text through ActionFeedbackUtils. A
						// non-numeric retcode makes parseInt throw, which lands in the catch and
						// yields the network-error message.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer
								.parseInt(o.getString("retcode"))));
					}
				} catch (Exception e) {
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
			}
		} else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

}
