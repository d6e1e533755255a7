/*
 * Uploads an ID-card photo together with the other form fields to module 4's identity address, in
 * the background. The parsed result goes to the listener's onSuccess or onFailed on the UI thread.
 * The file path is taken out of the fields before they are signed and sent.
 */
package com.telderex.android.api.user.identity;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.identity.IdentityAuthRequestListener;
import com.dortezo.android.common.api.user.identity.IdentityAuthRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传身份证照片(参数 filePath)及其余参数(real_name、id_number)，申请身份认证
 */
public class IdentityAuthRequestTask extends AsyncTask<Map<String, String>, Void, IdentityAuthRequestResult> {

	private Context context;
	private IdentityAuthRequestListener listener;

	public IdentityAuthRequestTask(Context context, IdentityAuthRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected IdentityAuthRequestResult doInBackground(Map<String, String>... params) {
		IdentityAuthRequestResult result = new IdentityAuthRequestResult();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// Works on a copy, so removing filePath leaves the caller's map as it was.
			HashMap<String, String> map = new HashMap<String, String>(params[0]);
			// Removing filePath first keeps it out of both the check value and the posted fields.
			File file = new File(map.remove("filePath"));
			// The check segment is computed from the map without filePath, the same map that goes
			// along with the file.
			HttpResult hr = HTTPHelper.uploadFile(RootApi.getInstance(context).getModuleApi(4) + "/identity/"
					+ StringUtil.getCheck(map, context), file, context, map);
			if (hr.getState() == 1) {
				result.parseUser(hr.getResult(), context);
			} else {
				// Unlike the other tasks, this one passes on the HTTP helper's own error message,
				// not a fixed network text.
				result.setResultMsg(hr.getErrorMsg());
			}
		} else {
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(IdentityAuthRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
			listener.onFailed(result);
		}
	}
}
