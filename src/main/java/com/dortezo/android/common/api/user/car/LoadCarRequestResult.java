/*
 * Parses a car-list JSON response into Car objects, each with its service entries, along with a
 * success flag and a message. On retcode 1001 it takes the message from return.val and builds cars
 * from return.car_list. For other codes it looks the code up in ResultCodeUtil, then UserCodeUtil,
 * then return.val. Callers run parseUser once and then read isIfSucess, getResultMsg and getCars.
 */
package com.dortezo.android.common.api.user.car;

import android.content.Context;

import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCarRequestResult {
	private String resultMsg;
	public static final String PARSE_ERROR = "解析数据出错";
	public static final String successCode = "1001";
	private ArrayList<Car> cars = null;
	private boolean ifSucess;

	/**
	 * On success, cars is filled from return.car_list, and an empty list leaves cars null. Every
	 * key read below is required. One missing key throws, which sets ifSucess back to false and
	 * leaves cars with the cars added before it.
	 */
	public void parseUser(String result, Context context) {
		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {
				JSONObject returnJson = json.getJSONObject("return");
				ifSucess = true;
				resultMsg = returnJson.getString("val");
				// A missing car_list throws into the catch. It never reaches the length check.
				JSONArray arr = returnJson.getJSONArray("car_list");
				if (arr != null && arr.length() > 0) {
					cars = new ArrayList<Car>();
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
						
						// service is read twice: as an array to build CarServiceModel entries, and
						// as its JSON text for setCarServiceString. Because of the first read, it
						// must be a JSON array.
						JSONArray serviceArr = arr.getJSONObject(i).getJSONArray("service");
						car.setCarServiceString(arr.getJSONObject(i).getString("service"));
						car.setEngineNumber(arr.getJSONObject(i).getString("engine_number"));
						car.setFramNumber(arr.getJSONObject(i).getString("carframe_number"));
							
						// With an empty service array, setServices is not called for that car, but
						// the car is still added.
						if(serviceArr!=null && serviceArr.length()>0){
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
						setCars(cars);
						
					}
					
				}
			} else {
				String msg = ResultCodeUtil.getResultMsg(json.getString("retcode"));
				if(msg == null){
					msg = UserCodeUtil.getResultMsg(json.getString("retcode"));
				}
				resultMsg = msg;
				// Unlike the other result classes, an empty message counts as missing here. For
				// example, a code that neither table knows falls back to return.val, and a missing
				// val throws.
				if(resultMsg==null || "".equals(resultMsg)){
					resultMsg=json.getJSONObject("return").getString("val");
				}
				ifSucess = false;
			}

		} catch (JSONException e) {
			// This resets the flag that was set to true above, so one bad car or service entry
			// turns the whole result into a failure. The message becomes PARSE_ERROR followed by
			// the exception text.
			ifSucess = false;
			resultMsg = PARSE_ERROR+e.getMessage().toString();
			e.printStackTrace();
		}
	}


	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}


	public ArrayList<Car> getCars() {
		return cars;
	}


	public void setCars(ArrayList<Car> cars) {
		this.cars = cars;
	}


	

}
