/*
 * Serializable user profile holding identity, contact, social-count and driver fields, with plain
 * getters and setters that store values as given. The only derived value is getAge, which turns
 * birth_date into whole years of age, measured against the device's current date.
 */
package com.dortezo.android.common.api.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class User implements Serializable {
	private String id;
	private String nickName;
	private String realName;
	private String headerPath;
	private String uid;
	private String phone;
	private String sexuality;
	/**
	 * Kept as a string but parsed by getAge with Long.parseLong, so it must be null, empty or a
	 * decimal number; anything else makes getAge throw NumberFormatException.
	 */
	private String birth_date;
	private String job;
	private ArrayList<HashMap<String, String>> hobits;
	private int car_license;
	/**
	 * recive_push and show_phone use is-prefixed getters, as is usual for boolean bean properties.
	 */
	private boolean recive_push;
	private boolean show_phone;
	private int num;
	private int attention_flag;
	private String constellation;
	private int carNum;
	private int fansNum;
	private int attentionNum;
	private int score;
	private double real_score;

	private int is_driver;
	private long jion_time;
	private int routeNum;
	private int identity;
	private int driving_license;

	public long getJion_time() {
		return jion_time;
	}

	public void setJion_time(long jion_time) {
		this.jion_time = jion_time;
	}

	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSexuality() {
		return sexuality;
	}

	public void setSexuality(String sexuality) {
		this.sexuality = sexuality;
	}

	public String getBirth_date() {
		return birth_date;
	}

	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public ArrayList<HashMap<String, String>> getHobits() {
		return hobits;
	}

	public void setHobits(ArrayList<HashMap<String, String>> hobits) {
		this.hobits = hobits;
	}

	public int getIs_driver() {
		return is_driver;
	}

	public void setIs_driver(int is_driver) {
		this.is_driver = is_driver;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public int getDriving_license() {
		return driving_license;
	}

	public void setDriving_license(int driving_license) {
		this.driving_license = driving_license;
	}

	public int getCar_license() {
		return car_license;
	}

	public void setCar_license(int car_license) {
		this.car_license = car_license;
	}

	public boolean isRecive_push() {
		return recive_push;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setRecive_push(boolean recive_push) {
		this.recive_push = recive_push;
	}

	public boolean isShow_phone() {
		return show_phone;
	}

	public void setShow_phone(boolean show_phone) {
		this.show_phone = show_phone;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public int getCarNum() {
		return carNum;
	}

	public void setCarNum(int carNum) {
		this.carNum = carNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public double getReal_score() {
		return real_score;
	}

	public void setReal_score(double real_score) {
		this.real_score = real_score;
	}

	public int getAttention_flag() {
		return attention_flag;
	}

	public void setAttention_flag(int attention_flag) {
		this.attention_flag = attention_flag;
	}

	public int getAge() {
		// Stays 0 when birth_date is null or empty, which looks the same as a real age of 0.
		int age = 0;
		if (!TextUtils.isEmpty(birth_date)) {
			// birth_date holds a timestamp in seconds
			long birth = Long.parseLong(birth_date);
			// new Date() reads the current clock on each call, so the result changes once a
			// birthday passes.
			Date date = new Date();
			// Date.getYear counts from 1900 and getMonth from 0. Both dates share that base and
			// the default time zone, so the subtraction and the month comparison are unaffected.
			int year = date.getYear();
			// Multiplying by 1000L in long arithmetic turns seconds into the milliseconds Date
			// expects without int overflow.
			Date birthDate = new Date(birth * 1000L);
			int birthYear = birthDate.getYear();
			// The calendar-year difference is reduced by one while this year's birthday, judged by
			// month and day, has not yet come.
			age = year - birthYear;
			// e.g. with a birth year 24 years back, a birth month of 7 and a current month of 2,
			// the difference is 24, and 2 < 7 lowers it to 23. On the birthday's own month and day
			// neither test holds, so the age stays 24.
			if (date.getMonth() < birthDate.getMonth()
					|| (date.getMonth() == birthDate.getMonth() && date.getDate() < birthDate.getDate())) {
				age--;
			}
		}

		return age;
	}

}
