/*
 * Parses the JSON reply of a route-list query into Route objects. Each route gets its schedule,
 * trimmed area names and payment fields, and find_passenger routes also get a Car and a passenger
 * list. When retcode equals successCode, the return object supplies the message and a routes
 * array. Other codes take their message from ResultCodeUtil, then UserCodeUtil, then return.val.
 * Any JSONException clears the success flag and stores PARSE_ERROR plus the exception text.
 * Callers read isIfSucess, getResultMsg and getRoutes after parseUser returns.
 */
package com.dortezo.android.common.api.route.myroute;

import android.content.Context;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.PlateUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteListByAddrRequestResult {

	private boolean ifSucess;
	private String resultMsg;
	private ArrayList<Route> routes;

	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";

	public void parseUser(String result, Context context) {
		try {
			JSONObject o = new JSONObject(result);

			if (successCode.equals(o.getString("retcode"))) {
				JSONObject uO = o.getJSONObject("return");
				// ifSucess is set before the routes are read. A missing field further down still
				// lands in the catch, which sets ifSucess false, resultMsg to the parse error and leaves
				// routes only partly filled.
				this.ifSucess = true;
				this.resultMsg = uO.getString("val");

				JSONArray rts = uO.getJSONArray("routes");
				// routes is created only when the array has entries, so an empty routes array
				// leaves getRoutes returning null or whatever list was set earlier.
				if (rts != null && rts.length() > 0) {
					// Called once before the loop, ahead of the PlateUtil.getNameById lookup made
					// for each car.
					PlateUtil.getPlateNameArray();
					routes = new ArrayList<Route>();
					for (int i = 0; i < rts.length(); i++) {
						JSONObject rtO = rts.getJSONObject(i);
						Route route = new Route();
						Car car = new Car();
						// 如果是长期路线，填充长期路线的信息
						if (rtO.getInt("long_flag") == 1) {
							JSONObject schObj = rtO
									.getJSONObject("route_schedule");
							HashMap<String, String> schMap = new HashMap<String, String>();
							schMap.put("wed", schObj.getString("wed"));
							schMap.put("tues", schObj.getString("tues"));
							schMap.put("mon", schObj.getString("mon"));
							schMap.put("sat", schObj.getString("sat"));
							schMap.put("sun", schObj.getString("sun"));
							schMap.put("thur", schObj.getString("thur"));
							schMap.put("fri", schObj.getString("fri"));
							route.setRoute_schedule(schMap);
						}
						route.setLong_flag(rtO.getInt("long_flag"));
						route.setCreater_uid(rtO.getString("creater_uid"));
						route.setDriver_uid(rtO.getString("driver_uid"));
						route.setUser_id(rtO.getString("user_id"));
						route.setGender(rtO.getString("sexuality"));
						route.setId(rtO.getString("route_id"));
						route.setRoute_type(rtO.getString("route_type"));
						route.setStart_id(rtO.getString("start_id"));
						route.setStart_name(rtO.getString("start_name"));
						route.setEnd_id(rtO.getString("end_id"));
						route.setEnd_name(rtO.getString("end_name"));
						route.setPrice(rtO.getString("price"));
						route.setSeat(rtO.getString("seat"));
						route.setUser_name(rtO.getString("user_name"));
						route.setUser_icon(rtO.getString("user_icon"));
						// The user age field receives the raw birth_date string; no age is
						// computed here.
						route.setUser_age(rtO.getString("birth_date"));
						route.setUser_phone(rtO.getString("user_phone"));
						route.setUser_show_phone(rtO
								.getInt("user_show_phone"));

						// user_auth must be an object holding integer car_license, identity and
						// driving_license values.
						route.setCar_license(rtO.getJSONObject("user_auth")
								.getInt("car_license"));
						route.setIdentity(rtO.getJSONObject("user_auth")
								.getInt("identity"));
						route.setDriving_license(rtO.getJSONObject("user_auth")
								.getInt("driving_license"));

						route.setStart_latitude(rtO.getString("start_latitude"));
						route.setStart_longitude(rtO
								.getString("start_longitude"));
						route.setEnd_latitude(rtO.getString("end_latitude"));
						route.setEnd_longitude(rtO.getString("end_longitude"));
						String start_area_name = rtO
								.getString("start_area_name");
						String end_area_name = rtO.getString("end_area_name");
						// When an area name contains '-', only the text after the first '-' is
						// kept, so "A-B-C" becomes "B-C". A name without '-' is kept whole.
						if (!"".equals("start_area_name")
								&& start_area_name.indexOf("-") != -1) {
							start_area_name = start_area_name.substring(
									start_area_name.indexOf("-") + 1,
									start_area_name.length());
						}

						if (!"".equals("end_area_name")
								&& end_area_name.indexOf("-") != -1) {
							end_area_name = end_area_name.substring(
									end_area_name.indexOf("-") + 1,
									end_area_name.length());
						}
						route.setStart_area_name(start_area_name);
						route.setEnd_area_name(end_area_name);
						route.setParticipant_status(rtO
								.getString("participant_status"));
						route.setParticipant_time(rtO
								.getString("participant_time"));

						route.setRoute_category(rtO.getString("route_category"));
						// Only route_category "3" reads effect_month and pay_status; for other
						// categories those Route fields are not set here.
						if (rtO.getString("route_category").equals("3")) {
							route.setEffect_month(rtO.getLong("effect_month"));
							route.setPay_status(rtO.getString("pay_status"));
						}
						// way is optional and checked with has, unlike the other fields, which
						// throw when absent.
						if (rtO.has("way")) {
							route.setWay(rtO.getString("way"));
						}

						route.setDesc(rtO.getString("desc"));
						route.setExpire(rtO.getString("expire"));
						route.setStart_time(rtO.getString("start_time"));
						route.setEnd_time(rtO.getString("end_time"));

						// 如果是司车路线，赋值car
						if (rtO.getString("route_type").equals(
								"find_passenger")) {
							JSONObject carO = rtO.getJSONObject("car");

							car.setUid(carO.getString("uid"));
							car.setCar_id(carO.getString("id"));
							car.setBrand(carO.getString("brand"));
							car.setCar_type(carO.getString("car_type"));
							car.setDisplacement(carO.getString("displacement"));
							car.setGear(carO.getString("gear"));
							// The plate text is the prefix name looked up by the numeric
							// plate_prefix id, followed by plate_number.
							car.setPlate(PlateUtil.getNameById(carO
									.getInt("plate_prefix"))
									+ carO.getString("plate_number"));
							car.setCarHeader(carO.getString("car_type_img"));
							// car_img joins the module API base for index 5 with car_type_img
							// using a slash, while carHeader keeps the bare file name.
							car.setCar_img(RootApi.getInstance(context).getModuleApi(
									5)
									+ "/" + carO.getString("car_type_img"));
							car.setCar_auth_status(carO
									.getString("car_auth_status"));

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							
							// 填充座位，提供服务
							route.setSeat_num(rtO.getString("seat_num"));
							
							JSONArray arr = carO
									.getJSONArray("provide_service");
							// Each service index string becomes a CarServiceModel. An empty array
							// means setServices is not called.
							if (arr != null && arr.length() > 0) {
								ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
								for (int j = 0; j < arr.length(); j++) {
									CarServiceModel csm = new CarServiceModel();
									csm.setIdx(arr.getString(j));
									csms.add(csm);
								}
								car.setServices(csms);
							}

							// 填充车龄
							try {
								// Car age is the difference in calendar years between now and
								// buy_date (yyyy-MM-dd), ignoring month and day, and an
								// unparseable date gives "-1". A missing buy_date raises
								// JSONException rather than ParseException, so it aborts the whole
								// parse.
								Date buyDay = sdf
										.parse(carO.getString("buy_date"));
								@SuppressWarnings("deprecation")
								int year = buyDay.getYear();
								@SuppressWarnings("deprecation")
								int age = ((new Date()).getYear()) - year;
								car.setCar_age("" + age);
							} catch (ParseException e) {
								e.printStackTrace();
								car.setCar_age("-1");
							}

							route.setCar(car);
							
							
							// passengers must be present as an array. Each entry's uid fills both
							// uid and id, and besides that only nick and profile_img are read.
							JSONArray psArr = rtO.getJSONArray("passengers");
							if (psArr != null && psArr.length() > 0) {
						    ArrayList<User> passagers = new ArrayList<User>();
							   for(int m=0;m<psArr.length();m++){
								   JSONObject psO = psArr.getJSONObject(m);
								   User passUser = new User();
								   passUser.setUid((psO.getString("uid")));
								   passUser.setId((psO.getString("uid")));
								   passUser.setNickName((psO.getString("nick")));
								   passUser.setHeaderPath((psO.getString("profile_img")));
								   passagers.add(passUser);
							   }
							   route.setPassagers(passagers);
							}
						}

						routes.add(route);
					}
				}

			} else {
				String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if (msg == null) {
					msg = o.getJSONObject("return").getString("val");
				}
				this.resultMsg = msg;
				this.ifSucess = false;
			}
		} catch (JSONException e) {
			this.ifSucess = false;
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

	public boolean isIfSucess() {
		return ifSucess;
	}

	public void setIfSucess(boolean ifSucess) {
		this.ifSucess = ifSucess;
	}

	public ArrayList<Route> getRoutes() {
		return routes;
	}

	public void setRoutes(ArrayList<Route> routes) {
		this.routes = routes;
	}

}
