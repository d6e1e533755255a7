package com.dortezo.android.common.api.model;

public class CarServiceModel {
	private String idx;
	private String name;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public void setName(String name) {
		this.name = name;
	}
}
