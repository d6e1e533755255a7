/*
 * Fetches one page of commute routes with a GET request and parses the reply into a map. The map
 * holds four status strings under their JSON key names and an ArrayList<Route> under "routes".
 * Each route element is copied field by field into a Route. Only find_passenger routes also get a
 * Car, its services and a passenger list. Almost every field is read with getX, so one missing
 * required key throws JSONException and the whole reply becomes a failure, not a partial list.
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

/**
 * 获取通勤路线
 * */
public class GetAfterWorkRouteAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, HashMap<String, Object>>{
	
	public GetAfterWorkRouteAsyncTask(Context context,OnTaskCompleteListener<HashMap<String, Object>> listener) {
		super(context, listener);
	}
	
	/**
	 * Appends offset, page and type as query values exactly as given, with no encoding. A missing
	 * key appends the text "null".
	 */
	public String createUrl(Map<String, String> param){
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
		.append("/v2/route/work-over")
		.append("?offset=")
		.append(param.get("offset"))
		.append("&page=")
		.append(param.get("page"))
		.append("&type=")
		.append(param.get("type"));
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<HashMap<String, Object>> doInBackground(HashMap<String, String>... params){
		TaskResult<HashMap<String, Object>> result = new TaskResult<HashMap<String, Object>>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]),context);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// retcode 1001 is the only value that leads to parsing. Every other code takes
					// the feedback branch below.
					if("1001".equals(o.getString("retcode"))){
						ArrayList<Route> routes=new ArrayList<Route>();
						HashMap<String, Object> data=new HashMap<String, Object>();
						JSONObject uO=o.getJSONObject("return");
						// Success is set before the body is read. A JSONException later in this
						// block is caught, and the catch sets success back to false, so a
						// half-parsed reply is never reported as successful and setResult is never
						// reached.
						result.setSuccess(true);
						JSONArray rts=uO.getJSONArray("routes");
						// Each of these four status values must be present under
						// work_route_status. They are stored as strings under their own key names.
						data.put("workstart_find_driver", uO.getJSONObject("work_route_status").getString("workstart_find_driver"));
						data.put("workstart_find_passenger", uO.getJSONObject("work_route_status").getString("workstart_find_passenger"));
						data.put("workover_find_driver", uO.getJSONObject("work_route_status").getString("workover_find_driver"));
						data.put("workover_find_passenger", uO.getJSONObject("work_route_status").getString("workover_find_passenger"));
						// An empty routes array still leads to success, with an empty list stored
						// under "routes".
						if(rts!=null&&rts.length()>0){
							PlateUtil.getPlateNameArray();
							JSONObject rtO;
							routes=new ArrayList<Route>();
							Route route;
							Car car;
							for(int i=0;i<rts.length();i++){
								rtO=rts.getJSONObject(i);
								route=new Route();
								car=new Car();
								// A long_flag of 1 requires route_schedule with all seven day
								// keys. The keys are copied as strings into a map that uses the
								// same short day names.
								if(rtO.getInt("long_flag")==1){//判断如果是长途的就要有日程表
									JSONObject schObj=rtO.getJSONObject("route_schedule");
									HashMap<String, String> schMap=new HashMap<String, String>();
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
								route.setCar_license(rtO.getJSONObject("user_auth").getInt("car_license"));
								route.setIdentity(rtO.getJSONObject("user_auth").getInt("identity"));
								route.setDriving_license(rtO.getJSONObject("user_auth").getInt("driving_license"));
								route.setStart_latitude(rtO.getString("start_latitude"));
								route.setStart_longitude(rtO.getString("start_longitude"));
								route.setEnd_latitude(rtO.getString("end_latitude"));
								route.setEnd_longitude(rtO.getString("end_longitude"));
								// If an area name contains a hyphen, only the text after the first
								// hyphen is kept, so "A-B-C" becomes "B-C". A name with no hyphen
								// is kept whole.
								String start_area_name = rtO.getString("start_area_name");
								String end_area_name = rtO.getString("end_area_name");
								// participant_status, participant_time and way are optional and
								// are read only when present. The other route keys are required.
								if(rtO.has("participant_status")){
									route.setParticipant_status(rtO.getString("participant_status"));
								}
								if(rtO.has("participant_time")){
									route.setParticipant_time(rtO.getString("participant_time"));
								}
								if(!"".equals("start_area_name")&&start_area_name.indexOf("-")!=-1){
                              	  start_area_name = start_area_name.substring(start_area_name.indexOf("-")+1, start_area_name.length());
                                }
                                if(!"".equals("end_area_name")&&end_area_name.indexOf("-")!=-1){
                              	  end_area_name = end_area_name.substring(end_area_name.indexOf("-")+1, end_area_name.length());
                                }
								route.setStart_area_name(start_area_name);
								route.setEnd_area_name(end_area_name);
								route.setRoute_category(rtO.getString("route_category"));
								// effect_month and pay_status are read only when route_category is
								// the string "3". For other categories these fields are left
								// unset.
								if(rtO.getString("route_category").equals("3")){//分类为3时读取生效月数和付费状态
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
								// Only find_passenger routes read car, seat_num and passengers.
								// Routes of any other type are added without a car or passengers.
								if(rtO.getString("route_type").equals("find_passenger")){
									JSONObject carO=rtO.getJSONObject("car");
									car.setUid(carO.getString("uid"));
				                    car.setCar_id(carO.getString("id"));//车辆id
				                    car.setBrand(carO.getString("brand"));//品牌
				                    car.setCar_type(carO.getString("car_type"));//车型
				                    car.setDisplacement(carO.getString("displacement"));//排气量
				                    car.setGear(carO.getString("gear"));//档位
				                    // The plate is the name PlateUtil returns for the numeric
				                    // plate_prefix, followed by plate_number as given.
				                    car.setPlate(PlateUtil.getNameById(carO.getInt("plate_prefix"))+carO.getString("plate_number"));//车牌号省份id
				                    car.setCar_auth_status(carO.getString("car_auth_status"));//汽车认证状态
				                    // The car image path is joined to the base address for module
				                    // 5 with a "/".
				                    car.setCar_img(RootApi.getInstance(context).getModuleApi(5)+"/"+carO.getString("car_type_img"));
				                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				                    route.setSeat_num(rtO.getString("seat_num"));
				                    // Each provide_service entry becomes a CarServiceModel with
				                    // that string as its idx. An empty array leaves the car's
				                    // services unset.
				                    JSONArray arr=carO.getJSONArray("provide_service");//提供的服务
				                    if(arr!=null&&arr.length()>0){
				                    	ArrayList<CarServiceModel> csms=new ArrayList<CarServiceModel>();
				                 	   for(int j=0;j<arr.length();j++){
				                 		   CarServiceModel csm=new CarServiceModel();
				                 		   csm.setIdx(arr.getString(j));
				                 		   csms.add(csm);
				                 	   }
				                 	   car.setServices(csms);
				                    }
				                    try {
				                        // Car age counts calendar years only. A buy_date five
				                        // years before the current year gives "5" whatever the
				                        // month or day. A buy_date in another format throws
				                        // ParseException, which sets "-1"; a missing buy_date
				                        // throws JSONException and fails the whole reply.
				                        car.setCar_age((new Date().getYear()-sdf.parse(carO.getString("buy_date")).getYear())+"");
				                    } catch (ParseException e) {
				                 	   e.printStackTrace();
				                 	   car.setCar_age("-1");
				                    }
                                    route.setCar(car);
                                    // A passengers array is required here. Each passenger's uid is
                                    // stored as both uid and id, and profile_img is stored raw
                                    // without a base address.
                                    JSONArray psArr=rtO.getJSONArray("passengers");
                                    if(psArr!=null&&psArr.length()>0){
                                 	   ArrayList<User> passagers=new ArrayList<User>();
                                 	   JSONObject psO;
                                 	   User passUser;
                                 	   for(int m=0;m<psArr.length();m++){
                                 		   psO=psArr.getJSONObject(m);
                                 		   passUser=new User();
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
								routes.add(route);
							}
						}
						// "routes" is stored even when the list is empty, so the map always has
						// five entries on success.
						data.put("routes", routes);
						result.setResult(data);
					
					}else{
						// A non-numeric retcode throws NumberFormatException. Only JSONException
						// is caught here.
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					result.setMessage("网络异常");
					result.setSuccess(false);
					// The failure is also logged with this task as context.
					DortezoLog.logE(e, this);
				}
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		}else{
			// When the connectivity check fails, no request is sent and the message comes from the
			// net_is_close string resource.
			result.setMessage(context.getResources().getString(R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}




}
