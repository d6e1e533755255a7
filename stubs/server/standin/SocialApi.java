/*
 * Part of the stand-in backend for tests and the start command (stubs/server): social and places
 * (job sheet 6): follows and fans, evaluations given and received, scores, home and work
 * addresses, and the outside IP lookup (region and carrier of an address, from a small table).
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Router.Fail;
import standin.Router.Req;
import standin.Store.User;

final class SocialApi {

	/** Address blocks: first address, last address, then the ids of regions.dortezo (country, province, city) and isp.dortezo. */
	private static final String[] IP_TABLE = {
		"127.0.0.0,127.255.255.255,1,11,1101,1",
		"10.0.0.0,10.255.255.255,1,31,3101,2",
		"172.16.0.0,172.31.255.255,1,44,4401,4",
		"192.168.0.0,192.168.255.255,1,44,4403,3",
	};

	private final Store st;

	private SocialApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) {
		SocialApi a = new SocialApi(s.store);
		s.m(3).on("POST", "/v2/assess/setassesses/{check}", a::assess)
				.on("GET", "/assess/reciveassess/{uid}/{check}", a::received)
				.on("GET", "/assess/reciveassessscore/{uid}/{check}", q -> Json.ok("val", "", "score", score(a.st, a.user(q.get("uid"))).get("score")));
		s.m(4).on("POST", "/fan/attention/{check}", q -> a.follow(q, true))
				.on("POST", "/fan/delattention/{check}", q -> a.follow(q, false))
				.on("GET", "/fan/allmyattentionsid/{x}", q -> Json.ok("attentions", a.entries(q.me().attentions)))
				.on("GET", "/fan/allmyfansid/{x}", q -> Json.ok("fans", a.entries(fans(a.st, q.me()))))
				.on("GET", "/v2/user/addr", a::addr)
				.on("POST", "/v2/user/set-addr", a::setAddr);
		s.m(1).on("GET", "/iplookup/iplookup.php", SocialApi::ipLookup);
	}

	private User user(String uid) {
		User u = st.users.get(uid);
		if (u == null)
			throw new Fail(1004);
		return u;
	}

	/** uids of the users who follow u. */
	static List<String> fans(Store st, User u) {
		List<String> fans = new ArrayList<>();
		for (User f : st.users.values())
			if (f.attentions.contains(u.uid))
				fans.add(f.uid);
		return fans;
	}

	/** u's evaluations received: score (rounded mean, 2 per star), num and real_score (mean to one decimal). */
	static Map<String, Object> score(Store st, User u) {
		int n = 0, sum = 0;
		for (Map<String, Object> e : st.assesses)
			if (u.uid.equals(e.get("to"))) {
				n++;
				sum += (Integer) e.get("score");
			}
		double mean = n == 0 ? 0 : (double) sum / n;
		return Json.obj("score", Math.round(mean), "num", n, "real_score", String.format("%.1f", mean));
	}

	private Object follow(Req q, boolean add) {
		User me = q.me(), u = user(q.get("attention_id"));
		if (u == me)
			throw new Fail(1003);
		if (add ? !me.attentions.add(u.uid) : !me.attentions.remove(u.uid))
			throw new Fail(add ? 2042 : 1004);
		return Json.ok("val", add ? "关注成功" : "已取消");
	}

	private List<Object> entries(Iterable<String> uids) {
		List<Object> l = new ArrayList<>();
		for (String uid : uids) {
			User u = st.users.get(uid);
			Map<String, Object> s = score(st, u);
			l.add(Json.obj("uid", u.uid, "show_phone", "on".equals(u.showPhone) ? 1 : 0, "nick", u.nick, "sexuality", u.sexuality,
					"birth_date", u.birth, "phone", u.phone, "constellation", AccountApi.sign(u.birth), "job", u.job, "is_driver", u.isDriver,
					"profile_img", u.profileImg, "score", s.get("score"), "real_score", s.get("real_score"),
					"auth_status", u.auth()));
		}
		return l;
	}

	/** Fellow travellers rate each other after a route; a user is rated at most once a route, never by himself. */
	private Object assess(Req q) {
		User me = q.me();
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, Object>> add = new ArrayList<>();
		for (int i = 0; !q.get("assesses[" + i + "][recive_assess_uid]").isEmpty(); i++) {
			String k = "assesses[" + i + "]";
			User to = user(q.get(k + "[recive_assess_uid]"));
			int score = Integer.parseInt(q.get(k + "[score]"));
			if (to == me || score < 1 || score > 10)
				throw new Fail(to == me ? 1003 : 1005);
			for (Map<String, Object> e : st.assesses)
				if (me.uid.equals(e.get("from")) && to.uid.equals(e.get("to")) && q.get("route_id").equals(e.get("route_id")))
					throw new Fail(1003);
			// EvaluateActivity URL-encodes the comment before the form encoding.
			add.add(Json.obj("from", me.uid, "to", to.uid, "route_id", q.get("route_id"), "trade_no", q.get("trade_no"), "score", score,
					"content", URLDecoder.decode(q.get(k + "[assess_content]"), StandardCharsets.UTF_8), "timestamp", now));
		}
		if (add.isEmpty() || q.get("route_id").isEmpty())
			throw new Fail(1005);
		st.assesses.addAll(add);
		return Json.ok("val", "评价成功");
	}

	/** The evaluations uid received, newest first, each with its author. */
	private Object received(Req q) {
		User u = user(q.get("uid"));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> e : st.assesses)
			if (u.uid.equals(e.get("to"))) {
				User f = st.users.get(e.get("from"));
				l.add(0, Json.obj("content", e.get("content"), "score", e.get("score"), "timestamp", e.get("timestamp"),
						"user", Json.obj("uid", Integer.valueOf(f.uid), "nick", f.nick, "profile_img", f.profileImg, "user_auth", Json.obj("identity", f.identity))));
			}
		return Json.ok("val", "", "assess", l);
	}

	private Object addr(Req q) {
		User u = q.me();
		return Json.ok("addrs", Json.obj("home_addr", u.homeAddr, "home_lng", u.homeLng, "home_lat", u.homeLat,
				"work_addr", u.workAddr, "work_lng", u.workLng, "work_lat", u.workLat));
	}

	private Object setAddr(Req q) {
		User u = q.me();
		String type = q.get("type"), addr = q.get("addr"), lng = q.get("lng"), lat = q.get("lat");
		if (addr.isEmpty() || !lng.matches("-?\\d+(\\.\\d+)?") || !lat.matches("-?\\d+(\\.\\d+)?"))
			throw new Fail(1005);
		if (type.equals("home_addr")) {
			u.homeAddr = addr;
			u.homeLng = lng;
			u.homeLat = lat;
		} else if (type.equals("work_addr")) {
			u.workAddr = addr;
			u.workLng = lng;
			u.workLat = lat;
		} else
			throw new Fail(1005);
		return Json.ok("val", "设置成功");
	}

	/** PhoneInfoManager.getAddrInfo: the region and carrier ids of ip, or of the caller's address when ip is "-"; ret -1 outside the table. */
	private static Object ipLookup(Req q) {
		String ip = q.get("ip").equals("-") ? q.ip : q.get("ip");
		for (String row : IP_TABLE) {
			String[] f = row.split(",");
			if (num(f[0]) <= num(ip) && num(ip) <= num(f[1]))
				return Json.obj("ret", 1, "ip", ip, "country", f[2], "province", f[3], "city", f[4], "isp", f[5]);
		}
		return Json.obj("ret", -1, "ip", ip);
	}

	/** An IPv4 address as a number; anything else as -1. */
	private static long num(String ip) {
		long n = ip.matches("\\d+(\\.\\d+){3}") ? 0 : -1;
		for (String x : n < 0 ? new String[0] : ip.split("\\."))
			n = n * 256 + Integer.parseInt(x);
		return n;
	}
}
