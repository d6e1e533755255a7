/*
 * Fetches one page of the routes a user has published and turns the JSON reply into Route objects
 * for the listener. createUrl builds the GET address from the uid, offset and page in the caller's
 * map, plus a check value derived from the uid. doInBackground checks the network first, runs the
 * request and maps each outcome onto one TaskResult. A reply succeeds only when retcode is "1001";
 * any other code is translated by ActionFeedbackUtils, and any missing or mistyped JSON field
 * fails the whole page with a network-error message.
 */
package com.telderex.android.api.route;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Car;
import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PlateUtil;
import com.dortezo.android.common.normal.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户发布的路线列表
 */
public class GetUserRouteListAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Route>> {

	/**
	 * Hands the context and listener to the base task; context is later read as a field for the
	 * API host, the uid check value and string resources.
	 */
	public GetUserRouteListAsyncTask(Context context, OnTaskCompleteListener<ArrayList<Route>> listener) {
		super(context, listener);
	}
	
	/*
	 * 获取用户的发布路线列表
	 * URL：host/v3/route/routes-by-uid/{uid}/{sig}?offset={offset}&page={page}
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		// Host comes from API module 3, e.g. uid 42, offset 0 and page 10 give
		// host/v3/route/routes-by-uid/42/<check>?offset=0&page=10; a missing uid, offset or page
		// makes toString throw NullPointerException.
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/v3/route/routes-by-uid/")
		.append(param.get("uid").toString()).append("/")
		.append(StringUtil.getUidCheck(param.get("uid").toString(), context))
		.append("?offset=").append(param.get("offset").toString())
		.append("&page=").append(param.get("page").toString());
		return temp.toString();
	}
	
	@Override
	protected TaskResult<ArrayList<Route>> doInBackground(HashMap<String, String>... params) {
		// Only params[0] is read, and every branch below sets both the success flag and, on
		// failure, a message before the single return.
		TaskResult<ArrayList<Route>> result = new TaskResult<ArrayList<Route>>();
		
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			// State 1 means a body arrived; -1 and every other state are reported as the same
			// network-error message.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						result.setSuccess(true);
						// An empty routes array leaves the result unset while success stays true,
						// so the listener gets null rather than an empty list.
						JSONArray rts = uO.getJSONArray("routes");
						if(rts != null && rts.length() > 0){
							ArrayList<Route> routes = new ArrayList<Route>();
							for(int i = 0; i < rts.length(); i++){
								JSONObject rtO = rts.getJSONObject(i);
								Route route = new Route();
								
								Car car = new Car();
								//取出长期路线时间表
								if(rtO.getInt("long_flag") == 1){
									// Only long-term routes (long_flag 1) carry route_schedule,
									// and all seven weekday keys must be present or the page
									// fails.
									JSONObject schObj = rtO.getJSONObject("route_schedule");
									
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

								// Every field read with getString or getInt here is required; only
								// participant_status, participant_time and way are checked with
								// has() first.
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
								// birth_date is stored as the age unchanged; no conversion happens
								// here.
								route.setUser_age(rtO.getString("birth_date"));
								route.setUser_phone(rtO.getString("user_phone"));
								route.setUser_show_phone(rtO.getInt("user_show_phone"));
								
								// The three verification flags come from the nested user_auth
								// object, which must exist on every route.
								route.setCar_license(rtO.getJSONObject("user_auth").getInt("car_license"));
								route.setIdentity(rtO.getJSONObject("user_auth").getInt("identity"));
								route.setDriving_license(rtO.getJSONObject("user_auth").getInt("driving_license"));
								
								route.setStart_latitude(rtO.getString("start_latitude"));
								route.setStart_longitude(rtO.getString("start_longitude"));
								
								route.setEnd_latitude(rtO.getString("end_latitude"));
								route.setEnd_longitude(rtO.getString("end_longitude"));
								
								String start_area_name = rtO.getString("start_area_name");
								String end_area_name = rtO.getString("end_area_name");
								
								if(rtO.has("participant_status")){
									route.setParticipant_status(rtO.getString("participant_status"));
								}
								
								if(rtO.has("participant_time")){
									route.setParticipant_time(rtO.getString("participant_time"));
								}
								
								if(! "".equals("start_area_name")){
									// Keeps the text after the first hyphen, e.g. "A-B-C" becomes
									// "B-C"; a name without a hyphen is kept whole.
									if(start_area_name.indexOf("-") != -1)
										start_area_name = start_area_name.substring(start_area_name.indexOf("-") + 1,start_area_name.length());
								}
								
								if(!"".equals("end_area_name")){
									if(end_area_name.indexOf("-") != -1)
										end_area_name = end_area_name.substring(end_area_name.indexOf("-") + 1,end_area_name.length());
								}
								
								route.setStart_area_name(start_area_name);  
								route.setEnd_area_name(end_area_name);
								
								route.setRoute_category(rtO.getString("route_category"));
								// Category "3" routes additionally require effect_month as a long
								// and pay_status.
								if(rtO.getString("route_category").equals("3")){
									route.setEffect_month(rtO.getLong("effect_month")); //效果时间
									route.setPay_status(rtO.getString("pay_status")); //支付状态
								}
								
								if(rtO.has("way"))
									route.setWay(rtO.getString("way"));
								
								route.setDesc(rtO.getString("desc"));
								route.setExpire(rtO.getString("expire"));
								
								route.setStart_time(rtO.getString("start_time"));
								route.setEnd_time(rtO.getString("end_time"));
								
								// Only find_passenger routes get a car, seat_num and passengers;
								// other route types never have setCar called.
								if(rtO.getString("route_type").equals("find_passenger")){
									JSONObject carO = rtO.getJSONObject("car");
									car.setUid(carO.getString("uid"));
									car.setCar_id(carO.getString("id"));
									 car.setBrand(carO.getString("brand"));
									 car.setCar_type(carO.getString("car_type"));
									 car.setDisplacement(carO.getString("displacement"));
									 car.setGear(carO.getString("gear"));
									 // The plate is the name PlateUtil returns for the numeric
									 // prefix id followed by plate_number.
									 car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix")) 
											 + carO.getString("plate_number"));
									car.setCar_auth_status(carO.getString("car_auth_status"));
									// The car image path is joined onto the host of API module 5.
									car.setCar_img(RootApi.getInstance(context).getModuleApi(5) + "/" + carO.getString("car_type_img")); //车型照片地址
									
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
									
									route.setSeat_num(rtO.getString("seat_num"));
									
									//循环取出供应的服务
									JSONArray arr = carO.getJSONArray("provide_service");
									if(arr != null && arr.length() > 0){
										ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
										// Each provide_service entry is read as a string and
										// becomes the idx of one CarServiceModel, keeping server
										// order.
										for(int j = 0; j < arr.length(); j++){
											CarServiceModel csm = new CarServiceModel();
											csm.setIdx(arr.getString(j));
											csms.add(csm);
										}
										
										car.setServices(csms);
									}
									
									try{
										//根据服务器端返回的车辆购买时间获取车龄，解析失败时为-1
										car.setCar_age(new Date().getYear() - sdf.parse(carO.getString("buy_date")).getYear() + "");
									}catch(ParseException e){
										e.printStackTrace();
										car.setCar_age("-1");
									}
									
									route.setCar(car);
									//解析乘客
									JSONArray psArr = rtO.getJSONArray("passengers");
									// A missing passengers key fails the page; an empty array
									// leaves the passenger list unset.
									if(psArr != null && psArr.length() > 0){
										ArrayList<User> passagers = new ArrayList<User>();
										for(int m = 0; m < psArr.length(); m++){
											JSONObject psO = psArr.getJSONObject(m);
											User passUser = new User();
											passUser.setUid(psO.getString("uid"));
											// The passenger uid fills both uid and id.
											passUser.setId(psO.getString("uid"));
											passUser.setNickName(psO.getString("nick"));
											passUser.setHeaderPath(psO.getString("profile_img"));
											passUser.setSexuality(psO.getString("sexuality"));
											
											passUser.setIdentity(psO.getJSONObject("user_auth").getInt("identity"));
											passUser.setCar_license(psO.getJSONObject("user_auth").getInt("car_license"));
											passUser.setDriving_license(psO.getJSONObject("user_auth").getInt("driving_license"));
											
											passagers.add(passUser);
										}
										
										route.setPassagers(passagers);
									}
								}
								
								// Routes are appended in the order the server returned them.
								routes.add(route);
							}
							
							result.setResult(routes);
						}
					} else {
						result.setSuccess(false);
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
					}
				} catch (JSONException e) {
					// Any parse failure inside the loop discards the routes already built, since
					// setResult is only reached after the loop.
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			// With no network no request is made and the message comes from the net_is_close
			// resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}

		return result;
	}

}
