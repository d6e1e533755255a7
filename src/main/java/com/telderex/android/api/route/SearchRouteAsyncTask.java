/*
 * Runs a route search over HTTP GET off the UI thread through the BlockingUiAsyncTask base and
 * turns the JSON reply into a map of route lists for the listener. doInBackground checks the
 * network, builds the URL with createUrl, and on retcode "1001" parses "normal_routes" and
 * "long_routes" through parseRoutes and stores the integer "down". Any other retcode becomes a
 * failed result whose message is looked up in two code tables before falling back to the server's
 * own text. parseRoutes fills one Route per JSON entry and, for "find_passenger" routes, also a
 * Car and a passenger list.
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
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PlateUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;
import com.dortezo.android.common.normal.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索路线异步任务
 */
public class SearchRouteAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, HashMap<String,Object>> {

	public SearchRouteAsyncTask(Context context,
			OnTaskCompleteListener<HashMap<String,Object>> listener) {
		super(context, listener);

	}

	/**
	 * Every key read here must be present in param, because get(...).toString() throws
	 * NullPointerException on a missing key. The path also carries the output of
	 * StringUtil.getCheck for the same map, and values are appended unencoded.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		
		temp.append(RootApi
				.getInstance(context).getModuleApi(3));
		temp.append("/v4/route/search/").append(StringUtil.getCheck(param,context))
		.append("?start_lng=")
		.append(param.get("start_lng").toString())
		.append("&start_lat=").append(param.get("start_lat").toString())
		.append("&end_lng=").append(param.get("end_lng").toString())
		.append("&end_lat=").append(param.get("end_lat").toString())
		.append("&offset=").append(param.get("offset").toString())
		.append("&type=").append(param.get("type").toString())
		.append("&distance=").append(param.get("distance").toString())
		.append("&start_time=").append(param.get("start_time").toString().replace(" ", "%20"))
		.append("&list_type=").append(param.get("list_type").toString())
		.append("&down=").append(param.get("down").toString())
		.append("&offset=").append(param.get("offset").toString());
		
		
		
		String url = temp.toString();
		
		return url;
	}

	@Override
	protected TaskResult<HashMap<String,Object>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<HashMap<String,Object>> result = new TaskResult<HashMap<String,Object>>();
		// With no network no request is made, and the message comes from the net_is_close string
		// resource.
		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),
					context);
			// State 1 is the only case whose body is read; every other state gives the same
			// generic network-error message.
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());

					// "1001" is the only retcode treated as success.
					if(!"1001".equals(o.getString("retcode"))){
						
						// The message is looked up in order: ResultCodeUtil, then UserCodeUtil,
						// then the server's "return.val". If that last key is missing, a
						// JSONException is thrown and the catch below reports a network error.
						String msg = ResultCodeUtil.getResultMsg(o.getString("retcode"));
						if (msg == null){
							msg = UserCodeUtil.getResultMsg(o.getString("retcode"));
						}
					  if(msg == null){
						  JSONObject JObject= o.getJSONObject("return");
						  msg =  JObject.getString("val");
					  }

						
						result.setMessage(msg);
						result.setSuccess(false);
					}else{

						JSONObject uO = o.getJSONObject("return");
						result.setSuccess(true);
						HashMap<String,Object> data = new HashMap<String,Object>();
						// Both arrays are required. A missing key throws JSONException, so the
						// whole search fails instead of returning a partial result.
						JSONArray normalRouteArr = uO.getJSONArray("normal_routes");
						JSONArray longRoutesArr =  uO.getJSONArray("long_routes");
							// parseRoutes returns null for an empty array, so either map value may
							// be null.
							data.put("normal_routes", parseRoutes(normalRouteArr));
					
							data.put("long_routes", parseRoutes(longRoutesArr));
						data.put("down",uO.getInt("down"));
						
						
						result.setResult(data);
					}
				} catch (JSONException e) {
					// Any JSON error, including one raised inside parseRoutes, discards all parsed
					// routes and is reported as a network error.
					result.setMessage("网络异常");
					result.setSuccess(false);
					e.printStackTrace();
				}

				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			result.setMessage(context.getResources().getString((R.string.net_is_close)));
			result.setSuccess(false);
		}
		return result;
	}
	
	/**
	 * 解析 路线
	 * @param rts
	 * @return
	 * @throws JSONException
	 */
	public List<Route> parseRoutes(JSONArray rts)throws JSONException{
		// Stays null when rts is null or empty, so callers get null rather than an empty list.
		List<Route> routes = null;
		if (rts != null && rts.length() > 0)
		{
			// Called once before the loop, ahead of the PlateUtil.getNameById plate lookups below.
			PlateUtil.getPlateNameArray();
		
		   routes = new ArrayList<Route>();
		   
		   for (int i = 0; i < rts.length(); i++)
		   {
				 JSONObject rtO = rts.getJSONObject(i);
			
			   Route route = new Route();
				// A Car is created for every route, but it is filled and attached only for
				// "find_passenger" routes.
				Car car = new Car();
	          // The weekday schedule is read only when long_flag is 1, and all seven day keys must
	          // then exist.
	          if(rtO.getInt("long_flag") == 1){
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
			route.setLong_flag(rtO.getInt("long_flag"));
			
			 route.setId(rtO.getString("route_id"));
			 route.setCreater_uid(rtO.getString("creater_uid"));
			 route.setDriver_uid(rtO.getString("driver_uid"));
			 route.setUser_id(rtO.getString("user_id"));
			 route.setGender(rtO.getString("sexuality"));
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
			 
			 // The user_auth object is required, and its three flags are read from it.
			 route.setCar_license(rtO.getJSONObject("user_auth").getInt("car_license"));
			 route.setIdentity(rtO.getJSONObject("user_auth").getInt("identity"));
			 route.setDriving_license(rtO.getJSONObject("user_auth").getInt("driving_license"));
			 
			 route.setRoute_category(rtO.getString("route_category"));
			 // Routes with category "3" additionally require effect_month, read as a long, and
			 // pay_status.
			 if(rtO.getString("route_category").equals("3")){
				 route.setEffect_month(rtO.getLong("effect_month"));
				 route.setPay_status(rtO.getString("pay_status"));
			 }
			 // "way", "participant_status" and "participant_time" are optional. Every other key
			 // read with getString or getInt throws if it is absent, which fails the whole search.
			 if(rtO.has("way")){
				 route.setWay(rtO.getString("way"));
			 }
			 route.setDesc(rtO.getString("desc"));
			 route.setExpire(rtO.getString("expire"));
			 
			 route.setStart_time(rtO.getString("start_time"));
			 route.setEnd_time(rtO.getString("end_time"));
			 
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
			 
			// 去掉区域名中 "-" 之前的部分
			if (!"".equals("start_area_name") && start_area_name.indexOf("-") != -1 ){
			
				 // Keeps only the text after the first "-": "A-B" becomes "B" and "A-B-C" becomes
				 // "B-C". Names without "-" are left unchanged.
				 start_area_name = start_area_name
						.substring(	start_area_name.indexOf("-") + 1 ,
								start_area_name.length());
			}
		
			if ( !"".equals("end_area_name") && end_area_name.indexOf("-") != -1){
				
				 end_area_name = end_area_name
						.substring(	end_area_name.indexOf("-") + 1 ,
								end_area_name.length());
			}
				 
				 
			 route.setStart_area_name(start_area_name);
			 route.setEnd_area_name(end_area_name);

			 // Only "find_passenger" routes read car, seat_num and passengers.
			 if(rtO.getString("route_type").equals("find_passenger")){			
				JSONObject carO = rtO.getJSONObject("car");
				car.setUid(carO.getString("uid"));
				car.setCar_id(carO.getString("id"));
				
				car.setBrand(carO.getString("brand"));
				
				car.setCar_type(carO.getString("car_type"));
				car.setDisplacement(carO.getString("displacement"));
				car.setGear(carO.getString("gear"));
				
				
				// The plate text is the prefix name looked up from the numeric plate_prefix,
				// followed directly by plate_number.
				car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix"))+carO.getString("plate_number"));
				
				// The image URL is module base 5, then "/", then the image file name from the
				// reply.
				car.setCar_img(RootApi
						.getInstance(context).getModuleApi(5)+"/"+carO.getString("car_type_img"));
				car.setCar_auth_status(carO.getString("car_auth_status"));
				
				SimpleDateFormat   sdf =   new   SimpleDateFormat( "yyyy-MM-dd" );
				try
		            {
					// Date.getYear counts years since 1900, so the age is a plain difference of
					// calendar years: a car bought in the previous year gives "1" whatever the
					// month. An unparseable buy_date gives "-1".
					car.setCar_age(new Date().getYear()-sdf.parse(carO.getString("buy_date")).getYear()+"");
		            }
		            catch   (ParseException   e)
		            {
		                e.printStackTrace();
		                car.setCar_age("-1");
		            }
				
				JSONArray arr = carO.getJSONArray("provide_service");
				// Services are set only when the array is non-empty, and each entry is stored as a
				// string index.
				if (arr != null && arr.length() > 0)
				{
					ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
							
					for (int j = 0; j < arr.length(); j++)
					{
						CarServiceModel csm = new CarServiceModel();
						csm.setIdx(arr.getString(j));
						csms.add(csm);
					}
					car.setServices(csms);
				}
				route.setSeat_num(rtO.getString("seat_num"));
				
				route.setCar(car);
				
				
				
				
				JSONArray psArr = rtO.getJSONArray("passengers");
				// Passengers are set only when the array is non-empty. Each passenger's uid is
				// stored as both uid and id.
				if (psArr != null && psArr.length() > 0)
				{
					ArrayList<User> passagers = new ArrayList<User>();
					
					for (int m = 0; m < psArr.length(); m++)
					{
						JSONObject psO = psArr.getJSONObject(m);
						
						User passUser = new User();
						
						passUser.setUid(psO.getString("uid"));
						passUser.setId(psO.getString("uid"));
						passUser.setNickName(psO.getString("nick"));
						passUser.setHeaderPath(psO.getString("profile_img"));
						
						
						passagers.add(passUser);
					}
					
					route.setPassagers(passagers);
				}
			 }
			 routes.add(route);
			
		   }
		}
		return routes;
		
	}
	
}
