/*
 * Part of the stand-in backend for tests and the start command (stubs/server): everything the
 * server knows, in memory. Each area's handler class reads and changes it; Router answers one
 * request at a time with the store locked.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

	static final class User {
		String uid, phone, passwd, nick = "", sexuality = "", birth = "", job = "", profileImg = "", pushOs = "";
		/** "on" / "off", as /user_config answers them. */
		String showPhone = "on", recivePush = "on";
		String homeAddr = "", homeLng = "", homeLat = "", workAddr = "", workLng = "", workLat = "";
		int isDriver, identity, drivingLicense, carLicense;
		final List<String> hobit = new ArrayList<>();
		/** The user's cars, each as the app reads a car: car_id, brand, brand_id, car_type_id, car_type, car_img, displacement, gear, plate, plate_prefix (PlateUtil id), plate_number, car_age, car_auth_status (noauth, authapply, auth), service [{idx, name}], engine_number, carframe_number. */
		final List<Map<String, Object>> cars = new ArrayList<>();
		/** uids this user follows, in the order followed */
		final Set<String> attentions = new LinkedHashSet<>();

		/** The verifications, as the app reads them under auth_status or user_auth. */
		Map<String, Object> auth() {
			return Json.obj("identity", identity, "car_license", carLicense, "driving_license", drivingLicense);
		}
	}

	/** The key_salt /infomap hands to the app. */
	String keySalt = "standin-salt";
	/** Lifetime of an access token in seconds. */
	long tokenLife = 7 * 24 * 3600;
	int nextUid = 10001;
	/** Newest app version and where to get it. */
	String appVersion = "1.0", appUrl = "";

	final Map<String, User> users = new LinkedHashMap<>();
	/** access token -> {uid, expiry epoch seconds} */
	final Map<String, Object[]> tokens = new HashMap<>();
	/** refresh token -> uid */
	final Map<String, String> refresh = new HashMap<>();
	/** phone -> last validation code sent (SMS or voice) */
	final Map<String, String> codes = new HashMap<>();
	/** path under the image gateway -> {content type, bytes} */
	final Map<String, Object[]> images = new HashMap<>();
	/** HTML pages by name */
	final Map<String, String> pages = new HashMap<>();
	/** mac/imei -> device id */
	final Map<String, String> devices = new HashMap<>();
	final List<String> logs = new ArrayList<>();
	final List<Map<String, Object>> banners = new ArrayList<>();
	/** Routes, oldest first, with the keys RouteApi describes. */
	final List<Map<String, Object>> routes = new ArrayList<>();
	/** Evaluations, each {from, to (uids), route_id, trade_no, score (Integer, 2 per star), content, timestamp (Long, epoch seconds)}. */
	final List<Map<String, Object>> assesses = new ArrayList<>();
	/** The welcome notice {out, url, title, summa}; url "" for none. */
	Map<String, Object> welcome;
	/** Notices (MessageApi answers them), each {to, type, msg_type, from_uid, title, content, status, msg_id, create_time, read, and route_id, apply_id, remark where they apply}. */
	final List<Map<String, Object>> notices = new ArrayList<>();
	/** uid -> pushes for the push gateway {create_at, msg_type, sub_type, msg, title, uname, icon, send_id, param}, create_at rising. */
	final Map<String, List<Map<String, Object>>> pushes = new HashMap<>();

	User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	User byToken(String token) {
		Object[] t = token == null ? null : tokens.get(token);
		return t == null || (Long) t[1] < System.currentTimeMillis() / 1000 ? null : users.get(t[0]);
	}

	/** New access and refresh tokens for u: {access_token, refresh_token, expires_in}. */
	Map<String, Object> signIn(User u) {
		String a = UUID.randomUUID().toString().replace("-", ""), r = UUID.randomUUID().toString().replace("-", "");
		long exp = System.currentTimeMillis() / 1000 + tokenLife;
		tokens.put(a, new Object[] { u.uid, exp });
		refresh.put(r, u.uid);
		return Json.obj("access_token", a, "refresh_token", r, "expires_in", "" + exp);
	}

	/** Files notice n for uid (n: type, from_uid, title, content, route_id/apply_id if any) unanswered and unread, and pushes it. */
	Map<String, Object> notice(String uid, Map<String, Object> n) {
		n.putIfAbsent("msg_type", "0");
		n.putIfAbsent("status", "0");
		n.putAll(Json.obj("to", uid, "msg_id", "" + (notices.size() + 1), "create_time", "" + System.currentTimeMillis() / 1000, "read", false));
		notices.add(n);
		Object route = n.get("route_id");
		push(uid, Json.obj("msg_type", "notice", "sub_type", route == null ? "system" : "route", "msg", n.get("content"), "title", n.get("title"),
				"uname", "", "icon", "", "send_id", n.getOrDefault("from_uid", ""), "param", route == null ? "" : route));
		return n;
	}

	/** Queues push m for uid, stamped one second after its last push at least, and wakes its held /receive_msg. */
	void push(String uid, Map<String, Object> m) {
		List<Map<String, Object>> box = pushes.computeIfAbsent(uid, k -> new ArrayList<>());
		long last = box.isEmpty() ? 0 : (Long) box.get(box.size() - 1).get("create_at");
		m.put("create_at", Math.max(System.currentTimeMillis() / 1000, last + 1));
		box.add(m);
		notifyAll();
	}

	/** Makes, keeps and logs a validation code for phone. */
	void sendCode(String phone, String how) {
		String c = String.format("%06d", new java.util.Random().nextInt(1000000));
		codes.put(phone, c);
		System.out.println("[standin] " + how + " validation code for " + phone + ": " + c);
	}
}
