package com.dortezo.android.common.api.model;

public class CarBrand {
	private String id;
	private String name;
	private String icon;
	private String char_idx;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getChar_idx() {
		return char_idx;
	}

	public void setChar_idx(String char_idx) {
		this.char_idx = char_idx;
	}
}
