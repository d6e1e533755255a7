/*
 * Adds a car through a signed URL. createUrl appends a check value that getCheck computes from
 * every entry of the parameter map. doInBackground then posts the map plus its "kong" entry to
 * that URL, once the network check passes. The reply goes to AddCarRequestResult.parseUser, and
 * onPostExecute routes the result to onSuccess or onFailed by its success flag. The url field is
 * set by createUrl and read straight after in doInBackground.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.car.AddCarRequestListener;
import com.dortezo.android.common.api.user.car.AddCarRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Map;

public class AddCarRequestTask extends
		AsyncTask<Map<String, String>, Void, AddCarRequestResult> {
	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String findUserTag = "api.php";
	private String url;
	private Context context;
	private AddCarRequestListener listener;

	public AddCarRequestTask(Context context, AddCarRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();

		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/add_user_car/").append(getCheck(param));

		url = temp.toString();

	}

	// MD5 over all key/value pairs (passwords hashed first), then MD5 again with the key salt
	public String getCheck(Map<String, String> map) {
		StringBuffer check = new StringBuffer();
		// Each key is appended directly followed by its value, with no separator, so {car_id=7}
		// contributes "car_id7". The digest depends on the map's iteration order, and for a
		// HashMap that order is not sorted by key, so the server side must hash in the same order.
		for (Map.Entry<String, String> e : map.entrySet()) {
			check.append(e.getKey());
			if (e.getKey().equals("passwd")) {
				check.append(StringUtil.Shal(e.getValue()));
			} else {
				check.append(e.getValue());
			}
		}
		String m1 = StringUtil.MD5(check.toString());

		// The first digest is joined by a dot to the key salt from RootApi and hashed a second
		// time, giving MD5(MD5(pairs) + "." + salt).
		String m2 = m1 + "."
				+ RootApi.getInstance(context).getKeySolt();
		return StringUtil.MD5(m2);

	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected AddCarRequestResult doInBackground(
			Map<String, String>... params) {

		AddCarRequestResult result = new AddCarRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {

			HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0],
					params[0].get("kong"));

			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			case -1:
				// State -1 copies the helper's error message but leaves the success flag at the
				// result's initial value.
				result.setResultMsg(hr.getErrorMsg());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg("未知错误");
				break;
			}

		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(
					R.string.net_is_close));
		}
		return result;
	}

	@Override
	protected void onPostExecute(AddCarRequestResult result) {
		if (result.isIfSucess()) {
			listener.onSuccess(result);
		} else {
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

}
