package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class ProvinceBean {
	private int id;
	private String name;
	private ArrayList<CityBean> citys;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CityBean> getCitys() {
		return citys;
	}

	public void setCitys(ArrayList<CityBean> citys) {
		this.citys = citys;
	}
}
