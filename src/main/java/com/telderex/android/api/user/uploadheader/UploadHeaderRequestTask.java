/*
 * Uploads a local image file to the avatar endpoint in the background and reports an
 * UploadHeaderRequestResult to the listener on the UI thread. The caller executes the task with a
 * map holding the file path under "fielPath". doInBackground first fills the url field through
 * createUrl, then checks connectivity, uploads, and maps the HTTP state onto the result.
 * onPostExecute routes the result to onSuccess or onFailed by its success flag.
 */
package com.telderex.android.api.user.uploadheader;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestListener;
import com.dortezo.android.common.api.user.uploadheader.UploadHeaderRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadHeaderRequestTask extends
		AsyncTask<Map<String, String>, Void, UploadHeaderRequestResult> {
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String NET_CLOSED = "网络未开启";
	public static final String findUserTag = "api.php";
	private String url;
	private UploadHeaderRequestListener listener;
	private Context context;

	public UploadHeaderRequestTask(Context context,
			UploadHeaderRequestListener findMyListener) {
		this.context = context;
		this.listener = findMyListener;
	}

	/**
	 * Writes into the shared url field instead of returning it, so it must run before uploadFile
	 * reads url. The path is the getModuleApi(4) root, then "/avatar/", then a fixed segment.
	 */
	public void createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(
				RootApi.getInstance(context).getModuleApi(4)).append("/avatar/")
				.append("addbdfd");
		url = temp.toString();
	}

	@Override
	protected UploadHeaderRequestResult doInBackground(Map<String, String>... params) {
		UploadHeaderRequestResult result = new UploadHeaderRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The map must contain "fielPath". A missing entry gives a null path, and new
			// File(null) throws NullPointerException.
			String fielPath = params[0].get("fielPath");
			File file = new File(fielPath);
			Map<String, String> map = new HashMap<String, String>();
			HttpResult hr = HTTPHelper.uploadFile(url, file, context, map);
			// State -1 copies the helper's own error text, and state 1 hands the body to
			// parseUser. Any other state becomes UNKNOW_ERROR.
			switch (hr.getState()) {
			case -1:
				result.setResultMsg(hr.getErrorMsg());
				break;
			// 解析数据结果到result中
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// 未知错误
			default:
				result.setIfSucess(false);
				result.setResultMsg(UNKNOW_ERROR);
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	/**
	 * AsyncTask skips onPostExecute after cancellation, so a cancelled upload reaches neither
	 * listener callback.
	 */
	@Override
	protected void onCancelled() {

	}

	@Override
	protected void onPostExecute(UploadHeaderRequestResult result) {
		if (result.isIfSucess())
			listener.onSuccess(result);
		else
			listener.onFailed(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
}
