/*
 * Part of the stand-in backend for tests and the start command (stubs/server): route detail
 * (job sheet 3): a route and its map picture, the viewer's application state, applying and
 * cancelling, a driver's usable routes and invitations, answering them, cancelling a route,
 * quitting it, my routes (current and past), a user's routes, seats, tickets, the share and
 * complaint pages.
 * Routes are RouteApi's maps in Store.routes (route_id, route_type, creater_uid, driver_uid,
 * seat_num, passenger_uids, expire, ...); a cancelled route also gets cancel_time and expires.
 * Applications and invitations are kept here as deals: {id, rid (the driver's route joined),
 * uid (the passenger), kind apply|invite, by (who asked), prid (an invited passenger's route),
 * status apply|invite|pass|reject|cancel|leave|kick, time}; each files a notice (Store.notice, listed
 * by MessageApi) that its answer marks answered. A route published to invite passengers (invite-route)
 * invites each of its invite_uids; a passenger let in is kept with his join time under the route's joined.
 * The auto-charge switch is MoneyApi's (it marks the route's auto_charge).
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Router.Fail;
import standin.Router.Raw;
import standin.Router.Req;
import standin.Store.User;

final class DetailApi {

	private static final List<String> DAYS = List.of("sun", "mon", "tues", "wed", "thur", "fri", "sat");
	private final Store st;
	private final List<Map<String, Object>> deals = new ArrayList<>();

	private DetailApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) {
		DetailApi a = new DetailApi(s.store);
		s.m(3).on("GET", "/v2/route/info/{rid}", q -> Json.ok("route", a.rt(a.route(q.get("rid")), null)))
				.on("GET", "/route/locimg/{rid}/{w}/{h}", a::map)
				.on("GET", "/v3/routeapply/applystatus/{check}", a::applyStatus)
				.on("POST", "/routeapply/apply/{check}", a::apply)
				.on("POST", "/routeapply/cancel", a::cancel)
				.on("POST", "/routeapply/check/{check}", a::check)
				.on("GET", "/v2/route/usable-route", a::usable)
				.on("POST", "/v2/routes/invite", a::invite)
				.on("POST", "/v2/routes/invite-route", a::inviteRoute)
				.on("POST", "/routeapply/invite", a::answerInvite)
				.on("POST", "/routes/delete/{check}", a::delete)
				.on("GET", "/v3/passenger_quit/{rid}", q -> a.leave(q, q.me().uid, "leave", false))
				.on("GET", "/v3/del_passenger/{rid}/{uid}", q -> a.leave(q, q.get("uid"), "kick", true))
				.on("GET", "/v3/add_seat/{rid}", q -> a.seat(q, 1))
				.on("GET", "/v3/del_seat/{rid}", q -> a.seat(q, -1))
				.on("GET", "/v3/route/partinroute/{check}", a::mine)
				.on("GET", "/v3/route/routes-by-uid/{uid}/{check}", a::byUser)
				.on("GET", "/v4/qrcode/qr-code/{rid}", a::tickets)
				.on("GET", "/setting/route-detail/{rid}/{check}", q -> a.page(q, "拼车路线", "欢迎加入这条路线。"))
				.on("GET", "/setting/route-complain/{rid}/{uid}/{check}", q -> a.page(q, "投诉", "请写明您遇到的问题，客服会尽快与您联系。"));
	}

	private Map<String, Object> route(String id) {
		for (Map<String, Object> r : st.routes)
			if (r.get("route_id").equals(id))
				return r;
		throw new Fail(7003);
	}

	/** A route as sent: its keys, the publisher's fields, passengers and seats left, and my part in it (uid not null). */
	private Map<String, Object> rt(Map<String, Object> r, String uid) {
		Map<String, Object> o = RouteApi.sent(st, r);
		if ("3".equals(r.get("route_category")))
			o.putAll(Json.obj("effect_month", num(r.get("start_time")), "pay_status", "0"));
		if (uid != null) {
			Map<String, Object> d = last(r, uid);
			int unread = 0;
			for (Map<String, Object> n : st.notices)
				if (uid.equals(n.get("to")) && r.get("route_id").equals(String.valueOf(n.get("route_id"))) && Boolean.FALSE.equals(n.get("read")))
					unread++;
			o.putAll(Json.obj("participant_status", part(r, uid), "participant_time", "" + (d == null ? r.get("create_time") : d.get("time")),
					"route_notice_info", Json.obj("route_unread", unread)));
		}
		return o;
	}

	/** The route's passengers, as a list of its own that may be changed. */
	@SuppressWarnings("unchecked")
	private static List<String> passengers(Map<String, Object> r) {
		List<String> l = new ArrayList<>((List<String>) r.getOrDefault("passenger_uids", List.of()));
		r.put("passenger_uids", l);
		return l;
	}

	/** When each passenger joined r (epoch seconds), kept as the route's "joined" for MessageApi's group members. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> joined(Map<String, Object> r) {
		return (Map<String, Object>) r.computeIfAbsent("joined", k -> Json.obj());
	}

	private static long num(Object v) {
		return Long.parseLong(String.valueOf(v));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean live(Map<String, Object> r) {
		return num(r.getOrDefault("expire", Long.MAX_VALUE)) > now();
	}

	/** The latest deal of uid on route r (as the joiner, or as the driver who invited to the passenger's route r), or null. */
	private Map<String, Object> last(Map<String, Object> r, String uid) {
		Map<String, Object> f = null;
		for (Map<String, Object> d : deals)
			if (d.get("rid").equals(r.get("route_id")) && d.get("uid").equals(uid) || r.get("route_id").equals(d.get("prid")) && d.get("by").equals(uid))
				f = d;
		return f;
	}

	/** My participant_status on r: 1 running, 2 waiting, 3 cancel, 4 expire, 5 finish, 6 invite, 7 refuse, 8 be_refused, 9 quit; null if none. */
	private String part(Map<String, Object> r, String uid) {
		boolean mine = uid.equals(r.get("creater_uid")), in = passengers(r).contains(uid);
		Map<String, Object> d = last(r, uid);
		d = d != null && uid.equals(d.get("uid")) ? d : null;
		String s = d == null ? "" : (String) d.get("status");
		if (r.containsKey("cancel_time") && (mine || in || s.matches("apply|invite")))
			return "3";
		if (mine || in)
			return !live(r) ? passengers(r).isEmpty() ? "4" : "5" : mine && passengers(r).isEmpty() ? "2" : "1";
		String c = Map.of("apply", "2", "invite", "6", "reject", d != null && d.get("kind").equals("invite") ? "7" : "8", "kick", "8", "leave", "9").get(s);
		return c != null && !live(r) && c.matches("[26]") ? "4" : c;
	}

	private Object applyStatus(Req q) {
		User me = q.me();
		Map<String, Object> r = route(q.get("rid")), d = last(r, me.uid);
		String s = me.uid.equals(r.get("creater_uid")) ? "creater" : passengers(r).contains(me.uid) ? "pass" : d == null ? "null" : (String) d.get("status");
		return Json.ok("val", "", "assess", 0, "status", Json.obj("status", s, "role", me.uid.equals(r.get("driver_uid")) ? "driver" : "passenger",
				"apply_id", d == null ? "" : d.get("id")));
	}

	/** A passenger asks for a seat on a driver's live route. */
	private Object apply(Req q) {
		User me = q.me();
		Map<String, Object> r = route(q.get("route_id")), d = last(r, me.uid);
		if (!"passenger".equals(q.get("applyer_role")) || !"find_passenger".equals(r.get("route_type")) || !live(r) || me.uid.equals(r.get("creater_uid"))
				|| passengers(r).contains(me.uid) || d != null && d.get("status").equals("apply"))
			throw new Fail(4023);
		full(r);
		d = deal(r, me.uid, "apply", me.uid, null, "apply");
		note((String) r.get("creater_uid"), Json.obj("type", "1", "from_uid", me.uid, "apply_id", d.get("id"), "route_id", r.get("route_id"), "title", "拼车申请",
				"content", me.nick + "申请加入您的路线"));
		return Json.ok("val", "申请成功", "apply_id", d.get("id"));
	}

	private void full(Map<String, Object> r) {
		if (num(r.getOrDefault("seat_num", 9)) <= passengers(r).size())
			throw new Fail(4029);
	}

	private Map<String, Object> deal(Map<String, Object> r, String uid, String kind, String by, Object prid, String status) {
		Map<String, Object> d = Json.obj("id", "" + (deals.size() + 1), "rid", r.get("route_id"), "uid", uid, "kind", kind, "by", by, "prid", prid,
				"status", status, "time", "" + now());
		deals.add(d);
		return d;
	}

	/** The application of that id while it waits, or null. */
	private Map<String, Object> waiting(String id) {
		for (Map<String, Object> d : deals)
			if (d.get("id").equals(id) && d.get("status").equals("apply"))
				return d;
		return null;
	}

	/** An application or invitation known only by my unanswered notice msg_id (whose key is value), filed elsewhere on the platform; else 4025. */
	private Map<String, Object> byNotice(Req q, String key, String value, boolean invite) {
		// an application filed here answers for itself: one withdrawn or answered no longer waits
		if (!invite && deals.stream().anyMatch(d -> d.get("id").equals(value)))
			throw new Fail(4025);
		for (Map<String, Object> n : st.notices)
			if (n.get("msg_id").equals(q.get("msg_id")) && q.me().uid.equals(n.get("to")) && value.equals(String.valueOf(n.get(key))) && "0".equals(n.get("status"))) {
				String from = String.valueOf(n.get("from_uid"));
				return deal(route(String.valueOf(n.get("route_id"))), invite ? q.me().uid : from, invite ? "invite" : "apply", from, null, invite ? "invite" : "apply");
			}
		throw new Fail(4025);
	}

	private Object cancel(Req q) {
		Map<String, Object> d = waiting(q.get("apply_id"));
		if (d == null || !d.get("uid").equals(q.me().uid))
			throw new Fail(4025);
		d.put("status", "cancel");
		return Json.ok("val", "取消成功");
	}

	/** The route's owner passes or rejects an application (the app sends the reason, if any, as reject_reason). */
	private Object check(Req q) {
		User me = q.me();
		Map<String, Object> d = waiting(q.get("apply_id"));
		d = d != null ? d : byNotice(q, "apply_id", q.get("apply_id"), false);
		Map<String, Object> r = route((String) d.get("rid"));
		if (!me.uid.equals(r.get("creater_uid")))
			throw new Fail(4025);
		return answer(q, r, d, "pass".equals(q.get("action")), (String) d.get("uid"), "您的申请");
	}

	private Object answer(Req q, Map<String, Object> r, Map<String, Object> d, boolean pass, String to, String what) {
		if (pass) {
			if (!live(r))
				throw new Fail(4025);
			full(r);
			passengers(r).add((String) d.get("uid"));
			joined(r).put((String) d.get("uid"), "" + now());
		}
		d.put("status", pass ? "pass" : "reject");
		answered(q, pass);
		note(to, Json.obj("type", "4", "from_uid", q.me().uid, "status", pass ? "1" : "2", "route_id", r.get("route_id"), "title", pass ? "已通过" : "已拒绝",
				"content", q.me().nick + (pass ? "接受了" : "拒绝了") + what, "remark", URLDecoder.decode(q.get("reject_reason"), StandardCharsets.UTF_8)));
		return Json.ok("val", "处理成功");
	}

	/** The caller's live driver routes a passenger may be invited to: route_invite_status 0 free, 1 invited, 2 joined. */
	private Object usable(Req q) {
		User me = q.me();
		String p = q.get("passenger_uid");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> r : st.routes)
			if (me.uid.equals(r.get("creater_uid")) && "find_passenger".equals(r.get("route_type")) && live(r)) {
				Map<String, Object> d = last(r, p);
				Map<String, Object> o = Json.obj("id", num(r.get("route_id")), "start_name", r.get("start_name"), "end_name", r.get("end_name"),
						"start_time", f.format(new Date(num(r.get("start_time")) * 1000)), "long_flag", r.get("long_flag"), "route_category", num(r.get("route_category")),
						"route_invite_status", passengers(r).contains(p) ? 2 : d != null && d.get("status").equals("invite") ? 1 : 0);
				if (r.containsKey("route_schedule"))
					o.put("route_schedule", r.get("route_schedule"));
				l.add(o);
			}
		return Json.ok("route_list", l);
	}

	/** A driver invites the publisher of a passenger route to one of the driver's routes. */
	private Object invite(Req q) {
		User me = q.me();
		Map<String, Object> r = route(q.get("driver_route_id")), p = route(q.get("passenger_route_id"));
		String uid = (String) p.get("creater_uid");
		Map<String, Object> d = last(r, uid);
		if (!me.uid.equals(r.get("creater_uid")) || !"find_passenger".equals(r.get("route_type")) || !"find_driver".equals(p.get("route_type")) || !live(r)
				|| !live(p) || passengers(r).contains(uid) || d != null && ((String) d.get("status")).matches("apply|invite"))
			throw new Fail(4025);
		invite(me, r, uid, p.get("route_id"), q.get("invite_remark"));
		return Json.ok("val", "邀请已发送");
	}

	/** A driver publishes a route (RouteApi) for passengers and invites each of its invite_uids to it. */
	private Object inviteRoute(Req q) {
		Map<String, Object> done = RouteApi.publish(st, q, "find_passenger");
		Map<String, Object> r = route((String) ((Map<?, ?>) done.get("return")).get("route_id"));
		for (Object uid : (List<?>) r.get("invite_uids"))
			invite(q.me(), r, (String) uid, null, "");
		return done;
	}

	private void invite(User me, Map<String, Object> r, String uid, Object prid, String remark) {
		full(r);
		deal(r, uid, "invite", me.uid, prid, "invite");
		note(uid, Json.obj("type", "5", "from_uid", me.uid, "route_id", r.get("route_id"), "title", "拼车邀请", "content", me.nick + "邀请您坐TA的车",
				"remark", remark));
	}

	/** The invited passenger passes or rejects a driver's invitation. */
	private Object answerInvite(Req q) {
		Map<String, Object> r = route(q.get("driver_route_id")), d = last(r, q.me().uid);
		if (d == null || !d.get("status").equals("invite"))
			d = byNotice(q, "route_id", q.get("driver_route_id"), true);
		if (!d.get("by").equals(q.get("driver_id")))
			throw new Fail(4025);
		return answer(q, r, d, "pass".equals(q.get("apply_status")), q.get("driver_id"), "您的邀请");
	}

	/** The publisher cancels the route: it expires now and shows as cancelled to everyone in it. */
	private Object delete(Req q) {
		Map<String, Object> r = route(q.get("route_id"));
		if (!q.me().uid.equals(r.get("creater_uid")) || !live(r))
			throw new Fail(4028);
		r.put("cancel_time", "" + now());
		r.put("expire", "" + now());
		for (String p : passengers(r))
			note(p, Json.obj("type", "6", "from_uid", q.me().uid, "route_id", r.get("route_id"), "title", "路线已取消", "content", "车主取消了路线"));
		return Json.ok("val", "删除路线成功");
	}

	/** A passenger leaves a route, or its driver (byDriver) removes one. */
	private Object leave(Req q, String uid, String status, boolean byDriver) {
		Map<String, Object> r = route(q.get("rid"));
		if (byDriver && !q.me().uid.equals(r.get("driver_uid")) || !passengers(r).remove(uid))
			throw new Fail(7016);
		Map<String, Object> d = last(r, uid);
		if (d != null)
			d.put("status", status);
		else
			deal(r, uid, "apply", uid, null, status);
		return Json.ok("val", "");
	}

	/** The driver adds an empty seat (at most 9) or removes one (never below the passengers, nor below 1). */
	private Object seat(Req q, int by) {
		Map<String, Object> r = route(q.get("rid"));
		long n = num(r.get("seat_num")) + by;
		if (!q.me().uid.equals(r.get("driver_uid")) || n > 9 || n < Math.max(1, passengers(r).size()))
			throw new Fail(4025);
		r.put("seat_num", "" + n);
		return Json.ok("val", "", "seat_num", n);
	}

	/** My routes: type 1 current (running, waiting, invited), 2 past; newest first. */
	private Object mine(Req q) {
		User me = q.me();
		List<Object> l = new ArrayList<>();
		for (int i = st.routes.size() - 1; i >= 0; i--) {
			Map<String, Object> r = st.routes.get(i);
			String s = part(r, me.uid);
			if (s != null && s.matches("[126]") == q.get("type").equals("1"))
				l.add(rt(r, me.uid));
		}
		return Json.ok("routes", l);
	}

	/** The live routes a user published, newest first, page routes from offset. */
	private Object byUser(Req q) {
		List<Object> l = new ArrayList<>();
		int from = Integer.parseInt(q.get("offset")), n = Integer.parseInt(q.get("page"));
		for (int i = st.routes.size() - 1; i >= 0; i--) {
			Map<String, Object> r = st.routes.get(i);
			if (q.get("uid").equals(r.get("creater_uid")) && live(r) && from-- <= 0 && l.size() < n)
				l.add(rt(r, null));
		}
		return Json.ok("routes", l);
	}

	/** A passenger's tickets: one code per day the route runs, from today for 30 days until it expires. */
	private Object tickets(Req q) throws Exception {
		Map<String, Object> r = route(q.get("rid"));
		if (!passengers(r).contains(q.me().uid))
			throw new Fail(7016);
		Map<?, ?> sch = (Map<?, ?>) r.get("route_schedule");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(f.format(c.getTime()))); // days are counted from midnight: a day runs if it starts before the route expires
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < 30 && c.getTimeInMillis() / 1000 < num(r.get("expire")); i++, c.add(Calendar.DATE, 1)) {
			String day = f.format(c.getTime());
			if (sch == null ? day.equals(f.format(new Date(num(r.get("start_time")) * 1000))) : "1".equals(sch.get(DAYS.get(c.get(Calendar.DAY_OF_WEEK) - 1))))
				l.add(Json.obj("date", day, "qrCodeStr", "YC" + r.get("route_id") + "-" + q.me().uid + "-" + day + "-"
						+ Integer.toHexString((st.keySalt + r.get("route_id") + q.me().uid + day).hashCode())));
		}
		return Json.ok("qrCodes", l);
	}

	/** The driver of a running route turns auto-charging on (1) or off (0). */
	/** The map picture: the start (green) and end (red) of the route with a line between, fitted into w x h. */
	private Object map(Req q) throws Exception {
		Map<String, Object> r = route(q.get("rid"));
		int w = Math.max(1, Math.min(2000, Integer.parseInt(q.get("w")))), h = Math.max(1, Math.min(2000, Integer.parseInt(q.get("h"))));
		double[] a = { Double.parseDouble((String) r.get("start_longitude")), Double.parseDouble((String) r.get("start_latitude")) },
				b = { Double.parseDouble((String) r.get("end_longitude")), Double.parseDouble((String) r.get("end_latitude")) };
		double span = Math.max(Math.max(Math.abs(a[0] - b[0]), Math.abs(a[1] - b[1])), 1e-6);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xe8ecef));
		g.fillRect(0, 0, w, h);
		int[][] p = new int[2][];
		for (int i = 0; i < 2; i++) {
			double[] x = i == 0 ? a : b;
			p[i] = new int[] { (int) (w / 2 + (x[0] - (a[0] + b[0]) / 2) / span * w * 0.7), (int) (h / 2 - (x[1] - (a[1] + b[1]) / 2) / span * h * 0.7) };
		}
		g.setColor(new Color(0x2e7dd7));
		g.setStroke(new BasicStroke(Math.max(2, h / 40f)));
		g.drawLine(p[0][0], p[0][1], p[1][0], p[1][1]);
		int d = Math.max(6, h / 12);
		g.setColor(new Color(0x2e9d4a));
		g.fillOval(p[0][0] - d / 2, p[0][1] - d / 2, d, d);
		g.setColor(new Color(0xd8382e));
		g.fillOval(p[1][0] - d / 2, p[1][1] - d / 2, d, d);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return new Raw(200, "image/png", o.toByteArray());
	}

	/** The share and complaint pages: the route's ends and time, and a line of text. */
	private Object page(Req q, String title, String text) {
		Map<String, Object> r = route(q.get("rid"));
		String t = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(num(r.get("start_time")) * 1000));
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + r.get("start_name")
				+ " → " + r.get("end_name") + " " + t + "</p><p>" + text + "</p></body></html>";
		return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Files a notice for uid (MessageApi lists them). */
	private void note(String uid, Map<String, Object> n) {
		st.notice(uid, n);
	}

	/** Marks my notice msg_id answered, as its row then shows. */
	private void answered(Req q, boolean pass) {
		for (Map<String, Object> n : st.notices)
			if (n.get("msg_id").equals(q.get("msg_id")) && n.get("to").equals(q.me().uid))
				n.putAll(Json.obj("status", "1", "content", pass ? "已接受" : "已拒绝"));
	}
}
