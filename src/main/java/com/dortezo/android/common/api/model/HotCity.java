/*
 * Builds a city entry whose province and city names are normalized once, in the constructor, into
 * short forms without suffixes. The getters and setters then expose the stored values; the setters
 * assign values exactly as given and do not normalize again.
 */
package com.dortezo.android.common.api.model;

import android.text.TextUtils;

public class HotCity {
	private String name;
	private String id;
	private String provinceName;

	public HotCity(String id, String name, String latitude, String longitude,
			String provinceName) {
		super();
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.provinceName = provinceName;

		// Normalize the province name to its short form
		if (!TextUtils.isEmpty(this.provinceName)) {
			// The first match wins: a province containing one of these names is replaced by that
			// bare name, dropping any longer title. Only when none match is a 省 suffix stripped,
			// e.g. 广东省 becomes 广东.
			if (this.provinceName.contains("宁夏")) {
				this.provinceName = "宁夏";
			} else if (this.provinceName.contains("新疆")) {
				this.provinceName = "新疆";
			} else if (this.provinceName.contains("广西")) {
				this.provinceName = "广西";
			} else if (this.provinceName.contains("西藏")) {
				this.provinceName = "西藏";
			} else if (this.provinceName.contains("内蒙古")) {
				this.provinceName = "内蒙古";
			} else if (this.provinceName.contains("香港")) {
				this.provinceName = "香港";
			} else if (this.provinceName.contains("澳门")
					|| this.provinceName.contains("澳門")) {
				this.provinceName = "澳门";
			} else if (this.provinceName.contains("省")) {
				this.provinceName = this.provinceName.replace("省", "");
			}
		} else  {
			// With no province given, the raw city name is copied in as the province.
			this.provinceName = this.name;
		}

		// An empty name is filled from the already-normalized province, except that the short
		// names 香港 and 澳门 get the full region title instead.
		if (TextUtils.isEmpty(this.name)) {
			this.name = this.provinceName;
			if ("香港".equals(this.name)) {
				this.name = "香港特别行政区";
			}else if ("澳门".equals(this.name)) {
				this.name = "澳门特别行政区";
			}
		}

		// 市 is removed from both names last, so a name copied across above is stripped too; e.g.
		// name 上海市 with an empty province gives province 上海 and name 上海.
		if (!TextUtils.isEmpty(this.name) && this.name.contains("市")) {
			this.name = this.name.replace("市", "");
		}
		if (!TextUtils.isEmpty(this.provinceName) && this.provinceName.contains("市")) {
			this.provinceName = this.provinceName.replace("市", "");
		}
	}

	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
