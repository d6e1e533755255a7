/*
 * Extends Notice with route, car and sender fields, mostly exposed through plain string accessors.
 * It also holds a weekday schedule map that getRoute_schedule_str turns into a display label. That
 * method reads the map keys mon, tues, wed, thur, fri, sat and sun and compares each value with
 * "1" or "0". It stores the label in route_schedule_str, returns it, and hands any pattern other
 * than every day or weekdays only to getScheduleStrByEveryDay. setRoute_schedule must have been
 * called with all seven keys present before either schedule method runs.
 */
package com.dortezo.android.common.api.model;

import java.util.HashMap;

public class OrdersNotice extends Notice {
	private String route_id;
	private String car_id;
	private String car;
	private String price;
	private String end_time;
	private String route_name;
	private String send_user_name;
	private String apply_id;
	private String carHeader;
	private String carBrand;
	private String carAge;
	private String carDangwei;
	private String carPailiang;
	private String carTime;
	private String carPrice;
	private String title;
	private String userHeader;
	private String start_name;
	private String end_name;
	private String remark;
	private String long_flag;
	private String route_category;
	/**
	 * Keyed by mon, tues, wed, thur, fri, sat and sun; a value of "1" marks a running day. Every
	 * key must be present when a label is built, since each value is dereferenced with toString().
	 */
	private HashMap<String, String> route_schedule;
	private int identity;
	private String effect_month;
	/**
	 * Recomputed and overwritten on each getRoute_schedule_str call, so a value stored through the
	 * setter lasts only until the next get.
	 */
	private String route_schedule_str;

	private String start_time;
	
	
	
	
	public String getRoute_id() {
		return route_id;
	}

	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRoute_name() {
		return route_name;
	}

	public void setRoute_name(String route_name) {
		this.route_name = route_name;
	}

	public String getSend_user_name() {
		return send_user_name;
	}

	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}

	public String getApply_id() {
		return apply_id;
	}

	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}

	public String getCarHeader() {
		return carHeader;
	}

	public void setCarHeader(String carHeader) {
		this.carHeader = carHeader;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarAge() {
		return carAge;
	}

	public void setCarAge(String carAge) {
		this.carAge = carAge;
	}

	public String getCarDangwei() {
		return carDangwei;
	}

	public void setCarDangwei(String carDangwei) {
		this.carDangwei = carDangwei;
	}

	public String getCarPailiang() {
		return carPailiang;
	}

	public void setCarPailiang(String carPailiang) {
		this.carPailiang = carPailiang;
	}

	public String getCarTime() {
		return carTime;
	}

	public void setCarTime(String carTime) {
		this.carTime = carTime;
	}

	public String getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reads and writes the userHeader field under the accessor names as spelled here.
	 */
	public String getUserHeaader() {
		return userHeader;
	}

	public void setUserHeaader(String userHeaader) {
		this.userHeader = userHeaader;
	}

	public String getStart_name() {
		return start_name;
	}

	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}

	public String getEnd_name() {
		return end_name;
	}

	public void setEnd_name(String end_name) {
		this.end_name = end_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLong_flag() {
		return long_flag;
	}

	public void setLong_flag(String long_flag) {
		this.long_flag = long_flag;
	}

	public String getRoute_category() {
		return route_category;
	}

	public void setRoute_category(String route_category) {
		this.route_category = route_category;
	}

	public HashMap<String, String> getRoute_schedule() {
		return route_schedule;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setRoute_schedule(HashMap<String, String> route_schedule) {
		this.route_schedule = route_schedule;
	}

	public String getEffect_month() {
		return effect_month;
	}

	public void setEffect_month(String effect_month) {
		this.effect_month = effect_month;
	}

	public String getRoute_schedule_str() {
		// When all five weekdays are "1", the short forms are chosen: sat and sun both "1" gives
		// 每天 (every day), and both "0" gives 工作日 (workdays). A mixed weekend, or any weekday that
		// is off, falls through to the per-day list. Every label ends with a space.
		if (this.route_schedule.get("mon").toString().equals("1")
				&& this.route_schedule.get("tues").toString().equals("1")
				&& this.route_schedule.get("wed").toString().equals("1")
				&& this.route_schedule.get("thur").toString().equals("1")
				&& this.route_schedule.get("fri").toString().equals("1")) {
			if (this.route_schedule.get("sat").toString().equals("1")
					&& this.route_schedule.get("sun").toString().equals("1")) {
				this.route_schedule_str = "每天 ";

			} else if (this.route_schedule.get("sat").toString().equals("0")
					&& this.route_schedule.get("sun").toString().equals("0")) {
				this.route_schedule_str = "工作日 ";

			} else {
				// e.g. Monday to Saturday on and sun off gives 周一、二、三、四、五、六 followed by a space.
				this.route_schedule_str = getScheduleStrByEveryDay(route_schedule);
			}
		} else {
			this.route_schedule_str = getScheduleStrByEveryDay(route_schedule);
		}
		return route_schedule_str;
	}

	/**
	 * Builds 周 followed by one character for each day marked "1", in Monday-to-Sunday order, with
	 * each character followed by 、.
	 */
	public String getScheduleStrByEveryDay(HashMap<String, String> map) {
		StringBuffer result = new StringBuffer();
		result.append("周");
		if (this.route_schedule.get("mon").toString().equals("1")) {
			result.append("一、");
		}
		if (this.route_schedule.get("tues").toString().equals("1")) {
			result.append("二、");
		}
		if (this.route_schedule.get("wed").toString().equals("1")) {
			result.append("三、");
		}
		if (this.route_schedule.get("thur").toString().equals("1")) {
			result.append("四、");
		}
		if (this.route_schedule.get("fri").toString().equals("1")) {
			result.append("五、");
		}
		if (this.route_schedule.get("sat").toString().equals("1")) {
			result.append("六、");
		}
		if (this.route_schedule.get("sun").toString().equals("1")) {
			result.append("日、");
		}

		// Drop the trailing separator
		String str = result.toString();
		// e.g. with mon, wed and sat on, the buffer is 周一、三、六、, and cutting one character gives
		// 周一、三、六 before the space is added. With no day on, the string is just 周, of length 1, so
		// nothing is cut and 周 plus a space is returned.
		if (str.length() > 1) {
			str = str.substring(0, str.length() - 1);
		}
		return str + " ";

	}

	public void setRoute_schedule_str(String route_schedule_str) {
		this.route_schedule_str = route_schedule_str;
	}

}
