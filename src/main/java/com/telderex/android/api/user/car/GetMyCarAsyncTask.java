/*
 * Fetches one user's car list from the server on a background thread and turns the JSON reply into
 * Car objects, each with its list of CarServiceModel entries. doInBackground first checks
 * connectivity, then builds the GET address with createUrl and sends it. When the HTTP state is 1
 * it reads retcode and parses the car_list array; every other outcome becomes a failure message.
 * The TaskResult it returns is handled by the listener given to the BlockingUiAsyncTask
 * superclass.
 */
package com.telderex.android.api.user.car;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 车辆详细信息接口
 */
public class GetMyCarAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Car>>{

	public GetMyCarAsyncTask(Context context, OnTaskCompleteListener<ArrayList<Car>> listener) {
		super(context, listener);
	}

	/**
	 * Builds the base module address plus "/v2/car/car-list/", then the uid with a trailing slash,
	 * then the check value from StringUtil.getCheck over the whole map. For example, uid "57"
	 * gives ".../v2/car/car-list/57/" followed by the check value, and a missing uid gives
	 * ".../car-list/0/".
	 */
	public String createUrl(Map<String, String> param){
		final StringBuffer temp = new StringBuffer();
		String uid = "0";
		if (param.get("uid")!=null) { //int类型,不传则意味着获取自己的
			uid = param.get("uid").toString();
		}
		// Both branches append the same slash, so "0" and any other uid are built the same way.
		if (uid.equals("0")) {
			uid = uid + "/";
		}else {
			uid = uid + "/";
		}
		temp.append(RootApi.getInstance(context).getModuleApi(3))
			.append("/v2/car/car-list/")
			.append(uid)
			.append(StringUtil.getCheck(param, context));
		return temp.toString();
	}
	

	@Override
	protected TaskResult<ArrayList<Car>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<Car>> result = new TaskResult<ArrayList<Car>>();
		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// params[0] must be a non-null map, because createUrl calls get on it.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),context);
			switch (hr.getState()) {
			case 1:
				
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only retcode "1001" counts as success. Any other code must parse as an int
					// for ActionFeedbackUtils, because a non-numeric code raises
					// NumberFormatException, and the JSONException handler below does not catch
					// that.
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						
						// Success is set before car_list is read. If a later getString or
						// getJSONArray throws, the catch sets it back to false.
						result.setSuccess(true);
						
						JSONArray arr = uO.getJSONArray("car_list");
						// org.json getJSONArray throws when the key is missing, so a missing
						// car_list goes to the catch. An empty array leaves success true and never
						// calls setResult.
						if (arr!=null && arr.length()>0) {
							ArrayList<Car> cars = new ArrayList<Car>();
							for (int i = 0; i < arr.length(); i++) {
								Car car = new Car();
								car.setCar_id(arr.getJSONObject(i).getString("car_id"));
								car.setBrand(arr.getJSONObject(i).getString("brand"));
								car.setBrand_id(arr.getJSONObject(i).getString("brand_id"));
								car.setCar_type_id(arr.getJSONObject(i).getString("car_type_id"));
								car.setCar_type(arr.getJSONObject(i).getString("car_type"));
								car.setCar_img(arr.getJSONObject(i).getString("car_img"));
								car.setDisplacement(arr.getJSONObject(i).getString("displacement"));
								car.setGear(arr.getJSONObject(i).getString("gear"));
								car.setPlate(arr.getJSONObject(i).getString("plate"));
								car.setCar_age(arr.getJSONObject(i).getString("car_age"));
								car.setCar_auth_status(arr.getJSONObject(i).getString("car_auth_status"));
								// The same "service" value is read twice: once as an array to
								// build CarServiceModel objects, and once by getString as its raw
								// JSON text for setCarServiceString.
								JSONArray serviceArr = arr.getJSONObject(i).getJSONArray("service");
								car.setCarServiceString(arr.getJSONObject(i).getString("service"));
								car.setEngineNumber(arr.getJSONObject(i).getString("engine_number"));
								car.setFramNumber(arr.getJSONObject(i).getString("carframe_number"));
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
						
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// A malformed reply, or any car missing a required key, is reported with the
					// same network-error text as a failed request.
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
			// When there is no connection, no request is sent and the message comes from the
			// net_is_close string resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}
	

}
