// Stand-in for the AMap SDK class PoiItem: a place of the stand-in's own table (below), which the
// searches, the reverse geocoder and the located device look up.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public class PoiItem {
	/** name,address,province,city (empty in a municipality),district,adcode,latitude,longitude: real places. */
	private static final String[] TABLE = {
		"天安门,东长安街,北京市,,东城区,110101,39.9088,116.3975",
		"王府井,王府井大街,北京市,,东城区,110101,39.9145,116.4114",
		"北京站,毛家湾胡同甲13号,北京市,,东城区,110101,39.9028,116.4272",
		"西单,西单北大街,北京市,,西城区,110102,39.9102,116.3741",
		"金融街,金融大街,北京市,,西城区,110102,39.9158,116.3589",
		"北京西站,莲花池东路118号,北京市,,丰台区,110106,39.8949,116.3219",
		"北京南站,车站路12号,北京市,,丰台区,110106,39.8652,116.3786",
		"国贸,建国门外大街1号,北京市,,朝阳区,110105,39.9086,116.4601",
		"三里屯,三里屯路19号,北京市,,朝阳区,110105,39.9336,116.4548",
		"望京SOHO,阜通东大街1号,北京市,,朝阳区,110105,39.9964,116.4811",
		"国家体育场,国家体育场南路1号,北京市,,朝阳区,110105,39.9929,116.3966",
		"中关村,中关村大街,北京市,,海淀区,110108,39.9837,116.3162",
		"北京大学,颐和园路5号,北京市,,海淀区,110108,39.9928,116.3057",
		"清华大学,双清路30号,北京市,,海淀区,110108,40.0006,116.3268",
		"五道口,成府路,北京市,,海淀区,110108,39.9926,116.3378",
		"颐和园,新建宫门路19号,北京市,,海淀区,110108,39.9999,116.2755",
		"西二旗,西二旗大街,北京市,,海淀区,110108,40.0529,116.3060",
		"回龙观,回龙观西大街,北京市,,昌平区,110114,40.0709,116.3363",
		"天通苑,立汤路,北京市,,昌平区,110114,40.0749,116.4130",
		"北京首都国际机场,首都机场路,北京市,,顺义区,110113,40.0801,116.6031",
		"通州万达广场,新华西街58号,北京市,,通州区,110112,39.9087,116.6589",
		"亦庄,荣华中路,北京市,,大兴区,110115,39.7950,116.5063",
		"北京大兴国际机场,大兴机场高速,北京市,,大兴区,110115,39.5099,116.4109",
		"石景山万达广场,石景山路乙18号,北京市,,石景山区,110107,39.9068,116.2140",
		"人民广场,人民大道,上海市,,黄浦区,310101,31.2317,121.4726",
		"外滩,中山东一路,上海市,,黄浦区,310101,31.2400,121.4905",
		"陆家嘴,陆家嘴环路,上海市,,浦东新区,310115,31.2397,121.4998",
		"张江高科,张江路,上海市,,浦东新区,310115,31.2020,121.5900",
		"上海浦东国际机场,启航路900号,上海市,,浦东新区,310115,31.1443,121.8083",
		"上海虹桥站,申贵路1500号,上海市,,闵行区,310112,31.1945,121.3204",
		"上海站,秣陵路303号,上海市,,静安区,310106,31.2497,121.4560",
		"静安寺,南京西路1686号,上海市,,静安区,310106,31.2232,121.4456",
		"徐家汇,漕溪北路,上海市,,徐汇区,310104,31.1950,121.4370",
		"五角场,淞沪路,上海市,,杨浦区,310110,31.2990,121.5140",
		"天津站,新纬路1号,天津市,,河北区,120105,39.1362,117.2100",
		"杭州东站,天城路1号,浙江省,杭州市,上城区,330102,30.2906,120.2130",
		"南京南站,玉兰路98号,江苏省,南京市,雨花台区,320114,31.9686,118.7975",
		"广州南站,石北大道,广东省,广州市,番禺区,440113,22.9889,113.2696",
		"深圳北站,致远中路28号,广东省,深圳市,龙华区,440309,22.6096,114.0290",
	};
	private static final List<PoiItem> PLACES = new ArrayList<PoiItem>();
	static {
		for (String row : TABLE)
			PLACES.add(new PoiItem(row.split(",", -1)));
	}

	private final String title, province, city;
	/**
	 * These public fields exist only in this stub; the SDK's PoiItem gives the address, district
	 * and ad code through getters (getSnippet, getAdName, getAdCode), so code that reads these
	 * fields builds only against this stub.
	 */
	public final String address, district, adcode;
	private final LatLonPoint point;

	/**
	 * This constructor is private and takes a table row, whereas the SDK's PoiItem has a public
	 * constructor that takes an id, a LatLonPoint, a title and a snippet.
	 */
	private PoiItem(String[] f) {
		title = f[0];
		address = f[1];
		province = f[2];
		city = f[3];
		district = f[4];
		adcode = f[5];
		point = new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
	}

	public String getTitle() {
		return title;
	}

	public String getCityName() {
		return city;
	}

	public String getProvinceName() {
		return province;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	/** The stand-in's own: the places whose name holds the keyword, in a city given by name (e.g. "北京") or adcode; "" is everywhere. */
	public static List<PoiItem> search(String keyword, String city) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem p : PLACES)
			if (p.title.contains(keyword) && (p.adcode.equals(city) || (p.province + p.city).contains(city)))
				found.add(p);
		return found;
	}

	/** The stand-in's own: the place nearest to a point. */
	public static PoiItem nearest(LatLonPoint point) {
		PoiItem best = PLACES.get(0);
		for (PoiItem p : PLACES)
			if (point.distanceTo(p.point) < point.distanceTo(best.point))
				best = p;
		return best;
	}
}
