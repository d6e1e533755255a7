package com.dortezo.android.common.api.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Route {
	private String id;
	private String route_type;
	private String start_id;
	private String start_name;
	private String start_latitude;
	private String start_longitude;
	private String start_area_name;
	private String end_id;
	private String end_name;
	private String end_latitude;
	private String end_longitude;
	private String end_area_name;
	private String gender;
	private String price;
	private String seat;
	private String seat_num;
	private String user_id;
	private String user_name;
	private String user_icon;
	private String user_age;
	private String user_phone;
	private int user_show_phone;
	private String start_time;
	private String end_time;
	private String desc;
	private String expire;
	private String way;
	private String route_category;
	private int category;
	private String pay_status;
	private String creater_uid;
	private String driver_uid;
	private String participant_status;
	private String participant_time;
	private int invite_status;
	private int long_flag;
	private int identity;
	private int car_license;
	private int driving_license;
	private long effect_month;
	private int pay_msg_num;
	private int route_unread;
	private int route_update;
	private Car car;
	private ArrayList<User> passagers;
	private HashMap<String, String> route_schedule;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoute_type() {
		return route_type;
	}

	public void setRoute_type(String route_type) {
		this.route_type = route_type;
	}

	public void setStart_id(String start_id) {
		this.start_id = start_id;
	}

	public String getStart_name() {
		return start_name;
	}

	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}

	public String getStart_latitude() {
		return start_latitude;
	}

	public void setStart_latitude(String start_latitude) {
		this.start_latitude = start_latitude;
	}

	public String getStart_longitude() {
		return start_longitude;
	}

	public void setStart_longitude(String start_longitude) {
		this.start_longitude = start_longitude;
	}

	public String getStart_area_name() {
		return start_area_name;
	}

	public void setStart_area_name(String start_area_name) {
		this.start_area_name = start_area_name;
	}

	public void setEnd_id(String end_id) {
		this.end_id = end_id;
	}

	public String getEnd_name() {
		return end_name;
	}

	public void setEnd_name(String end_name) {
		this.end_name = end_name;
	}

	public String getEnd_latitude() {
		return end_latitude;
	}

	public void setEnd_latitude(String end_latitude) {
		this.end_latitude = end_latitude;
	}

	public String getEnd_longitude() {
		return end_longitude;
	}

	public void setEnd_longitude(String end_longitude) {
		this.end_longitude = end_longitude;
	}

	public String getEnd_area_name() {
		return end_area_name;
	}

	public void setEnd_area_name(String end_area_name) {
		this.end_area_name = end_area_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getSeat_num() {
		return seat_num;
	}

	public void setSeat_num(String seat_num) {
		this.seat_num = seat_num;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_icon() {
		return user_icon;
	}

	public void setUser_icon(String user_icon) {
		this.user_icon = user_icon;
	}

	public String getUser_age() {
		return user_age;
	}

	public void setUser_age(String user_age) {
		this.user_age = user_age;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public int getUser_show_phone() {
		return user_show_phone;
	}

	public void setUser_show_phone(int user_show_phone) {
		this.user_show_phone = user_show_phone;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getRoute_category() {
		return route_category;
	}

	public void setRoute_category(String route_category) {
		this.route_category = route_category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getCreater_uid() {
		return creater_uid;
	}

	public void setCreater_uid(String creater_uid) {
		this.creater_uid = creater_uid;
	}

	public String getDriver_uid() {
		return driver_uid;
	}

	public void setDriver_uid(String driver_uid) {
		this.driver_uid = driver_uid;
	}

	public String getParticipant_status() {
		return participant_status;
	}

	public void setParticipant_status(String participant_status) {
		this.participant_status = participant_status;
	}

	public String getParticipant_time() {
		return participant_time;
	}

	public void setParticipant_time(String participant_time) {
		this.participant_time = participant_time;
	}

	public int getInvite_status() {
		return invite_status;
	}

	public void setInvite_status(int invite_status) {
		this.invite_status = invite_status;
	}

	public int getLong_flag() {
		return long_flag;
	}

	public void setLong_flag(int long_flag) {
		this.long_flag = long_flag;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public int getCar_license() {
		return car_license;
	}

	public void setCar_license(int car_license) {
		this.car_license = car_license;
	}

	public int getDriving_license() {
		return driving_license;
	}

	public void setDriving_license(int driving_license) {
		this.driving_license = driving_license;
	}

	public long getEffect_month() {
		return effect_month;
	}

	public void setEffect_month(long effect_month) {
		this.effect_month = effect_month;
	}

	public int getPay_msg_num() {
		return pay_msg_num;
	}

	public void setPay_msg_num(int pay_msg_num) {
		this.pay_msg_num = pay_msg_num;
	}

	public int getRoute_unread() {
		return route_unread;
	}

	public void setRoute_unread(int route_unread) {
		this.route_unread = route_unread;
	}

	public void setRoute_update(int route_update) {
		this.route_update = route_update;
	}

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

	public ArrayList<User> getPassagers() {
		return passagers;
	}

	public void setPassagers(ArrayList<User> passagers) {
		this.passagers = passagers;
	}

	public void setRoute_schedule(HashMap<String, String> route_schedule) {
		this.route_schedule = route_schedule;
	}

	/**
	 * 与 OrdersNotice 相同的常规行程时间文字（每天、工作日或周一、三…）；route_schedule 须已设置。
	 */
	public String getRoute_schedule_str() {
		OrdersNotice n = new OrdersNotice();
		n.setRoute_schedule(route_schedule);
		return n.getRoute_schedule_str();
	}
}
