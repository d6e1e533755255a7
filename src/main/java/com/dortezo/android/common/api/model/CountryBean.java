package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class CountryBean {
	private int id;
	private String name;
	private ArrayList<ProvinceBean> provinces;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ProvinceBean> getProvinces() {
		return provinces;
	}

	public void setProvinces(ArrayList<ProvinceBean> provinces) {
		this.provinces = provinces;
	}
}
