/*
 * Parses a user profile reply into a User, route and score statistics, and the user's cars with
 * their services. On the success retcode it walks return.info. Counts and the attention flag come
 * from info, personal fields and auth statuses from info.user_info, route and score figures from
 * user_route and user_score, and cars from user_car. Other codes are mapped through
 * ActionFeedbackUtils after retcode is parsed as an int. A JSON error clears user and the flag,
 * but statistics and cars already filled keep their values.
 */
package com.dortezo.android.common.api.user.friend;

import android.content.Context;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ActionFeedbackUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoRequestResult {
	
	private String resultMsg;

	/**
	 * 请求是否成功,retcode为successCode时表示成功
	 */
	private boolean ifSucess;

	private User user;
	
	private int route_num;
	
	private int route_mileage;
	
	private int score_num;
	
	private double user_score;
	
	private ArrayList<Car> cars = null;
	
	/**
	 * Keeps the score as the server's text, without the truncation applied to user_score.
	 */
	private String real_score;

	public final static String successCode = "1001";

	public final static String PARSE_ERROR = "解析数据出错";
	
	
	public void parseUser(String result,Context context) {

		try {
			JSONObject o = new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))) {
				JSONObject returnO = o.getJSONObject("return");
				JSONObject infoO = returnO.getJSONObject("info");
				// info and user_info must both exist; if either is missing, parsing fails before
				// ifSucess is set.
				JSONObject uO = infoO.getJSONObject("user_info");
				// ifSucess is set before the fields are read; a later missing key resets it to
				// false in the handler while user is nulled and resultMsg holds the parse error.
				ifSucess = true;
				resultMsg = returnO.getString("val");
				user = new User();
				user.setCarNum(infoO.getInt("user_car_num"));
				user.setRouteNum(infoO.getInt("routes_num"));
				user.setFansNum(infoO.getInt("user_fan_num"));
				user.setAttention_flag(infoO.getInt("attention_flag"));
				user.setAttentionNum(infoO.getInt("user_attention_num"));
				user.setUid(uO.getString("uid"));
				user.setPhone(uO.getString("phone"));
				// Only the exact string "1" means the phone is shown; "0", an empty string or any
				// other text gives false.
				user.setShow_phone(uO.getString("show_phone").equals("1"));
				user.setNickName(uO.getString("nick"));
				user.setSexuality(uO.getString("sexuality"));
				user.setBirth_date(uO.getString("birth_date"));
				user.setConstellation(uO.getString("constellation"));
				user.setIs_driver(uO.getInt("is_driver"));
				user.setIdentity(uO.getJSONObject("auth_status").getInt("identity"));
				user.setDriving_license(uO.getJSONObject("auth_status").getInt("driving_license"));
				user.setCar_license(uO.getJSONObject("auth_status").getInt("car_license"));
				// An empty profile_img leaves headerPath unset. Otherwise headerPath is the base
				// returned by getModuleApi(5), a slash, and the file name, e.g. base/a.jpg for
				// a.jpg.
				if(uO.getString("profile_img") != null && !uO.getString("profile_img").equals("")) {
					user.setHeaderPath(RootApi.getInstance(context).getModuleApi(5) + "/" +  uO.getString("profile_img"));
				}
				
				// Values are read as doubles and truncated toward zero, so a mileage of 12.9
				// becomes 12.
				route_num = (int) infoO.getJSONObject("user_route").getDouble("route_num");
				route_mileage = (int) infoO.getJSONObject("user_route").getDouble("route_mileage");
				// The score is cast through int before being stored in the double field, so 4.6 is
				// kept as 4.0; the unrounded figure survives as text in real_score.
				user_score = (int) infoO.getJSONObject("user_score").getDouble("score");
				score_num = (int) infoO.getJSONObject("user_score").getDouble("num");
				real_score = infoO.getJSONObject("user_score").getString("real_score");
				
				JSONArray arr = infoO.getJSONArray("user_car");
				// An empty user_car array leaves cars null.
				if(arr != null && arr.length() > 0) {
					cars = new ArrayList<Car>();
					for(int i = 0; i < arr.length(); i ++) {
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
						
						// Each car must carry a service array. An empty array leaves that car's
						// services unset, while a missing one aborts the whole parse through the
						// JSON error handler.
						JSONArray serviceArr = arr.getJSONObject(i).getJSONArray("service");
						if(serviceArr != null && serviceArr.length() > 0) {
							ArrayList<CarServiceModel> csm = new ArrayList<CarServiceModel>();
							for(int j = 0; j < serviceArr.length(); j ++) {
								CarServiceModel model = new CarServiceModel();
								model.setIdx(serviceArr.getJSONObject(j).getString("idx"));
								model.setName(serviceArr.getJSONObject(j).getString("name"));
								csm.add(model);
							}
							car.setServices(csm);
						}
						cars.add(car);
					}
				}
			} else {
				// retcode must be numeric text for Integer.parseInt; otherwise a
				// NumberFormatException escapes parseUser.
				resultMsg = ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode")));
				ifSucess = false;
			}
		} catch (JSONException e) {
			user = null;
			ifSucess = false;
			resultMsg = PARSE_ERROR + e.getMessage().toString();
			e.printStackTrace();
		}

	}

	/**
	 * 获得返回结果
	 * @return
	 */
	public String getResultMsg() {
		return resultMsg;
	}

	/**
	 * 设置结果提示
	 * @param resultMsg
	 */
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * 获得用户
	 * @return
	 */
	public User getUser() {
		return user;
	}

	/**
	 * 设置用户
	 *
	 * @param user
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<Car> getCars() {
		return cars;
	}

	public void setCars(ArrayList<Car> cars) {
		this.cars = cars;
	}

	public int getRoute_num() {
		return route_num;
	}

	public void setRoute_num(int route_num) {
		this.route_num = route_num;
	}

	public int getRoute_mileage() {
		return route_mileage;
	}

	public void setRoute_mileage(int route_mileage) {
		this.route_mileage = route_mileage;
	}

	public int getScore_num() {
		return score_num;
	}

	public void setScore_num(int score_num) {
		this.score_num = score_num;
	}

	public double getUser_score() {
		return user_score;
	}

	public void setUser_score(double user_score) {
		this.user_score = user_score;
	}

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}

	public String getReal_score() {
		return real_score;
	}

	public void setReal_score(String real_score) {
		this.real_score = real_score;
	}

	
}
