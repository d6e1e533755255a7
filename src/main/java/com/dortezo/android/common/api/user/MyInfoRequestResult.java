/*
 * Parses a user profile response into a User, route and score totals and a list of Car objects. On
 * success it also saves data: the raw response in the uData preferences, the uid in the user
 * preferences, and profile fields through ConfigManager. Until parseUser runs, user and cars are
 * null and the counts are zero. The saving happens step by step during parsing, so a failure
 * partway leaves earlier writes in place.
 */
package com.dortezo.android.common.api.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息请求返回值
 * 
 *
 */
public class MyInfoRequestResult {
	private String resultMsg;

	private User user;

	private int route_num;
	private int score_num;
	private int route_mileage;
	private double user_score;
	private boolean ifSucess;
	private String real_score;
	/**
	 * Stays null when the response has an empty user_car array, so callers get null rather than an
	 * empty list.
	 */
	private ArrayList<Car> cars = null;

	public static final String successCode = "1001";// 请求成功

	public static final String PARSE_ERROR = "解析数据出错";

	/**
	 * Only retcode "1001" counts as success. Every field read uses a getter that throws
	 * JSONException when its key is missing, so any absent field sends control to the catch.
	 */
	public void parseUser(String response,Context context) {
		try {
			JSONObject obj = new JSONObject(response);
			String code = obj.getString("retcode");
			if (successCode.equals(code)) {// 请求成功
				//保存缓存
				SharedPreferences share = context.getSharedPreferences("uData",Context.MODE_PRIVATE);
				// The raw response is cached before any nested field is read, so it stays saved
				// even if a later field turns out to be missing.
				share.edit().putString("data",response).commit();

				JSONObject uO = obj.getJSONObject("return");
				JSONObject infoO = uO.getJSONObject("info");
				JSONObject userInfoO = infoO.getJSONObject("user_info");
				this.ifSucess = true;
				this.resultMsg = uO.getString("val");
				user = new User();
				user.setCarNum(infoO.getInt("user_car_num"));
				user.setFansNum(infoO.getInt("user_fan_num"));
				user.setAttentionNum(infoO.getInt("user_attention_num"));

				// The uid is saved before the rest of the user is built, so it also survives a
				// later parse error.
				context.getSharedPreferences("user",Context.MODE_MULTI_PROCESS).edit().putString("user_id", userInfoO.getString("uid")).commit();

				user.setId(userInfoO.getString("uid"));
				user.setUid(userInfoO.getString("uid"));
				user.setPhone(userInfoO.getString("phone"));
				// Only the exact string "1" gives true; "0" or any other value gives false.
				user.setShow_phone(userInfoO.getString("show_phone").equals("1"));
				user.setNickName(userInfoO.getString("nick"));
				user.setSexuality(userInfoO.getString("sexuality"));
				user.setBirth_date(userInfoO.getString("birth_date"));
				user.setConstellation(userInfoO.getString("constellation"));
				user.setIs_driver(userInfoO.getInt("is_driver"));

				user.setIdentity(userInfoO.getJSONObject("auth_status").getInt("identity"));
				user.setDriving_license(userInfoO.getJSONObject("auth_status").getInt("driving_license"));
				user.setCar_license(userInfoO.getJSONObject("auth_status").getInt("car_license"));

				// The header path joins the base for module 5 with the image name. For example,
				// "a.jpg" becomes that base plus "/a.jpg". An empty name leaves the header path
				// unset.
				if (userInfoO.getString("profile_img") != null && !userInfoO.getString("profile_img").equals("")) {
					user.setHeaderPath(RootApi.getInstance(context).getModuleApi(5)
							+ "/" + userInfoO.getString("profile_img"));
				}

				// Each total is read as a double and cast to int, which drops the fraction: a
				// route_mileage of 12.9 becomes 12.
				this.route_num = (int) infoO.getJSONObject("user_route").getDouble("route_num");
				this.route_mileage = (int) infoO.getJSONObject("user_route").getDouble("route_mileage");
				// The int cast applies before the value is stored in the double field, so a score
				// of 4.7 is kept as 4.0. The unrounded figure is available only through
				// real_score.
				this.user_score = (int) infoO.getJSONObject("user_score").getDouble("score");
				this.score_num = (int) infoO.getJSONObject("user_score").getDouble("num");
				this.real_score=infoO.getJSONObject("user_score").getString("real_score");

				JSONArray arr = infoO.getJSONArray("user_car");
				if(arr!=null&&arr.length()>0){
					this.cars=new ArrayList<Car>();
					for(int i=0;i<arr.length();i++){
						Car car=new Car();
						car.setCar_id(arr.getJSONObject(i).getString("car_id"));
						car.setBrand(arr.getJSONObject(i).getString("brand"));
						car.setCar_type(arr.getJSONObject(i).getString("car_type"));
						car.setCar_img(arr.getJSONObject(i).getString("car_img"));
						car.setDisplacement(arr.getJSONObject(i).getString("displacement"));
						car.setGear(arr.getJSONObject(i).getString("gear"));
						car.setPlate(arr.getJSONObject(i).getString("plate"));
						car.setCar_age(arr.getJSONObject(i).getString("car_age"));
						car.setCar_auth_status(arr.getJSONObject(i).getString("car_auth_status"));

						// Each car must carry a service array, or a JSONException is thrown.
						// Services are attached only when that array has at least one entry.
						JSONArray serviceArr=arr.getJSONObject(i).getJSONArray("service");
						if(serviceArr!=null&&serviceArr.length()>0){
							ArrayList<CarServiceModel> csm=new ArrayList<CarServiceModel>();
							for (int j=0;j<serviceArr.length();j++){
								CarServiceModel model=new CarServiceModel();
								model.setIdx(serviceArr.getJSONObject(j).getString("idx"));
								model.setName(serviceArr.getJSONObject(j).getString("name"));
								csm.add(model);
							}
							car.setServices(csm);
						}
						cars.add(car);
					}
				}

				//保存在本地
				ConfigManager.getInstance(context).updateProperty("user_name", userInfoO.getString("nick"), context);
				ConfigManager.getInstance(context).updateProperty("user_constellation", userInfoO.getString("constellation"), context);
				ConfigManager.getInstance(context).updateProperty("user_phone", userInfoO.getString("phone"), context);
				ConfigManager.getInstance(context).updateProperty("user_gender", userInfoO.getString("sexuality"), context);
				ConfigManager.getInstance(context).updateProperty("user_birth", userInfoO.getString("birth_date"), context);
				ConfigManager.getInstance(context).updateProperty("user_job", userInfoO.getString("job"), context);
				ConfigManager.getInstance(context).updateProperty("user_is_driver",
						""+userInfoO.getInt("is_driver"), context);
				// When profile_img is empty, the user_header property is not updated and keeps its
				// earlier value.
				if(userInfoO.getString("profile_img")!=null&&!userInfoO.getString("profile_img").equals("")){
					ConfigManager.getInstance(context).updateProperty("user_header", userInfoO.getString("profile_img"), context);
				}
				ConfigManager.getInstance(context).updateProperty("user_identity",
						""+userInfoO.getJSONObject("auth_status").getInt("identity"), context);
				ConfigManager.getInstance(context).updateProperty("user_driving_license",
						""+userInfoO.getJSONObject("auth_status").getInt("driving_license"), context);
				ConfigManager.getInstance(context).updateProperty("user_car_license",
						""+userInfoO.getJSONObject("auth_status").getInt("car_license"), context);
				// The hobit array is stored as its JSON text.
				ConfigManager.getInstance(context).updateProperty("user_hobit",
						userInfoO.getJSONArray("hobit").toString(), context);
			} else {
				// Unlike the route status parser, this branch does not fall back to return.val, so
				// resultMsg is null when neither lookup knows the code.
				String msg = ResultCodeUtil.getResultMsg(obj
						.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(obj.getString("retcode"));
				}
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
			// ifSucess is reset to false here. Fields and preferences written earlier in this call stay
			// as they are.
			this.ifSucess = false;
			// Only user is cleared. cars, the totals and real_score keep whatever this call had
			// already assigned.
			user = null;
			this.resultMsg = PARSE_ERROR + e.getMessage().toString();
			e.printStackTrace();
		}
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public User getUser() {
		return user;
	}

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
