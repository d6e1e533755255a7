/*
 * Fetches the routes the user takes part in from API module 3 and turns the JSON reply into Route
 * objects for the task's listener. doInBackground checks connectivity, builds the URL with
 * createUrl from the first parameter map, runs an HTTP GET and branches on the HttpResult state.
 * On retcode 1001 each route is mapped much as in the long-distance list, but participant status
 * and time are required, unread and update counters are read, and the car keeps its raw image name
 * as well as a full image URL. Other retcodes, other HTTP states and JSON errors leave a failed
 * TaskResult with a message.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Route>> {

	public GetMyRouteAsyncTask(Context context, OnTaskCompleteListener<ArrayList<Route>> listener) {
		super(context, listener);
	}

	/**
	 * The path segment after partinroute comes from StringUtil.getCheck on the parameter map; type
	 * is then appended without encoding, and calling toString means a map without a type key
	 * throws NullPointerException.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/v3/route/partinroute/")
				.append(StringUtil.getCheck(param, context)).append("?type=")
				.append(param.get("type").toString());
		return temp.toString();
	}

	@Override
	protected TaskResult<ArrayList<Route>> doInBackground(HashMap<String, String>... params) {
		TaskResult<ArrayList<Route>> result = new TaskResult<ArrayList<Route>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// Only the first parameter map is used to build the URL.
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),context);
			// State -1 and any unknown state give the same network-error message; only state 1 is
			// parsed.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					if (("1001").equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						result.setSuccess(true);
						JSONArray rts = uO.getJSONArray("routes");
						// Here the list is created only when routes is non-empty, so an empty
						// array leaves success true without any call to setResult.
						if (rts != null && rts.length() > 0) {
							PlateUtil.getPlateNameArray();
							ArrayList<Route> routes = new ArrayList<Route>();
							for (int i = 0; i < rts.length(); i++) {
								JSONObject rtO = rts.getJSONObject(i);
								Route route = new Route();
								Car car = new Car();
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
								route.setCreater_uid((rtO.getString("creater_uid")));
								route.setDriver_uid((rtO.getString("driver_uid")));
								route.setUser_id((rtO.getString("user_id")));
								route.setGender((rtO.getString("sexuality")));
								route.setId((rtO.getString("route_id")));
								route.setRoute_type((rtO.getString("route_type")));
								route.setStart_id((rtO.getString("start_id")));
								route.setStart_name((rtO.getString("start_name")));
								route.setEnd_id((rtO.getString("end_id")));
								route.setEnd_name((rtO.getString("end_name")));
								route.setPrice((rtO.getString("price")));
								route.setSeat((rtO.getString("seat")));
								route.setUser_name((rtO.getString("user_name")));
								route.setUser_icon(rtO.getString("user_icon"));
								route.setUser_age(rtO.getString("birth_date"));
								route.setUser_phone((rtO.getString("user_phone")));
								// 手机号是否公开
								route.setUser_show_phone(rtO
										.getInt("user_show_phone"));
								// 车权限
								route.setCar_license(rtO.getJSONObject(
										"user_auth").getInt("car_license"));
								// 身份权限
								route.setIdentity(rtO.getJSONObject("user_auth")
										.getInt("identity"));
								// 驾驶权限
								route.setDriving_license(rtO.getJSONObject(
										"user_auth").getInt("driving_license"));
								// 起点纬度
								route.setStart_latitude(rtO
										.getString("start_latitude"));
								// 起点经度
								route.setStart_longitude(rtO
										.getString("start_longitude"));
								// 终点纬度
								route.setEnd_latitude(rtO
										.getString("end_latitude"));
								// 终点经度
								route.setEnd_longitude(rtO
										.getString("end_longitude"));
								// 区域起点名
								String start_area_name = rtO
										.getString("start_area_name");
								// 区域终点名
								String end_area_name = rtO
										.getString("end_area_name");
								// 只取"-"后面的区域名
								if (!"".equals("start_area_name")
										&& start_area_name.indexOf("-") != -1)
									start_area_name = start_area_name
											.substring(
													start_area_name
															.indexOf("-") + 1,
													start_area_name.length());
								if (!"".equals("end_area_name")
										&& end_area_name.indexOf("-") != -1)
									end_area_name = end_area_name.substring(
											end_area_name.indexOf("-") + 1,
											end_area_name.length());
								route.setStart_area_name(start_area_name);
								route.setEnd_area_name(end_area_name);
								// 自己的参与状态
								route.setParticipant_status((rtO.getString("participant_status")));
								// 参与时间
								route.setParticipant_time((rtO.getString("participant_time")));
							
								// Unlike participant_status and participant_time just above, which
								// must be present, pay_msg_num and the notice counters are
								// optional.
								if(rtO.has("pay_msg_num"))
									route.setPay_msg_num(rtO.getInt("pay_msg_num"));
								
								// route_update and route_unread are each set only when
								// route_notice_info exists and holds that key, so either can be
								// set without the other.
								if(rtO.has("route_notice_info")&&rtO.getJSONObject("route_notice_info").has("route_update"))
									route.setRoute_update(rtO.getJSONObject("route_notice_info").getInt("route_update"));
								if(rtO.has("route_notice_info")&&rtO.getJSONObject("route_notice_info").has("route_unread"))
									route.setRoute_unread(rtO.getJSONObject("route_notice_info").getInt("route_unread"));
								route.setDesc((rtO.getString("desc")));
								// 线路类别
								route.setRoute_category((rtO.getString("route_category")));
								// 包月
								if (rtO.getString("route_category").equals("3")) {
									route.setEffect_month(rtO
											.getLong("effect_month"));
									route.setPay_status((rtO
											.getString("pay_status")));
								}
								if (rtO.has("way"))
									route.setWay(rtO.getString("way"));
								// 是否过期
								route.setExpire((rtO.getString("expire")));
								route.setStart_time((rtO
										.getString("start_time")));
								route.setEnd_time((rtO.getString("end_time")));
								if (rtO.getString("route_type").equals(
										"find_passenger")) {
									JSONObject carO = rtO.getJSONObject("car");
									car.setUid(carO.getString("uid"));
									car.setCar_id(carO.getString("id"));
									car.setBrand(carO.getString("brand"));
									car.setCar_type(carO.getString("car_type"));
									car.setDisplacement(carO
											.getString("displacement"));
									car.setGear(carO.getString("gear"));
									car.setPlate( PlateUtil
											.getNameById(carO
													.getInt("plate_prefix"))
											+ carO.getString("plate_number"));
									// The car keeps the bare car_type_img value as its header,
									// while car_img below prefixes it with the module 5 base
									// address and a slash.
									car.setCarHeader(carO
											.getString("car_type_img"));
									car.setCar_img(RootApi.getInstance(context).getModuleApi(5)
											+ "/" + carO.getString("car_type_img"));
									car.setCar_auth_status((carO
											.getString("car_auth_status")));
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									route.setSeat_num((rtO.getString("seat_num")));
									JSONArray arr = carO
											.getJSONArray("provide_service");
									if (arr != null && arr.length() > 0) {
										ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
										for (int j = 0; j < arr.length(); j++) {
											CarServiceModel csm = new CarServiceModel();
											csm.setIdx(arr.getString(j));
											csms.add(csm);
										}
										car.setServices(csms);
									}
									try {
										// Years are counted as a calendar-year difference from the
										// yyyy-MM-dd buy_date; a date that cannot be parsed gives
										// "-1".
										car.setCar_age(new Date().getYear()
												- sdf.parse(
														carO.getString("buy_date"))
														.getYear() + "");
									} catch (ParseException e) {
										e.printStackTrace();
										car.setCar_age("-1");
									}
									route.setCar(car);
									JSONArray psArr = rtO
											.getJSONArray("passengers");
									if (psArr != null && psArr.length() > 0) {
										ArrayList<User> passagers = new ArrayList<User>();
										for (int m = 0; m < psArr.length(); m++) {
											JSONObject psO = psArr
													.getJSONObject(m);
											User passUser = new User();
											passUser.setUid(psO
													.getString("uid"));
											// As in the long-distance list, uid fills both uid and
											// id, but here no sexuality is copied to the
											// passenger.
											passUser.setId(psO
													.getString("uid"));
											passUser.setNickName(psO
													.getString("nick"));
											passUser.setHeaderPath(psO
													.getString("profile_img"));
									
											passagers.add(passUser);
										}
										route.setPassagers(passagers);
									}
								}
								routes.add(route);
							}
							// Results are set only inside the non-empty branch, after every route
							// has parsed without error.
							result.setResult(routes);
						}
					}else{
						// Any non-success retcode is turned into an integer and mapped to a
						// user-facing message.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// A JSON error fails the whole result with the network-error message, and
					// unlike the long-distance task nothing is logged.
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
			// With no network, no request is sent and the message comes from the net_is_close
			// string resource.
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}

}
