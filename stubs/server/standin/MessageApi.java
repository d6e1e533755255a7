/*
 * Part of the stand-in backend for tests and the start command (stubs/server): messages (job sheet 4):
 * private chats and route group discussions kept per user until /chart/recivemsg hands them over,
 * notices and their unread counts (DetailApi answers applications and invitations), a route
 * group's members and its station, and the push gateway's long poll /receive_msg.
 * A route is a Store.routes map (the routes area's keys) read by route_id, creater_uid, driver_uid ("0": none),
 * passenger_uids, start_name, end_name, ways [{name}], start_time, end_time, expire (epoch s), long_flag,
 * route_category, route_schedule. Its group is its creator, driver and passengers.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.Router.Fail;
import standin.Router.Req;
import standin.Store.User;

final class MessageApi {

	/** How long /receive_msg holds a request that has nothing to hand over, in ms. */
	static long pushWait = Long.getLong("standin.push_wait", 20000);

	private final Store st;
	/** uid -> messages sent to that user not yet handed over, oldest first, as recivemsg's detail rows. */
	private final Map<String, List<Map<String, Object>>> inbox = new HashMap<>();
	/** uid -> role and verifications last reported by notice-status, to tell the app when they change. */
	private final Map<String, String> roles = new HashMap<>();

	private MessageApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) {
		MessageApi a = new MessageApi(s.store);
		s.m(3).on("GET", "/chart/recivemsg/{now}", a::receive)
				.on("POST", "/chart/talk/{check}", a::talk)
				.on("POST", "/chart/tempdiscussion/{check}", a::discuss)
				.on("GET", "/v3/notice/notice-status", a::status)
				.on("GET", "/v3/notice/common-notice", q -> a.notices(q, null))
				.on("GET", "/v3/notice/route-notice", q -> a.notices(q, q.get("route_id")))
				.on("GET", "/v4/chart/temp-part/{route_id}", a::members)
				.on("GET", "/v4/route/station-info/{route_id}", a::station);
		s.m(6).on("GET", "/receive_msg", a::poll);
	}

	/** The messages sent to me since the last call, by conversation; each conversation's oldest first. */
	@SuppressWarnings("unchecked")
	private Object receive(Req q) {
		User me = q.me();
		Map<String, Map<String, Object>> chats = new LinkedHashMap<>();
		for (Map<String, Object> d : inbox.getOrDefault(me.uid, List.of())) {
			Object route = d.get("route_id");
			String who = str(d.get(route == null ? "speaker" : "uid"));
			Map<String, Object> r = route(route), c = chats.computeIfAbsent(route == null ? "P" + who : "R" + route,
					k -> Json.obj("unread", 0, route == null ? "uid" : "route_id", route == null ? who : route, "expire", r == null ? "" : str(r.get("expire")),
							"detail", new ArrayList<>(), "users", new LinkedHashSet<>(r == null ? Set.of() : members(r))));
			c.put("unread", (Integer) c.get("unread") + 1);
			((List<Object>) c.get("detail")).add(d);
			((Set<String>) c.get("users")).add(who);
		}
		inbox.remove(me.uid);
		List<Object> talk = new ArrayList<>(), group = new ArrayList<>();
		for (Map<String, Object> c : chats.values()) {
			c.put("users", users((Set<String>) c.get("users"), me));
			(c.containsKey("uid") ? talk : group).add(c);
		}
		return Json.ok("now_time", "" + now(), "talk", talk, "temp_discussion", group);
	}

	/** content comes URL-encoded by the app inside the form. */
	private Object talk(Req q) {
		User me = q.me(), to = st.users.get(q.get("fr_uid"));
		String text = URLDecoder.decode(q.get("content"), StandardCharsets.UTF_8);
		if (to == null || to == me)
			throw new Fail(1004);
		if (text.isEmpty())
			throw new Fail(1006);
		deliver(to.uid, Json.obj("listener", to.uid, "speaker", me.uid, "content", text, "time", now(), "type", q.get("type")));
		st.push(to.uid, Json.obj("msg_type", "chat", "sub_type", "", "msg", text, "title", me.nick, "uname", me.nick, "icon", me.profileImg, "send_id", me.uid, "param", me.uid));
		return Json.ok("val", "发送成功");
	}

	/** A group message goes to every other member of the route. */
	private Object discuss(Req q) {
		User me = q.me();
		String id = q.get("route_id"), text = URLDecoder.decode(q.get("content"), StandardCharsets.UTF_8);
		Set<String> group = members(need(id));
		if (!group.contains(me.uid))
			throw new Fail(4025);
		if (text.isEmpty())
			throw new Fail(1006);
		for (String uid : group)
			if (!uid.equals(me.uid)) {
				deliver(uid, Json.obj("route_id", id, "uid", me.uid, "content", text, "time", now(), "type", q.get("type")));
				List<String> nicks = new ArrayList<>();
				for (Object u : users(group, st.users.get(uid)))
					nicks.add((String) ((Map<?, ?>) u).get("nick"));
				st.push(uid, Json.obj("msg_type", "group", "sub_type", "", "msg", text, "title", String.join("、", nicks), "uname", me.nick, "icon", "", "send_id", me.uid, "param", id));
			}
		return Json.ok("val", "发送成功");
	}

	private void deliver(String uid, Map<String, Object> d) {
		inbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(d);
	}

	/**
	 * Unread notices: those of the notice list, and the route notices of running and of past routes;
	 * msg_need_update 1 when my role or verifications changed since the last call.
	 */
	private Object status(Req q) {
		User me = q.me();
		int msg = 0, running = 0, past = 0;
		for (Map<String, Object> n : st.notices)
			if (n.get("to").equals(me.uid) && !(Boolean) n.get("read")) {
				if (common(n))
					msg++;
				if (n.get("route_id") != null && route(n.get("route_id")) != null)
					if (num(route(n.get("route_id")).get("expire")) > now())
						running++;
					else
						past++;
			}
		String role = me.isDriver + "," + me.identity + "," + me.drivingLicense + "," + me.carLicense, was = roles.put(me.uid, role);
		return Json.ok("status", Json.obj("msg_unread", msg, "route_progress_unread", running, "route_history_unread", past, "msg_need_update", was != null && !was.equals(role) ? 1 : 0));
	}

	/** The notice types the notice list reads; 6 and 7 show on the route's list only. */
	private static boolean common(Map<String, Object> n) {
		return List.of("1", "2", "4", "5").contains(str(n.get("type")));
	}

	/** One page of my notices, newest first: all of them, or a route's (route not null); what it hands over is read. */
	private Object notices(Req q, String route) {
		User me = q.me();
		List<Object> page = new ArrayList<>();
		int offset = (int) num(q.get("offset")), n = (int) num(q.get("num"));
		for (int i = st.notices.size() - 1; i >= 0 && page.size() < n; i--) {
			Map<String, Object> nt = st.notices.get(i);
			if (!nt.get("to").equals(me.uid) || (route == null ? !common(nt) : !route.equals(str(nt.get("route_id")))) || offset-- > 0)
				continue;
			nt.put("read", true);
			Map<String, Object> a = new LinkedHashMap<>(nt);
			a.remove("to");
			a.remove("read");
			User from = st.users.getOrDefault(str(nt.get("from_uid")), new User());
			a.putAll(Json.obj("send_user_name", from.nick, "profile_img", from.profileImg, "user_auth", Json.obj("identity", from.identity)));
			Map<String, Object> r = route(nt.get("route_id"));
			if (r != null) {
				Object start = r.get("start_time");
				a.put("route", Json.obj("start_name", str(r.get("start_name")), "end_name", str(r.get("end_name")), "long_flag", str(r.get("long_flag")),
						"start_time", num(start) > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(num(start) * 1000)) : str(start),
						"route_category", str(r.get("route_category")), "route_schedule", r.getOrDefault("route_schedule", Json.obj())));
				a.put("is_driver", me.uid.equals(str(r.getOrDefault("driver_uid", r.get("creater_uid")))) ? 1 : 0);
			}
			page.add(a);
		}
		return Json.ok("notice", page);
	}

	private Object members(Req q) {
		Map<String, Object> r = need(q.get("route_id"));
		if (!members(r).contains(q.me().uid))
			throw new Fail(4025);
		List<Object> list = new ArrayList<>();
		for (String uid : members(r)) {
			User u = st.users.get(uid);
			list.add(Json.obj("uid", u.uid, "show_phone", AccountApi.show(u), "nick", u.nick, "sexuality", u.sexuality, "birth_day", u.birth,
					"phone", u.phone, "constellation", AccountApi.sign(u.birth), "is_driver", uid.equals(str(r.getOrDefault("driver_uid", r.get("creater_uid")))) ? 1 : 0,
					"auth_status", u.auth(),
					"profile_img", u.profileImg, "join_time", num(((Map<?, Object>) r.getOrDefault("joined", Map.of())).getOrDefault(uid, r.get("create_time"))),
					"assess", SocialApi.score(st, u)));
		}
		return Json.ok("users", list);
	}

	/** Where a running route is: its stops (start, ways, end) spread evenly over start_time..end_time. */
	private Object station(Req q) {
		Map<String, Object> r = need(q.get("route_id"));
		List<String> stops = new ArrayList<>(List.of(str(r.get("start_name"))));
		for (Object w : (List<?>) r.getOrDefault("ways", List.of()))
			stops.add(str(((Map<?, ?>) w).get("name")));
		stops.add(str(r.get("end_name")));
		long start = num(r.get("start_time")), end = num(r.get("end_time")), now = now();
		boolean show = start > 0 && start <= now && now <= end;
		int i = show ? (int) Math.min(stops.size() - 1, (now - start) * (stops.size() - 1) / Math.max(1, end - start)) : 0;
		String at = new SimpleDateFormat("HH:mm").format(new Date((start + i * (end - start) / (stops.size() - 1)) * 1000));
		return Json.ok("station_info", Json.obj("route_id", q.get("route_id"), "current_station", show ? stops.get(i) : "", "current_time", show ? at : "",
				"next_station", show && i + 1 < stops.size() ? stops.get(i + 1) : "", "is_final_station", i == stops.size() - 1 ? "1" : "0", "is_show_station", show ? "1" : "0"));
	}

	/**
	 * The push gateway: the first push for receive_id newer than since_time (none: from now on), held
	 * until one comes or pushWait passes. No envelope: {timestamp, messages}.
	 */
	private Object poll(Req q) throws InterruptedException {
		long since = q.p.containsKey("since_time") ? num(q.get("since_time")) : now() - 1, until = System.currentTimeMillis() + pushWait;
		for (long left = pushWait; left > 0; left = until - System.currentTimeMillis()) {
			for (Map<String, Object> m : st.pushes.getOrDefault(q.get("receive_id"), List.of()))
				if ((Long) m.get("create_at") > since)
					return Json.obj("timestamp", m.get("create_at"), "messages", List.of(m));
			st.wait(left);
		}
		return Json.obj("timestamp", Math.max(since, 0), "messages", List.of());
	}

	/** The route of that id, or null. */
	private Map<String, Object> route(Object id) {
		for (Map<String, Object> r : st.routes)
			if (id != null && str(r.get("route_id")).equals(str(id)))
				return r;
		return null;
	}

	private Map<String, Object> need(Object id) {
		Map<String, Object> r = route(id);
		if (r == null)
			throw new Fail(1004);
		return r;
	}

	private static Set<String> members(Map<String, Object> r) {
		Set<String> m = new LinkedHashSet<>();
		for (Object uid : new Object[] { r.get("creater_uid"), r.get("driver_uid") })
			if (!str(uid).matches("0?"))
				m.add(str(uid));
		for (Object uid : (List<?>) r.getOrDefault("passenger_uids", List.of()))
			m.add(str(uid));
		return m;
	}

	/** {uid, nick, profile_img} of each user in uids but me. */
	private List<Object> users(Set<String> uids, User me) {
		List<Object> l = new ArrayList<>();
		for (String uid : uids)
			if (!uid.equals(me.uid) && st.users.containsKey(uid))
				l.add(Json.obj("uid", uid, "nick", st.users.get(uid).nick, "profile_img", st.users.get(uid).profileImg));
		return l;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static long num(Object o) {
		return str(o).matches("\\d{1,18}") ? Long.parseLong(str(o)) : 0;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
