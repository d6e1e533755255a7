/*
 * Fetches a user's cars from the "/user_cars/" endpoint on a background thread and builds Car
 * objects, each with its service list. Unlike the car-list tasks, it reads fewer fields per car.
 * createUrl builds the address, and doInBackground checks connectivity, sends the GET and parses
 * the reply when the state is 1. JSON errors are only logged. Other HTTP states show a toast
 * through the context and do not fill in the TaskResult.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCarListAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, List<Car>>{

	public LoadCarListAsyncTask(Context context, OnTaskCompleteListener<List<Car>> listener) {
		super(context, listener);
	}

	/**
	 * Builds the base module address plus "/user_cars/", then the uid with a trailing slash, then
	 * StringUtil.getCheck over the whole map. For example, uid "9" gives ".../user_cars/9/" plus
	 * the check value, and a missing uid becomes "0/".
	 */
	public String createUrl(Map<String, String> param){
		final StringBuffer temp = new StringBuffer();
		String uid = "0";
		if (param.get("uid")!=null) { //int类型,不传则意味着获取自己的
			uid = param.get("uid").toString();
		}
		if (uid.equals("0")) {
			uid = uid + "/";
		}else {
			uid = uid + "/";
		}
		temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/user_cars/")
			.append(uid)
			.append(StringUtil.getCheck(param, context));
		
		String url = temp.toString();
		
		return url;
	}
	

	@Override
	protected TaskResult<List<Car>> doInBackground(HashMap<String, String>... params) {
		TaskResult<List<Car>> result = new TaskResult<List<Car>>();
		createUrl(params[0]);
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),context);
			switch (hr.getState()) {
			case 1:
				
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only retcode "1001" is treated as success. Any other code must be numeric,
					// because Integer.parseInt throws NumberFormatException, which the
					// JSONException handler does not catch.
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						
						result.setSuccess(true);
						
						JSONArray arr = uO.getJSONArray("car_list");
						// cars stays null, and setResult is skipped, when car_list is empty. In
						// that case success is true with no list.
						List<Car> cars = null;
						if (arr!=null && arr.length()>0) {
							cars = new ArrayList<Car>();
							for (int i = 0; i < arr.length(); i++) {
								Car car = new Car();
								car.setCar_id(arr.getJSONObject(i).getString("car_id"));
								car.setBrand(arr.getJSONObject(i).getString("brand"));
								car.setCar_type(arr.getJSONObject(i).getString("car_type"));
								car.setCar_img(arr.getJSONObject(i).getString("car_img"));
								car.setDisplacement(arr.getJSONObject(i).getString("displacement"));
								car.setGear(arr.getJSONObject(i).getString("gear"));
								car.setPlate(arr.getJSONObject(i).getString("plate"));
								car.setCar_age(arr.getJSONObject(i).getString("car_age"));
								car.setCar_auth_status(arr.getJSONObject(i).getString("car_auth_status"));
								// getJSONArray throws when "service" is missing or is not an
								// array, so every car must carry one.
								JSONArray serviceArr = arr.getJSONObject(i).getJSONArray("service");
								if ((serviceArr != null) && (serviceArr.length() > 0)) {
									ArrayList<CarServiceModel> csm = new ArrayList<CarServiceModel>();
									for (int j = 0; j < serviceArr.length(); j++) {
										CarServiceModel model = new CarServiceModel();
										model.setIdx(serviceArr.getJSONObject(j).getString("idx"));
										model.setName(serviceArr.getJSONObject(j).getString("name"));
										csm.add(model);
									}
									car.setServices(csm);
								}
								cars.add(car);
							}
							result.setResult(cars);
						}
						
					}else {
						// A failing retcode explicitly clears the result, in addition to setting
						// the feedback message.
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setResult(null);
					}
				} catch (JSONException e) {
					// Nothing on the result is changed here. If the throw happens after
					// setSuccess(true), the task still reports success without a list. If it
					// happens before, the success flag and message are left as they were.
					DortezoLog.logE(e, this);
					e.printStackTrace();
				}
				
				break;
			// Every state other than 1, including -1, goes here. The context must be a
			// NormalActivity or the cast throws ClassCastException, and the result's success and
			// message stay unset.
			default:
				((NormalActivity)context).showToast("网络异常");
				break;
			}
		}else {
			result.setSuccess(false);
			result.setMessage(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}


}
