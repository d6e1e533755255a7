/*
 * Fetches one route's detail on a background thread and turns the JSON reply into a Route object.
 * For find_passenger routes it also attaches a Car and a passenger list. createUrl builds the GET
 * address from route_id, and doInBackground checks connectivity, sends the request and parses a
 * body whose retcode is 1001. The outcome goes back as a TaskResult whose map holds the Route
 * under the key "route". Other retcodes become a feedback message, and a missing or mistyped
 * required JSON field fails the whole call with a network-error message instead of returning a
 * partial route.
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the input parameter map only route_id is read, and the output map carries the parsed Route
 * under "route".
 */
public class GetRouteDetailAsyncTask extends
        BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, Object>> {
    public GetRouteDetailAsyncTask(
            Context context,
            OnTaskCompleteListener<HashMap<String, Object>> listener) {
        super(context, listener);
    }

    /**
     * The path is the RootApi base for module 3, then "/v2/route/info/", then the route_id value,
     * so route_id "42" gives "<base>/v2/route/info/42". The route_id key must be present, because
     * its value's toString is called directly.
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(3))
                .append("/v2/route/info/")
                .append(param.get("route_id").toString());
        String url = temp.toString();
        return url;
    }

    @Override
    protected TaskResult<HashMap<String, Object>> doInBackground(
            HashMap<String, String>... params) {
        TaskResult<HashMap<String, Object>> result = new TaskResult<HashMap<String, Object>>();

        // When the connectivity check fails, no request is sent and the message is taken from the
        // net_is_close string resource.
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(
                    createUrl(params[0]), context);
            // Only state 1 leads to parsing the body, and every other state is reported with the
            // same network-error text.
            switch (hr.getState()) {
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        // Retcode 1001 is the only code treated as success. Any other code is
                        // mapped to user-facing text by ActionFeedbackUtils in the else branch.
                        if ("1001".equals(o.getString("retcode"))) {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            JSONObject uO = o.getJSONObject("return");
                            // Success is flagged before the route is parsed. If a later field read
                            // throws JSONException, the catch block sets it back to false, and the
                            // data map is never stored in the result.
                            result.setSuccess(true);
                            // 获取路由对象
                            JSONObject rtO = uO.getJSONObject("route");
                            Route route = new Route();
                            // A Car is created for every reply, but it is filled and attached to
                            // the route only for find_passenger routes.
                            Car car = new Car();
                            // 获取路由的日程表
                            if (rtO.getInt("long_flag") == 1) {
                            	// This is reached only when long_flag is 1, and the schedule
                            	// object must then hold all seven weekday keys, each copied as a
                            	// string. Routes with any other flag get no schedule map.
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
                            
                            
                            // The flag is stored for every route, whether or not a schedule was
                            // attached above.
                            route.setLong_flag(rtO.getInt("long_flag"));
                            route.setCreater_uid(rtO.getString("creater_uid"));
                            route.setDriver_uid(rtO.getString("driver_uid"));
                            route.setUser_id(rtO.getString("user_id"));
                            // The server field sexuality feeds the route's gender.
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
                            // birth_date is stored as the raw string in user_age, with no age
                            // computed.
                            route.setUser_age(rtO.getString("birth_date"));
                            route.setUser_phone(rtO.getString("user_phone"));
                            route.setUser_show_phone(rtO.getInt("user_show_phone"));
                            // The three verification flags come from the nested user_auth object,
                            // which is looked up once per flag, and each must be an integer.
                            route.setCar_license(rtO
                                    .getJSONObject("user_auth").getInt(
                                            "car_license"));
                            route.setIdentity(rtO.getJSONObject("user_auth")
                                    .getInt("identity"));
                            route.setDriving_license(rtO
                                    .getJSONObject("user_auth").getInt(
                                            "driving_license"));
                            route.setStart_latitude(rtO
                                    .getString("start_latitude"));
                            route.setStart_longitude(rtO
                                    .getString("start_longitude"));
                            route.setEnd_latitude(rtO
                                    .getString("end_latitude"));
                            route.setEnd_longitude(rtO
                                    .getString("end_longitude"));
                            String start_area_name = rtO.getString("start_area_name");
                            String end_area_name = rtO.getString("end_area_name");
                            
                            // 区域名只保留"-"之后的部分
                            if(!("".equals("start_area_name"))&& start_area_name.indexOf("-")!=-1){
                            	// Only the text after the first hyphen is kept, so "A-B" becomes
                            	// "B" and "A-B-C" becomes "B-C". A name without a hyphen is kept
                            	// whole.
                            	start_area_name = start_area_name.substring(start_area_name.indexOf("-")+1, start_area_name.length());
                            }
                            if(!("".equals("end_area_name"))&&end_area_name.indexOf("-")!=-1){
                            	// The end area name is trimmed by the same first-hyphen rule as
                            	// the start area.
                            	end_area_name = end_area_name.substring(end_area_name.indexOf("-")+1, end_area_name.length());
                            }
                            
                            route.setStart_area_name(start_area_name);
                            route.setEnd_area_name(end_area_name);
                            // participant_status, participant_time and way are optional and stay
                            // unset when absent. Most other fields here are read with get calls,
                            // which throw when the key is missing.
                            if (rtO.has("participant_status")) {
                                route.setParticipant_status(rtO.getString("participant_status"));
                            }
                            if (rtO.has("participant_time")) {
                                route.setParticipant_time(rtO
                                        .getString("participant_time"));
                            }
                            route.setRoute_category(rtO.getString("route_category"));
                            // Category "3" routes also require effect_month, read as a long, and
                            // pay_status, while other categories leave both unset.
                            if (rtO.getString("route_category").equals("3")) {
                                route.setEffect_month(rtO.getLong("effect_month"));
                                route.setPay_status(rtO.getString("pay_status"));
                            }
                            if (rtO.has("way")) {
                                route.setWay(rtO.getString("way"));
                            }
                            route.setDesc(rtO.getString("desc"));
                            route.setExpire(rtO.getString("expire"));
                            route.setStart_time(rtO.getString("start_time"));
                            route.setEnd_time(rtO.getString("end_time"));
                            // 获取车对象(仅限找乘客类型)
                            if (rtO.getString("route_type").equals(
                                    "find_passenger")) {
                                // Only find_passenger routes are expected to carry a car object,
                                // seat_num and a passengers array, and all three are required once
                                // that type is seen.
                                JSONObject carO = rtO.getJSONObject("car");
                                car.setUid(carO.getString("uid"));
                                car.setCar_id(carO.getString("id"));
                                car.setBrand(carO.getString("brand"));
                                car.setCar_type(carO.getString("car_type"));
                                car.setDisplacement(carO
                                        .getString("displacement"));
                                car.setGear(carO.getString("gear"));
                                // The plate is the name PlateUtil maps from the numeric
                                // plate_prefix, followed directly by plate_number with no
                                // separator.
                                car.setPlate(PlateUtil.getNameById(carO
                                        .getInt("plate_prefix"))
                                        + carO.getString("plate_number"));
                                car.setCar_auth_status(carO.getString("car_auth_status"));
                                // The image address joins the module 5 base and the relative
                                // car_type_img path with a slash.
                                car.setCar_img(RootApi.getInstance(context).getModuleApi(5)+"/"+carO.getString("car_type_img"));
                                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
                                route.setSeat_num(rtO.getString("seat_num"));
                                // Each element of provide_service is read as a string into its own
                                // CarServiceModel. An empty array leaves the car's services unset.
                                JSONArray arr = carO.getJSONArray("provide_service");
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
									// Car age is the difference between the current calendar year
									// and the year of the yyyy-MM-dd buy_date, ignoring month and
									// day. A buy_date that does not parse gives "-1" instead of
									// failing the task.
									car.setCar_age(""+(new Date().getYear()-sdf.parse(carO.getString("buy_date")).getYear()));
								} catch (ParseException e) {
									e.printStackTrace();
									car.setCar_age("-1");
								}
                                route.setCar(car);
                                // Each passenger's uid fills both uid and id. An empty array
                                // leaves the route's passenger list unset.
                                JSONArray psArr = rtO.getJSONArray("passengers");
                                if (psArr != null && psArr.length() > 0) {
                                    ArrayList<User> passagers = new ArrayList<User>();
                                    for (int m = 0; m < psArr.length(); m++) {
                                        JSONObject psO = psArr.getJSONObject(m);
                                        User passUser = new User();
                                        passUser.setUid(psO.getString("uid"));
                                        passUser.setId(psO.getString("uid"));
                                        passUser.setNickName(psO.getString("nick"));
                                        passUser.setHeaderPath(psO.getString("profile_img"));
                                        passUser.setSexuality(psO.getString("sexuality"));
                                        passagers.add(passUser);
                                    }
                                    route.setPassagers(passagers);
                                }
                            }
                            
                            // The map is stored only on this path, so callers can rely on the
                            // "route" entry only when success is true.
                            data.put("route", route);
                            result.setResult(data);
                        } else {
                            // A non-success retcode is parsed as an integer before its feedback
                            // text is looked up.
                            result.setMessage(ActionFeedbackUtils.getFeedback(Integer
                                    .parseInt(o.getString("retcode"))));
                            result.setSuccess(false);
                        }
                    } catch (JSONException e) {
                        // A malformed body or any missing or mistyped required field ends here, so
                        // it is shown as a network error and logged.
                        result.setMessage("网络异常");
                        result.setSuccess(false);
                        DortezoLog.logE(e, this);
                    }
                    break;

                default:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
            }
        } else {
            result.setMessage(context.getResources().getString(R.string.net_is_close));
            result.setSuccess(false);
        }
        return result;
    }
}
