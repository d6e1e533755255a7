/*
 * Copies a Route into an Intent's extras as a flat Bundle of string and int entries, so another
 * screen can rebuild it key by key. Most values pass through unchanged. Price is scaled down, and
 * the participant status is stored under two keys. Routes of type find_passenger also carry car
 * fields, a JSON array of passengers and a comma-separated list of car service indices.
 */
package com.dortezo.android.common.api.route;

import android.content.Intent;
import android.os.Bundle;

import com.dortezo.android.common.api.model.CarServiceModel;
import com.dortezo.android.common.api.model.Route;
import com.dortezo.android.common.api.model.User;

import java.util.ArrayList;

import org.json.JSONStringer;

public class RouteUtil {


    public static void setBundle(Intent intent, Route route) {
        Bundle bd = new Bundle();
        bd.putString("route_id", route.getId());
        bd.putString("route_type", route.getRoute_type());
        bd.putString("start_name", route.getStart_name());
        bd.putString("end_name", route.getEnd_name());
        bd.putString("start_latitude", route.getStart_latitude());
        bd.putString("start_longitude", route.getStart_longitude());
        bd.putString("end_latitude", route.getEnd_latitude());
        bd.putString("end_longitude", route.getEnd_longitude());
        bd.putString("gender", route.getGender());
        // The price is parsed as an int and divided by 100 with integer division, so "1250"
        // becomes "12". A non-numeric or null price throws here, and nothing reaches the intent.
        bd.putString("price", "" + Integer.parseInt(route.getPrice()) / 100);
        bd.putString("seat", route.getSeat());
        bd.putString("seat_num", route.getSeat_num());
        bd.putString("user_name", route.getUser_name());
        bd.putString("user_name", route.getUser_name());
        bd.putString("user_icon", route.getUser_icon());
        bd.putString("user_age", route.getUser_age());
        bd.putString("start_time", route.getStart_time());
        bd.putString("end_time", route.getEnd_time());
        bd.putString("desc", route.getDesc());
        bd.putString("expire", route.getExpire());
        bd.putString("seat_num", route.getSeat_num());
        bd.putString("way", route.getWay());
        bd.putString("route_category", route.getRoute_category());
        bd.putString("pay_status", route.getPay_status());
        // The schedule string is added only for long-term routes (long_flag 1), while long_flag
        // itself is always added, so a reader can check it before looking for the schedule key.
        if(route.getLong_flag()==1) {
            bd.putString("route_schedule_str", route.getRoute_schedule_str());
        }
        bd.putInt("long_flag", route.getLong_flag());
        bd.putInt("user_show_phone", route.getUser_show_phone());
        bd.putString("user_phone", route.getUser_phone());
        bd.putString("creater_uid", route.getCreater_uid());
        bd.putString("driver_uid", route.getDriver_uid());
        bd.putString("participant_status", route.getParticipant_status());
        bd.putString("participant_time", route.getParticipant_time());
        bd.putString("user_id", route.getUser_id());
        bd.putString("start_area_name", route.getStart_area_name());
        bd.putString("end_area_name", route.getEnd_area_name());
        // status repeats the value already stored under participant_status.
        bd.putString("status", route.getParticipant_status());
        bd.putInt("identity", route.getIdentity());
        bd.putInt("pay_msg_num", route.getPay_msg_num());
        bd.putInt("route_unread", route.getRoute_unread());


        //司车需要填充车的信息
        if (route.getRoute_type().equals("find_passenger")) {

            bd.putString("car_uid", route.getCar().getUid());
            bd.putString("car_id", route.getCar().getCar_id());
            bd.putString("car_brand", route.getCar().getBrand());
            bd.putString("car_type", route.getCar().getCar_type());
            bd.putString("car_displacement", route.getCar().getDisplacement());
            bd.putString("car_gear", route.getCar().getGear());
            bd.putString("car_age", route.getCar().getCar_age());
            bd.putString("car_plate_prefix", route.getCar().getPlate());
            bd.putString("car_auth_status", route.getCar().getCar_auth_status());
            bd.putString("car_img", route.getCar().getCar_img());


            //包含的乘客信息
            ArrayList<User> psg = route.getPassagers();
            // A null or empty passenger list is stored as an empty string rather than an empty
            // JSON array. If building the JSON fails, the passengers key is left out entirely.
            if (psg != null && psg.size() > 0){
                try {
                    JSONStringer jsonText = new JSONStringer();
                    jsonText.array();
                    // Each passenger becomes an object with uid, nick, profile_img, gender, phone
                    // and identity. Routes parsed by MyRouteListByAddrRequestResult fill only uid,
                    // id, nickname and header path on their passengers.
                    for(User u:psg){
                        jsonText.object();

                        jsonText.key("uid");
                        jsonText.value(u.getUid());

                        jsonText.key("nick");
                        jsonText.value(u.getNickName());

                        jsonText.key("profile_img");
                        jsonText.value(u.getHeaderPath());

                        jsonText.key("gender");
                        jsonText.value(u.getSexuality());

                        jsonText.key("phone");
                        jsonText.value(u.getPhone());

                        jsonText.key("identity");
                        jsonText.value(u.getIdentity());

                        jsonText.endObject();

                    }
                    jsonText.endArray();

                    bd.putString("passengers", jsonText.toString());
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                bd.putString("passengers","");

            }

          ArrayList<CarServiceModel> csm = route.getCar().getServices();
            StringBuffer sb = new StringBuffer();
            String serviceStr = "";
            // Indices are joined with commas and the trailing comma is cut off, so services 2 and
            // 5 give "2,5". No services gives an empty string.
            if(csm!=null && csm.size()>0){
                for(CarServiceModel c:csm){
                    sb.append(c.getIdx()).append(",");
                }
                serviceStr = sb.toString();
                serviceStr = serviceStr.substring(0,serviceStr.length()-1);
            }

            bd.putString("car_service", serviceStr);
        }

        // putExtras merges into any extras the intent already holds, so earlier keys with the same
        // names are overwritten.
        intent.putExtras(bd);

    }
}
