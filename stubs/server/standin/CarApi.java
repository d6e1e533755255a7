/*
 * Part of the stand-in backend for tests and the start command (stubs/server): cars and verification
 * (job sheet 5, jobs 1-11): the brands and models table, each user's cars (Store.User.cars) with
 * their pictures, and the identity, driving-licence and car-licence pictures. A verification whose
 * picture is in stays pending ("1", a car "authapply"): no one reviews it here.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Router.Fail;
import standin.Router.Req;
import standin.Store.User;

final class CarApi {

	/** Brands {id, char_idx, name, colour of the icon}, then their models {id, name, displacement, gear}. */
	private static final Object[][] BRANDS = {
			{ "1", "B", "本田", 0xc8102e, new String[][] { { "101", "雅阁", "1.5T", "自动" }, { "102", "思域", "1.5T", "手动" } } },
			{ "2", "B", "别克", 0x1b3a6b, new String[][] { { "201", "英朗", "1.5L", "自动" }, { "202", "君威", "1.5T", "自动" } } },
			{ "3", "D", "大众", 0x001e50, new String[][] { { "301", "朗逸", "1.6L", "自动" }, { "302", "速腾", "1.4T", "自动" }, { "303", "帕萨特", "2.0T", "自动" } } },
			{ "4", "F", "丰田", 0xeb0a1e, new String[][] { { "401", "卡罗拉", "1.2T", "自动" }, { "402", "凯美瑞", "2.0L", "自动" } } },
			{ "5", "R", "日产", 0x5a5a5a, new String[][] { { "501", "轩逸", "1.6L", "自动" }, { "502", "天籁", "2.0L", "自动" } } } };
	/** Province prefixes of plates by the app's ids (PlateUtil): 1-30 in this order, 35 豫. */
	private static final String PROVINCES = "京津冀晋蒙辽吉黑沪苏浙皖闽赣鲁鄂湘粤桂琼渝川贵云藏陕甘青宁新";
	private static final Map<String, String> SERVICES = Map.of("pet", "允许携带宠物", "smoke", "允许在车内吸烟", "air_conditioner", "提供空调", "food", "允许在车内饮食");

	private final Store st;
	private int nextCar = 1;
	/** Verification pictures: "identity/uid", "driving_license/uid", "car_license/car_id" -> bytes. */
	private final Map<String, byte[]> papers = new HashMap<>();

	private CarApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) throws Exception {
		CarApi a = new CarApi(s.store);
		for (Object[] b : BRANDS)
			s.store.images.put("brand/" + b[0] + ".png", new Object[] { "image/png", AccountApi.png((Integer) b[3]) });
		s.m(3).on("GET", "/brand/all/{check}", a::brands)
				.on("GET", "/carstyle/{brand_id}/{check}", a::styles)
				.on("GET", "/v2/car/car-list/{uid}/{check}", a::cars)
				.on("GET", "/user_cars/{uid}/{check}", a::cars)
				.on("POST", "/v2/car/car-add", q -> a.save(q, null))
				.on("POST", "/v2/car/car-edit", q -> a.save(q, a.car(q)))
				.on("POST", "/v2/car/car-delete", a::delete);
		s.m(4).on("POST", "/identity/{check}", a::identity)
				.on("POST", "/driving_license/{check}", a::drivingLicense)
				.on("POST", "/car_license/{check}", a::carLicense);
	}

	private Object brands(Req q) {
		List<Object> l = new ArrayList<>();
		for (Object[] b : BRANDS)
			l.add(Json.obj("id", b[0], "char_idx", b[1], "name", b[2], "img", "brand/" + b[0] + ".png"));
		return Json.ok("val", "", "brands", l);
	}

	private Object styles(Req q) {
		Object[] b = brand(q.get("brand_id"));
		List<Object> l = new ArrayList<>();
		for (String[] m : (String[][]) b[4])
			l.add(Json.obj("id", m[0], "brand_id", b[0], "name", m[1], "img", "brand/" + b[0] + ".png"));
		return Json.ok("val", "", "styles", l);
	}

	private static Object[] brand(String id) {
		for (Object[] b : BRANDS)
			if (b[0].equals(id))
				return b;
		throw new Fail(1004);
	}

	/** uid 0: the signed-in user's cars. */
	private Object cars(Req q) {
		User u = "0".equals(q.get("uid")) ? q.me() : st.users.get(q.get("uid"));
		if (u == null)
			throw new Fail(1004);
		return Json.ok("val", "", "car_list", u.cars);
	}

	/** The signed-in user's car named by car_id. */
	private Map<String, Object> car(Req q) {
		for (Map<String, Object> c : q.me().cars)
			if (c.get("car_id").equals(q.get("car_id")))
				return c;
		throw new Fail(1004);
	}

	/** Adds a car (c null) or edits c; a verified or pending car changes only its services. */
	private Object save(Req q, Map<String, Object> c) {
		User u = q.me();
		List<Object> service = new ArrayList<>();
		for (String idx : q.all("provide_service_list[]")) {
			if (!SERVICES.containsKey(idx))
				throw new Fail(1006);
			service.add(Json.obj("idx", idx, "name", SERVICES.get(idx)));
		}
		if (c != null && !"noauth".equals(c.get("car_auth_status"))) {
			c.put("service", service);
			return Json.ok("val", "修改成功");
		}
		Object[] b = brand(q.get("brand_id"));
		String[] m = null;
		for (String[] x : (String[][]) b[4])
			if (x[0].equals(q.get("car_type_id")))
				m = x;
		int p = q.get("plate_prefix").matches("\\d{1,2}") ? Integer.parseInt(q.get("plate_prefix")) : 0;
		String number = q.get("plate_number").toUpperCase();
		if (m == null)
			throw new Fail(1004);
		if (!(p >= 1 && p <= 30 || p == 35) || !number.matches("[A-Z][A-Z0-9]{5,6}"))
			throw new Fail(3008);
		if (c == null) {
			c = Json.obj("car_id", "" + nextCar++, "car_img", "", "car_age", "", "car_auth_status", "noauth");
			u.cars.add(c);
		}
		c.putAll(Json.obj("brand", b[2], "brand_id", b[0], "car_type_id", m[0], "car_type", m[1], "displacement", m[2], "gear", m[3],
				"plate", (p == 35 ? "豫" : PROVINCES.substring(p - 1, p)) + number, "plate_prefix", "" + p, "plate_number", number, "service", service,
				"engine_number", q.get("engine_number"), "carframe_number", q.get("carframe_number")));
		byte[] f = q.files.get("file");
		if (f != null && f.length > 0) {
			String img = "car/" + c.get("car_id") + "_" + (st.images.size() + 1) + ".jpg";
			st.images.put(img, new Object[] { "image/jpeg", f });
			c.put("car_img", img);
		}
		return Json.ok("val", "保存成功");
	}

	/** A pending car can't go; nor a car a route still uses (its "car_id"). */
	private Object delete(Req q) {
		Map<String, Object> c = car(q);
		if ("authapply".equals(c.get("car_auth_status")))
			throw new Fail(3018);
		if (st.routes.stream().anyMatch(r -> c.get("car_id").equals(r.get("car_id"))))
			throw new Fail(3015);
		q.me().cars.remove(c);
		return Json.ok("val", "删除成功");
	}

	/** Keeps the picture of a verification whose state is s (0 none, 1 pending, 2 done, 3 refused); codes: done, pending. */
	private void paper(Req q, String key, int s, int done, int pending) {
		if (s == 2)
			throw new Fail(done);
		if (s == 1)
			throw new Fail(pending);
		byte[] f = q.files.get("file");
		if (f == null || f.length == 0)
			throw new Fail(1005);
		papers.put(key, f);
	}

	private Object identity(Req q) {
		User u = q.me();
		if (!q.get("real_name").matches("[\\u4e00-\\u9fa5·]{2,15}"))
			throw new Fail(2026);
		if (!q.get("id_number").matches("\\d{17}[\\dXx]|\\d{15}"))
			throw new Fail(2027);
		paper(q, "identity/" + u.uid, u.identity, 2036, 2037);
		u.identity = 1;
		return Json.ok("val", "认证提交成功");
	}

	private Object drivingLicense(Req q) {
		User u = q.me();
		paper(q, "driving_license/" + u.uid, u.drivingLicense, 2038, 2039);
		u.drivingLicense = 1;
		return Json.ok("val", "认证提交成功");
	}

	private Object carLicense(Req q) {
		Map<String, Object> c = car(q);
		String s = (String) c.get("car_auth_status");
		paper(q, "car_license/" + c.get("car_id"), "auth".equals(s) ? 2 : "authapply".equals(s) ? 1 : 0, 2040, 2041);
		c.put("car_auth_status", "authapply");
		if (q.me().carLicense != 2)
			q.me().carLicense = 1;
		return Json.ok("val", "认证提交成功");
	}
}
