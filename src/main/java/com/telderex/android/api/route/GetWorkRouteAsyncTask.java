/*
 * Fetches one page of commute routes from the work-start endpoint on a background thread and turns
 * the JSON reply into Route objects. createUrl builds the GET address from offset, page and type,
 * and doInBackground checks connectivity, sends the request and parses the body. On retcode 1001
 * it returns a map holding four work_route_status flags plus an ArrayList of routes under
 * "routes". Any other retcode, a failed HTTP state or a JSON error yields an unsuccessful
 * TaskResult that carries only a message.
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
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PlateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkRouteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, Object>> {

	/**
	 * Passes the context and listener to the base task; the context used by createUrl and for
	 * resource lookups below is that stored context.
	 */
	public GetWorkRouteAsyncTask(Context context,
			OnTaskCompleteListener<HashMap<String, Object>> listener) {
		super(context, listener);
	}

	/**
	 * Values are appended without URL encoding, and a missing key appends the text "null", so
	 * callers need to put offset, page and type in the map.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();

		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/v2/route/work-start").append("?offset=")
				.append(param.get("offset")).append("&page=")
				.append(param.get("page")).append("&type=")
				.append(param.get("type"));
		String url = temp.toString();
		return url;
	}

	protected TaskResult<HashMap<String, Object>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<HashMap<String, Object>> result = new TaskResult<HashMap<String, Object>>();

		// With no network no request is made and the net_is_close string resource becomes the
		// message.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),
					context);
			// State 1 is the only case that parses a body; -1 and every other state give the same
			// generic network-error text.
			switch (hr.getState()) {
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			case 1:
				try {

					JSONObject o = new JSONObject(hr.getResult());
					if ("1001".equals(o.getString("retcode"))) {
						ArrayList<Route> routes = new ArrayList<Route>();
						HashMap<String, Object> data = new HashMap<String, Object>();
						JSONObject uO = o.getJSONObject("return");
						// Success is set before the routes are read; if any later getter throws,
						// the JSONException handler below sets it back to false, so one malformed
						// route fails the whole page rather than being skipped.
						result.setSuccess(true);

						JSONArray rts = uO.getJSONArray("routes");

						// The four flags are stored as strings in the same map that later receives
						// the route list, so readers of the result pick values by key and cast
						// them.
						data.put("workstart_find_driver", uO
								.getJSONObject("work_route_status").getString(
										"workstart_find_driver"));
						data.put("workstart_find_passenger", uO
								.getJSONObject("work_route_status").getString(
										"workstart_find_passenger"));
						data.put("workover_find_driver", uO
								.getJSONObject("work_route_status").getString(
										"workover_find_driver"));
						data.put("workover_find_passenger", uO
								.getJSONObject("work_route_status").getString(
										"workover_find_passenger"));

						// An empty routes array skips the loop and still ends in success with an
						// empty list.
						if (rts != null && rts.length() > 0) {

							PlateUtil.getPlateNameArray();
							routes = new ArrayList<Route>();

							for (int i = 0; i < rts.length(); i++) {
								JSONObject rtO = rts.getJSONObject(i);
								Route route = new Route();
								Car car = new Car();

								// Only routes whose long_flag is 1 carry route_schedule; its seven
								// day values are copied as strings, and other routes keep no
								// schedule.
								if (rtO.getInt("long_flag") == 1) {
									JSONObject schObj = rtO
											.getJSONObject("route_schedule");
									HashMap<String, String> schMap = new HashMap<>();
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
								route.setUser_age(rtO.getString("birth_date"));
								route.setUser_phone(rtO.getString("user_phone"));
								route.setUser_show_phone(rtO.getInt("user_show_phone"));
								// The three authentication values come as ints from the nested
								// user_auth object; if that object is missing the whole page
								// fails.
								route.setCar_license(rtO.getJSONObject("user_auth")
										.getInt("car_license"));
								route.setIdentity(rtO.getJSONObject("user_auth")
										.getInt("identity"));
								route.setDriving_license(rtO.getJSONObject(
										"user_auth").getInt("driving_license"));
								route.setStart_latitude(rtO
										.getString("start_latitude"));
								route.setStart_longitude(rtO
										.getString("start_longitude"));
								route.setEnd_latitude(rtO
										.getString("end_latitude"));
								route.setEnd_longitude(rtO
										.getString("end_longitude"));
								String start_area_name = rtO
										.getString("start_area_name");
								String end_area_name = rtO
										.getString("end_area_name");
								// Keeps only the text after the first hyphen, so "CityA-ZoneB"
								// becomes "ZoneB" and "A-B-C" becomes "B-C"; names without a
								// hyphen stay whole.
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

								// participant_status, participant_time and way are optional and
								// set only when present, unlike the other fields, whose absence
								// throws.
								if (rtO.has("participant_status")) {
									route.setParticipant_status(rtO
											.getString("participant_status"));
								}
								if (rtO.has("participant_time")) {
									route.setParticipant_time(rtO
											.getString("participant_time"));
								}
								route.setRoute_category(rtO
										.getString("route_category"));
								// Routes with category "3" also require effect_month, read as a
								// long, and pay_status.
								if (rtO.getString("route_category")
										.equals("3")) {
									route.setEffect_month(rtO
											.getLong("effect_month"));
									route.setPay_status(rtO
											.getString("pay_status"));
								}
								if (rtO.has("way")) {
									route.setWay(rtO.getString("way"));
								}
								route.setDesc(rtO.getString("desc"));
								route.setExpire(rtO.getString("expire"));
								route.setStart_time(rtO.getString("start_time"));
								route.setEnd_time(rtO.getString("end_time"));
								// Only find_passenger routes read a car object, seat_num, car
								// services and a passengers list; for other route types the empty
								// Car created above is never attached.
								if (rtO.getString("route_type").equals(
										"find_passenger")) {
									// 找车主订单的时候有car数据
									JSONObject carO = rtO.getJSONObject("car");
									car.setUid(carO.getString("uid"));
									car.setCar_id(carO.getString("id"));
									car.setBrand(carO.getString("brand"));
									car.setCar_type(carO.getString("car_type"));
									car.setDisplacement(carO
											.getString("displacement"));
									car.setGear(carO.getString("gear"));
									// The plate text is the prefix name looked up by its numeric
									// id followed directly by plate_number.
									car.setPlate(PlateUtil.getNameById(carO
											.getInt("plate_prefix"))
											+ carO.getString("plate_number"));
									car.setCar_auth_status(carO
											.getString("car_auth_status"));
									// The car image address is another module base address plus
									// "/" plus the relative car_type_img path.
									car.setCar_img(RootApi.getInstance(context)
											.getModuleApi(5)
											+ "/"
											+ carO.getString("car_type_img"));
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									route.setSeat_num(rtO.getString("seat_num"));
									// 如果是找车主 既有车的服务
									JSONArray arr = carO
											.getJSONArray("provide_service");
									if (arr != null && arr.length() > 0) {
										ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
										// Each service is stored only as its index string; no
										// other service details are filled here.
										for (int j = 0; j < arr.length(); j++) {
											CarServiceModel csm = new CarServiceModel();
											csm.setIdx(arr.getString(j));
											csms.add(csm);
										}
										car.setServices(csms);
									}
									try {
										// Car age subtracts only the year fields, so a buy_date in
										// the last month of one year read early in the next year
										// gives "1"; an unparsable date stores "-1" instead of
										// failing the route.
										car.setCar_age(""
												+ (new Date().getYear() - sdf
														.parse(carO
																.getString("buy_date"))
														.getYear()));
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
											passUser.setUid(psO.getString("uid"));
											// The passenger uid fills both the uid and the id of
											// the User.
											passUser.setId(psO.getString("uid"));
											passUser.setNickName(psO
													.getString("nick"));
											passUser.setHeaderPath(psO
													.getString("profile_img"));
											passUser.setSexuality(psO
													.getString("sexuality"));
											passagers.add(passUser);
										}
										route.setPassagers(passagers);
									}
								}
								routes.add(route);
							}
						}
						// The list is stored even when empty, so "routes" is always present in a
						// successful result.
						data.put("routes", routes);
						result.setResult(data);
					} else {
						// Any retcode other than 1001 is parsed as an int and turned into
						// user-facing text by ActionFeedbackUtils.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o
								.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					// Missing keys or malformed JSON anywhere in the reply are logged here and
					// reported with the generic network-error text.
					DortezoLog.logE(e, this);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}

		return result;
	}
}
