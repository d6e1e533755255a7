/*
 * Parses a route-list reply into Route objects, each with an optional Car and passenger list. A
 * caller runs parseUser with the reply body and a Context, then reads isIfSucess, getResultMsg and
 * getRoutes. GetRouteListByAddrRequestListener's callbacks receive this object. Route and car
 * fields take their values directly from the reply keys. Plate names come from PlateUtil, and car
 * image paths are built from a RootApi base.
 */
package com.dortezo.android.common.api.route.routelist;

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

public class GetRouteListByAddrRequestResult {
	public static final String successCode = "1001";
	public static final String PARSE_ERROR = "解析数据出错";
	private boolean ifSucess;
	private ArrayList<Route> routes;
	private String resultMsg;


	/**
	 * Fills routes from return.routes. routes stays null when the array is empty, so callers must
	 * check it for null. A missing required key throws JSONException, which ends parsing with
	 * PARSE_ERROR in resultMsg and ifSucess false. Routes added before that point stay in the list.
	 */
	public void parseUser(String result,Context context){
		try{
			JSONObject jsonObject = new JSONObject(result);
			// On retcode "1001" the message comes from return.val. ifSucess is set to true before
			// the routes are read, so a later parse error has to clear it, which the catch does.
			if (successCode.equals(jsonObject.getString("retcode"))) {
				JSONObject uO = jsonObject.getJSONObject("return");
				ifSucess = true;
				this.resultMsg = uO.getString("val");
				JSONArray rts = uO.getJSONArray("routes");
				if(rts!=null&&rts.length()>0){
					PlateUtil.getPlateNameArray();
					routes = new ArrayList<Route>();
					for(int i=0;i<rts.length();i++){
						JSONObject rtO = rts.getJSONObject(i);
						Route route = new Route();
						Car car = new Car();


						// Only long_flag 1 routes carry route_schedule. Its seven weekday keys are
						// copied into a map under the same names, and every one of them must be
						// present.
						if(rtO.getInt("long_flag")==1){
							JSONObject schObj = rtO.getJSONObject("route_schedule");
							HashMap<String, String> schMap = new HashMap<String, String>();
							schMap.put("wed",schObj.getString("wed"));
							schMap.put("tues",schObj.getString("tues"));
							schMap.put("mon",schObj.getString("mon"));
							schMap.put("sat",schObj.getString("sat"));
							schMap.put("sun",schObj.getString("sun"));
							schMap.put("thur",schObj.getString("thur"));
							schMap.put("fri",schObj.getString("fri"));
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
						// The three auth flags are read as ints from the nested user_auth object.
						// A value that is not numeric throws JSONException.
						route.setCar_license(rtO.getJSONObject("user_auth").getInt("car_license"));
						route.setIdentity(rtO.getJSONObject("user_auth").getInt("identity"));
						route.setDriving_license(rtO.getJSONObject("user_auth").getInt("driving_license"));
						route.setStart_latitude(rtO.getString("start_latitude"));
						route.setStart_longitude(rtO.getString("start_longitude"));
						route.setEnd_latitude(rtO.getString("end_latitude"));
						route.setEnd_longitude(rtO.getString("end_longitude"));
						String start_area_name = rtO.getString("start_area_name");
						String end_area_name = rtO.getString("end_area_name");
						// participant_status and participant_time are optional, so has() guards
						// them and their setters are skipped when the key is absent.
						if(rtO.has("participant_status")){
							route.setParticipant_status(rtO.getString("participant_status"));
						}
						if(rtO.has("participant_time")){
							route.setParticipant_time(rtO.getString("participant_time"));
						}
						if(!"".equals("start_area_name")){
							// Keeps only the text after the first hyphen, so "A-B-C" becomes
							// "B-C". A name with no hyphen is kept whole.
							if(start_area_name.indexOf("-")!=-1){
								start_area_name = start_area_name.substring(start_area_name.indexOf("-")+1,start_area_name.length());
							}
						}
						if(!"".equals("end_area_name")){
							if(end_area_name.indexOf("-")!=-1){
								end_area_name = end_area_name.substring(end_area_name.indexOf("-")+1,end_area_name.length());
							}
						}
						route.setStart_area_name(start_area_name);
						route.setEnd_area_name(end_area_name);
						route.setRoute_category(rtO.getString("route_category"));
						// Category "3" routes also require effect_month, read as a long, and
						// pay_status. Other categories skip both keys.
						if(rtO.getString("route_category").equals("3")){
							route.setEffect_month(rtO.getLong("effect_month"));
							route.setPay_status(rtO.getString("pay_status"));
						}
						if(rtO.has("way")){
							route.setWay(rtO.getString("way"));
						}
						route.setDesc(rtO.getString("desc"));
						
						route.setExpire(rtO.getString("expire"));
						route.setStart_time(rtO.getString("start_time"));
						route.setEnd_time(rtO.getString("end_time"));
						// Only find_passenger routes carry car data, seat_num and passengers. For
						// any other route type, the Car created above is never attached to the
						// route.
						if(rtO.getString("route_type").equals("find_passenger")){
							
							JSONObject carO = rtO.getJSONObject("car");
							car.setUid(carO.getString("uid"));
							car.setCar_id(carO.getString("id"));
							car.setBrand(carO.getString("brand"));
							car.setCar_type(carO.getString("car_type"));
							car.setDisplacement(carO.getString("displacement"));
							car.setGear(carO.getString("gear"));
							// The plate text is the name PlateUtil gives for the plate_prefix id,
							// joined straight to plate_number with no separator.
							car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix")) + carO.getString("plate_number"));
							car.setCar_auth_status(carO.getString("car_auth_status"));
							// The image URL is the base RootApi returns for module 5, then a
							// slash, then car_type_img.
							car.setCar_img(RootApi.getInstance(context).getModuleApi(5) + "/" + carO.getString("car_type_img"));
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							route.setSeat_num(rtO.getString("seat_num"));
							// Each provide_service entry becomes a CarServiceModel that holds the
							// entry as its idx string. An empty array leaves the car's services
							// unset.
							JSONArray arr = carO.getJSONArray("provide_service");
							if(arr!=null&&arr.length()>0){
								ArrayList<CarServiceModel> csms = new ArrayList<CarServiceModel>();
								for(int j=0;j<arr.length();j++){
									CarServiceModel csm = new CarServiceModel();
									csm.setIdx(arr.getString(j));
									csms.add(csm);
								}
								car.setServices(csms);
							}
							try {
								// Car age counts calendar years only: a car bought in year Y and
								// read in year Y+3 gives "3", whatever the month. An unparsable
								// buy_date gives "-1", but a missing buy_date throws JSONException
								// to the outer catch.
								car.setCar_age((new Date().getYear() - sdf.parse(carO.getString("buy_date")).getYear())+"");
							} catch (ParseException e) {
								e.printStackTrace();
								car.setCar_age("-1");
							}
							route.setCar(car);

							// Each passenger's uid fills both uid and id, and the three auth flags
							// come from that passenger's user_auth object. An empty array leaves
							// the passenger list unset.
							JSONArray psArr = rtO.getJSONArray("passengers");
							if(psArr!=null&&psArr.length()>0){
								ArrayList<User> passagers = new ArrayList<User>();
								for(int m=0;m<psArr.length();m++){
									JSONObject psO = psArr.getJSONObject(m);
									User passUser = new User();
									passUser.setUid(psO.getString("uid"));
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
						// A route is added only after all its keys have parsed, so a route that
						// throws partway through never enters the list.
						routes.add(route);
					}
				}
			}else{
				// Failure messages come from ResultCodeUtil, then from UserCodeUtil, and from
				// return.val only when both return null.
				String errorMsg = ResultCodeUtil.getResultMsg(jsonObject.getString("retcode"));
				if(errorMsg==null){
					errorMsg = UserCodeUtil.getResultMsg(jsonObject.getString("retcode"));
				}
				if(errorMsg==null){
					JSONObject vO = jsonObject.getJSONObject("return");
					errorMsg = vO.getString("val");
				}
				this.resultMsg = errorMsg;
				ifSucess = false;
			}
		}catch(JSONException e){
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
