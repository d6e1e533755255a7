/*
 * Uploads a photo file for a car to module 4's /car_license/ endpoint. createUrl signs a map
 * holding only "photo" and "car_id" with StringUtil.getCheck and appends that value to the path.
 * doInBackground then uploads the file named by the "fielPath" entry, with car_id as the only form
 * field. onPostExecute passes the parsed result to onSuccess or onFailed according to its success
 * flag.
 */
package com.telderex.android.api.user.car;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.user.car.CarAuthRequestListener;
import com.dortezo.android.common.api.user.car.CarAuthRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CarAuthRequestTask extends
		AsyncTask<Map<String, String>, Void, CarAuthRequestResult> {
	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	public static final String findUserTag = "api.php";
	private String url;
	private Context context;
	private CarAuthRequestListener listener;

	public CarAuthRequestTask(Context context, CarAuthRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void createUrl(Map<String, String> param) {

		StringBuffer temp = new StringBuffer();

		// Only photo and car_id feed the check, so other entries in param never change the URL; a
		// missing key puts a null value into the signed map.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("photo", param.get("photo"));
		map.put("car_id", param.get("car_id"));
		temp.append(RootApi.getInstance(context).getModuleApi(4)).append("/car_license/").append(StringUtil.getCheck(map, context));
		url = temp.toString();
		
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected CarAuthRequestResult doInBackground(
			Map<String, String>... params) {

		CarAuthRequestResult result = new CarAuthRequestResult();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {

			// Callers must supply the path under the exact key "fielPath". A missing entry gives
			// new File(null), which throws NullPointerException.
			String fielPath = params[0].get("fielPath");
			String car_id=params[0].get("car_id");
			File file = new File(fielPath);
			HashMap<String ,String > map=new HashMap<String, String>();
			map.put("car_id", car_id);
			HttpResult hr = HTTPHelper.uploadFile(url, file, context,map);

			switch (hr.getState()) {
			case 1:
				result.parseUser(hr.getResult(), context);
				break;
			// State -1 keeps the helper's error message and the result's initial success flag; any
			// other non-1 state forces failure with the unknown-error text.
			case -1:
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
	protected void onPostExecute(CarAuthRequestResult result) {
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
