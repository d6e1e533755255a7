/*
 * Part of the stand-in backend for tests and the start command (stubs/server): routes (job sheet 2):
 * publishing passenger routes (find_driver) and driver routes (find_passenger, with one of the
 * driver's cars; an invitation names the passenger), the nearby, long-distance, to-work and
 * after-work lists, search, the home counts, the driver's car list and the agreement page.
 * Routes are kept in Store.routes, each a map of the route's own keys as the app reads them:
 * route_id, route_type, route_category, long_flag (int; 1 = weekly, with route_schedule
 * {mon..sun: "1"|"0"}), creater_uid, user_id, driver_uid ("0" on a passenger's route),
 * {start,end}_{id,name,latitude,longitude,area_name,province}, price (fen), seat (a passenger
 * route's riders), seat_num (a driver route's seats), car_id and car (the car as published),
 * way and ways [{name,province,lat,lng}], desc, mileage (m), start_time, end_time, expire and
 * create_time (epoch seconds), passenger_uids and invite_uids (lists of uids). The publisher's
 * user fields, passengers and seats left are filled in when a route is sent (rt).
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import standin.Router.Fail;
import standin.Router.Raw;
import standin.Router.Req;
import standin.Store.User;

final class RouteApi {

	private static final int PAGE = 20;
	/** km around the user for the nearby list, around both ends for a search without its own distance and for a commute */
	private static final double NEAR_KM = 50, SEARCH_KM = 10, COMMUTE_KM = 3;
	private static final List<String> DAYS = List.of("mon", "tues", "wed", "thur", "fri", "sat", "sun");
	private static final String COOP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>合乘协议</title></head><body><h3>合乘协议</h3>"
			+ "<p>合乘各方自愿分摊出行费用，按约定时间地点上下车，遵守交通法规，文明乘车。</p></body></html>";

	private final Store st;

	private RouteApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) {
		RouteApi a = new RouteApi(s.store);
		s.m(3).on("POST", "/v2/routes/addproute/{check}", q -> a.add(q, "find_driver"))
				.on("POST", "/v2/routes/adddroute/{check}", q -> a.add(q, "find_passenger"))
				.on("GET", "/v2/route/list/{check}", q -> Json.ok("val", "", "routes", a.page(a.near(q, wanted(q)), q, PAGE)))
				.on("GET", "/v2/route/long-distance", q -> Json.ok("routes", a.page(a.longDistance(q, wanted(q)), q, PAGE)))
				.on("GET", "/v2/route/work-start", q -> a.work(q, "workstart"))
				.on("GET", "/v2/route/work-over", q -> a.work(q, "workover"))
				.on("GET", "/v4/route/search/{check}", a::search)
				.on("GET", "/setting/coop-term", q -> new Raw(200, "text/html; charset=utf-8", COOP.getBytes(StandardCharsets.UTF_8)));
	}

	/** Publishes a route of the type as the app's forms do (DetailApi's invite-route); answers its route_id. */
	static Map<String, Object> publish(Store st, Req q, String type) {
		return new RouteApi(st).add(q, type);
	}

	/** The nearby (or else long-distance) count of the home tiles (AccountApi's /v2/route/app-main). */
	static String count(Store st, Req q, boolean near) {
		RouteApi a = new RouteApi(st);
		return "" + (near ? a.near(q, "") : a.longDistance(q, "")).size();
	}

	/** The commute counts of the home tiles and the commute lists: routes on the user's way, by direction and route_type. */
	static Map<String, Object> commutes(Store st, User u) {
		Map<String, Object> counts = Json.obj();
		for (String k : new String[] { "workstart_find_driver", "workstart_find_passenger", "workover_find_driver", "workover_find_passenger" })
			counts.put(k, "" + new RouteApi(st).commute(u, k.split("_", 2)[0], k.split("_", 2)[1]).size());
		return counts;
	}

	/** A car that may carry a route: verified or waiting for it. */
	static boolean usable(Map<String, Object> car) {
		return "auth".equals(car.get("car_auth_status")) || "authapply".equals(car.get("car_auth_status"));
	}

	private Map<String, Object> add(Req q, String type) {
		User u = q.me();
		if (!"yes".equals(q.get("agreement")))
			throw new Fail(4032);
		double[] s = point(q.get("start_lat"), q.get("start_lng")), e = point(q.get("end_lat"), q.get("end_lng"));
		String category = q.get("route_category").isEmpty() ? "0" : q.get("route_category");
		boolean weekly = "1".equals(q.get("long_flag"));
		long now = System.currentTimeMillis() / 1000, start = time(q.get("start_time")), end = time(q.get("end_time"));
		List<String> days = Arrays.asList(q.get("route_schedule[]").split(","));
		if (q.get("start_name").isEmpty() || q.get("end_name").isEmpty() || s == null || e == null || start < 0 || weekly && days.get(0).isEmpty())
			throw new Fail(1004);
		if (q.get("start_name").equals(q.get("end_name")))
			throw new Fail(category.equals("4") ? 4068 : 1004);
		if (!q.get("price").matches("\\d{1,6}"))
			throw new Fail(4006);
		if (!weekly && start < now)
			throw new Fail(4003);
		for (Map<String, Object> r : st.routes)
			if (live(r) && u.uid.equals(r.get("creater_uid")) && type.equals(r.get("route_type")) && q.get("start_name").equals(r.get("start_name"))
					&& q.get("end_name").equals(r.get("end_name")) && ("" + start).equals(r.get("start_time")))
				throw new Fail(3016);
		String id = "" + (st.routes.stream().mapToInt(r -> Integer.parseInt((String) r.get("route_id"))).max().orElse(0) + 1);
		Map<String, Object> r = Json.obj("route_id", id, "route_type", type, "route_category", category, "long_flag", weekly ? 1 : 0,
				"creater_uid", u.uid, "user_id", u.uid, "driver_uid", type.equals("find_driver") ? "0" : u.uid, "price", "" + Integer.parseInt(q.get("price")));
		for (String k : new String[] { "start", "end" })
			r.putAll(Json.obj(k + "_id", "0", k + "_name", q.get(k + "_name"), k + "_latitude", q.get(k + "_lat"), k + "_longitude", q.get(k + "_lng"),
					k + "_area_name", "", k + "_province", q.get(k + "_province")));
		if (weekly) {
			Map<String, Object> sch = Json.obj();
			for (String d : DAYS)
				sch.put(d, days.contains(d) ? "1" : "0");
			r.put("route_schedule", sch);
		}
		if (type.equals("find_driver")) {
			if (!q.get("person_num").matches("[1-9]"))
				throw new Fail(1004);
			r.put("seat", q.get("person_num"));
		} else {
			Map<String, Object> car = u.cars.stream().filter(c -> q.get("car_id").equals(c.get("car_id")) && usable(c))
					.findFirst().orElseThrow(() -> new Fail(4020));
			if (!q.get("seat_num").matches("[1-9]") || q.p.containsKey("passenger_uid") && !st.users.containsKey(q.get("passenger_uid")))
				throw new Fail(1004);
			r.putAll(Json.obj("seat_num", q.get("seat_num"), "car_id", car.get("car_id"), "car", Json.obj("uid", u.uid, "id", car.get("car_id"),
					"brand", car.get("brand"), "car_type", car.get("car_type"), "displacement", car.get("displacement"), "gear", car.get("gear"),
					"plate_prefix", car.get("plate_prefix"), "plate_number", car.get("plate_number"), "car_auth_status", car.get("car_auth_status"),
					"car_type_img", car.get("car_img"), "buy_date", car.getOrDefault("buy_date", ""), "provide_service",
					((List<?>) car.get("service")).stream().map(x -> ((Map<?, ?>) x).get("idx")).toList())));
		}
		List<Object> ways = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (int i = 0; q.p.containsKey("ways[" + i + "][name]"); i++) {
			names.add(q.get("ways[" + i + "][name]"));
			ways.add(Json.obj("name", names.get(i), "province", q.get("ways[" + i + "][province]"), "lat", q.get("ways[" + i + "][lat]"), "lng", q.get("ways[" + i + "][lng]")));
		}
		r.putAll(Json.obj("ways", ways, "way", String.join(",", names),
				"desc", URLDecoder.decode(q.get("desc"), StandardCharsets.UTF_8), "mileage", q.get("mileage"), "start_time", "" + start,
				"end_time", "" + Math.max(start, end), "expire", "" + (weekly ? now + 30 * 86400 : Math.max(start, end)), "create_time", "" + now,
				"passenger_uids", new ArrayList<String>(), "invite_uids", new ArrayList<>(q.p.containsKey("passenger_uid") ? List.of(q.get("passenger_uid")) : List.of())));
		st.routes.add(r);
		return Json.ok("val", "发布成功", "route_id", id);
	}

	/** The user's to-work (workstart) or after-work (workover) routes of the type, with the four counts. */
	private Object work(Req q, String kind) {
		int size = q.get("page").matches("\\d{1,3}") ? Integer.parseInt(q.get("page")) : PAGE;
		return Json.ok("routes", page(commute(q.me(), kind, wanted(q)), q, size), "work_route_status", commutes(st, q.user));
	}

	/** Weekly commutes going the user's way: from near home to near work (workstart), or back (workover). */
	private List<Map<String, Object>> commute(User u, String kind, String type) {
		double[] home = u == null ? null : point(u.homeLat, u.homeLng), work = u == null ? null : point(u.workLat, u.workLng);
		double[] from = kind.equals("workstart") ? home : work, to = kind.equals("workstart") ? work : home;
		return from == null || to == null ? List.of() : routes(type, r -> weekly(r) && !"3".equals(r.get("route_category")) && !"4".equals(r.get("route_category"))
				&& km(from, end(r, "start")) <= COMMUTE_KM && km(to, end(r, "end")) <= COMMUTE_KM);
	}

	/**
	 * Routes of the type starting near the start (and ending near the end, if given) at the time or
	 * later (weekly ones on its weekday): one-off ones under normal_routes, weekly ones under
	 * long_routes, as list_type asks, nearest first. With none (or down=1 asked) down is 1 and the
	 * lists hold the other routes near the start instead.
	 */
	private Object search(Req q) {
		double[] s = point(q.get("start_lat"), q.get("start_lng")), e = point(q.get("end_lat"), q.get("end_lng"));
		if (s == null)
			throw new Fail(1004);
		double km = q.get("distance").matches("\\d{1,4}") && !q.get("distance").equals("0") ? Integer.parseInt(q.get("distance")) : SEARCH_KM;
		long t = Math.max(time(q.get("start_time")), 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t * 1000);
		String day = DAYS.get((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		List<Map<String, Object>> near = routes(wanted(q), r -> km(s, end(r, "start")) <= km);
		List<Map<String, Object>> hits = near.stream().filter(r -> (e == null || km(e, end(r, "end")) <= km)
				&& (weekly(r) ? "1".equals(((Map<?, ?>) r.get("route_schedule")).get(day)) : sec(r, "start_time") >= t - 3600)).toList();
		int down = "1".equals(q.get("down")) || hits.isEmpty() ? 1 : 0;
		List<Map<String, Object>> found = new ArrayList<>(down == 1 ? near : hits);
		found.sort(Comparator.comparingDouble(r -> km(s, end(r, "start"))));
		String lt = q.get("list_type");
		return Json.ok("normal_routes", lt.equals("long") ? List.of() : page(found.stream().filter(r -> !weekly(r)).toList(), q, PAGE),
				"long_routes", lt.equals("normal") ? List.of() : page(found.stream().filter(RouteApi::weekly).toList(), q, PAGE), "down", down);
	}

	/** The route_type a list's type asks for: a user finding drivers (find_driver) is shown drivers' routes (find_passenger), and the other way round. */
	private static String wanted(Req q) {
		return q.get("type").equals("find_driver") ? "find_passenger" : q.get("type").equals("find_passenger") ? "find_driver" : "";
	}

	/** Live routes of a route_type ("" any) passing f, newest first. */
	private List<Map<String, Object>> routes(String type, Predicate<Map<String, Object>> f) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (int i = st.routes.size() - 1; i >= 0; i--) {
			Map<String, Object> r = st.routes.get(i);
			if (live(r) && (type.isEmpty() || type.equals(r.get("route_type"))) && f.test(r))
				l.add(r);
		}
		return l;
	}

	/** Routes starting near lat/lng (anywhere when they are not given), nearest first. */
	private List<Map<String, Object>> near(Req q, String type) {
		double[] p = point(q.get("lat"), q.get("lng"));
		List<Map<String, Object>> l = routes(type, r -> p == null || km(p, end(r, "start")) <= NEAR_KM);
		if (p != null)
			l.sort(Comparator.comparingDouble(r -> km(p, end(r, "start"))));
		return l;
	}

	/** Long-distance routes, from or to the city if one is given. */
	private List<Map<String, Object>> longDistance(Req q, String type) {
		String city = q.get("city").replaceAll("市$", "");
		return routes(type, r -> "4".equals(r.get("route_category"))
				&& (city.isEmpty() || Stream.of("start_name", "start_province", "end_name", "end_province").anyMatch(k -> city.equals(r.get(k)))));
	}

	/** The page at the request's offset, as the app reads routes. */
	private List<Object> page(List<Map<String, Object>> l, Req q, int size) {
		int from = Math.min(l.size(), q.get("offset").matches("\\d{1,6}") ? Integer.parseInt(q.get("offset")) : 0);
		return l.subList(from, Math.min(l.size(), from + size)).stream().<Object>map(r -> sent(st, r)).toList();
	}

	/** A route as sent: its keys, the publisher's user fields and, for a driver's route, passengers and seats left. */
	static Map<String, Object> sent(Store st, Map<String, Object> r) {
		Map<String, Object> o = new LinkedHashMap<>(r);
		User u = st.users.get(r.get("creater_uid"));
		o.putAll(Json.obj("sexuality", u.sexuality, "birth_date", u.birth, "user_name", u.nick, "user_icon", u.profileImg, "user_phone", u.phone,
				"user_show_phone", "on".equals(u.showPhone) ? 1 : 0, "user_auth", u.auth()));
		if (r.get("route_type").equals("find_passenger")) {
			List<Object> ps = new ArrayList<>();
			for (Object uid : (List<?>) r.getOrDefault("passenger_uids", List.of()))
				ps.add(brief(st.users.get(uid)));
			o.put("passengers", ps);
			o.put("seat", "" + (Integer.parseInt(String.valueOf(r.get("seat_num"))) - ps.size()));
		}
		return o;
	}

	/** A rider as a route or a bill names him. */
	static Map<String, Object> brief(User u) {
		return Json.obj("uid", u.uid, "nick", u.nick, "profile_img", u.profileImg, "sexuality", u.sexuality, "user_auth", u.auth());
	}

	private static boolean weekly(Map<String, Object> r) {
		return Integer.valueOf(1).equals(r.get("long_flag"));
	}

	private static boolean live(Map<String, Object> r) {
		return sec(r, "expire") > System.currentTimeMillis() / 1000;
	}

	private static long sec(Map<String, Object> r, String k) {
		return Long.parseLong((String) r.get(k));
	}

	private static double[] end(Map<String, Object> r, String k) {
		return point((String) r.get(k + "_latitude"), (String) r.get(k + "_longitude"));
	}

	/** "yyyy-MM-dd HH:mm", or "HH:mm" today, in epoch seconds; -1 if neither. */
	private static long time(String t) {
		try {
			if (!t.matches("\\d{1,2}:\\d{1,2}"))
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t).getTime() / 1000;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.split(":")[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(t.split(":")[1]));
			return c.getTimeInMillis() / 60000 * 60;
		} catch (Exception e) {
			return -1;
		}
	}

	/** {lat, lng}, or null when not numbers or both 0 (no location). */
	private static double[] point(String lat, String lng) {
		try {
			double a = Double.parseDouble(lat), b = Double.parseDouble(lng);
			return a == 0 && b == 0 ? null : new double[] { a, b };
		} catch (Exception e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	private static double km(double[] a, double[] b) {
		double x = Math.toRadians(b[0] - a[0]), y = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(x / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(y / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}
}
