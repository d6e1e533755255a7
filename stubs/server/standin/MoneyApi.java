/*
 * Part of the stand-in backend for tests and the start command (stubs/server): money (job sheet 5,
 * jobs 12 to 22): a driver's bills to the passengers of a route for a date, auto-billing, the bill
 * lists of driver and passenger, cancelling a bill, reminders, insurance, and each user's account
 * (balance, Alipay account, trades, withdrawals). Amounts are integer fen.
 * Billing stands in for a payment service that answers unpaid: no money moves. A bill stays unpaid
 * ("create"); a free bill (0 fen) owes nothing and is settled ("success") at once; insurance asked
 * for waits for a payment that never comes; a withdrawal is taken from the balance and stays pending.
 * A new bill and a reminder reach the passenger as a "pay" push (Store.push).
 * A route is a Store.routes map read by route_id, driver_uid, passenger_uids (uids), price (fen),
 * long_flag (1 weekly, with route_schedule {mon..sun: "1"|"0"}), start_name and end_name.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Router.Fail;
import standin.Router.Req;
import standin.Store.User;

final class MoneyApi {

	/** The backend's money area, for tests that give a user a balance (no money ever arrives here). */
	static MoneyApi last;
	private static final List<String> DAYS = List.of("sun", "mon", "tues", "wed", "thur", "fri", "sat");
	/** The insurance offered with each bill. */
	private static final Map<String, Object> INSURANCE = Json.obj("open", "yes", "free", "no", "select", "no", "price", "200", "type", "1", "name", "合乘意外险");

	static final class Account {
		String alipay = "", name = "";
		int remain;
		/** newest first: {title, sub_title, type in|out|out_fail|spend, trade_date, price} */
		final List<Map<String, Object>> trades = new ArrayList<>();
	}

	private final Store st;
	private final Map<String, Account> accounts = new HashMap<>();
	/** Bills, oldest first: {trade_no, rid, driver, uid (passenger), date yyyyMMdd, price, pay_status, insurance_status, reminded (ms)} */
	private final List<Map<String, Object>> bills = new ArrayList<>();
	/** route id -> next date (yyyyMMdd) auto-billing bills, while it is on */
	private final Map<String, String> auto = new HashMap<>();
	private int trades;

	private MoneyApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) {
		MoneyApi a = last = new MoneyApi(s.store);
		s.m(3).on("GET", "/pay/account/", a::account)
				.on("POST", "/pay/alipay-account/", a::alipay)
				.on("POST", "/pay/money/", a::withdraw)
				.on("GET", "/pay/charge/", a::charge)
				.on("POST", "/pay/bill/", a::bill)
				.on("GET", "/pay/bill-list/", a::billList)
				.on("POST", "/pay/del-bill/", a::delBill)
				.on("POST", "/pay/charge-notice/", a::remind)
				.on("POST", "/pay/auto-charge", a::autoCharge)
				.on("POST", "/pay/buy-insurance/", a::buyInsurance);
	}

	Account account(String uid) {
		return accounts.computeIfAbsent(uid, k -> new Account());
	}

	private Object account(Req q) {
		Account a = account(q.me().uid);
		int[] sum = new int[4];
		for (Map<String, Object> t : a.trades)
			sum[List.of("in", "out", "spend").indexOf(t.get("type")) + 1] += Integer.parseInt((String) t.get("price"));
		return Json.ok("account", Json.obj("remain", "" + a.remain, "user_name", a.name, "account", a.alipay, "in", "" + sum[1],
				"out", "" + sum[2], "spend", "" + sum[3], "trades", page(a.trades, q)));
	}

	/** The account to withdraw to: a phone number or an e-mail address, with its holder's name. */
	private Object alipay(Req q) {
		Account a = account(q.me().uid);
		if (!q.get("alipay_account").matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.\\w+"))
			throw new Fail(7007);
		if (q.get("alipay_user_name").isBlank())
			throw new Fail(7006);
		a.alipay = q.get("alipay_account");
		a.name = q.get("alipay_user_name").trim();
		return Json.ok("val", "设置成功");
	}

	/** Takes money (fen, 1 元 at least) from the balance into a pending withdrawal to the Alipay account. */
	private Object withdraw(Req q) {
		Account a = account(q.me().uid);
		if (a.alipay.isEmpty())
			throw new Fail(7007);
		int m = q.get("money").matches("\\d{1,9}") ? Integer.parseInt(q.get("money")) : -1;
		if (m >= 0 && m < 100)
			throw new Fail(7015);
		if (m < 0 || m > a.remain)
			throw new Fail(4006);
		a.remain -= m;
		a.trades.add(0, Json.obj("title", "提现", "sub_title", "提现到支付宝" + a.alipay + "，处理中", "type", "out",
				"trade_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "price", "" + m));
		return Json.ok("val", "提现申请已提交");
	}

	/** The route's passengers on a date with their bill of that date (pay_price and pay_status null when unbilled). */
	private Object charge(Req q) {
		Map<String, Object> r = driversRoute(q);
		String date = date(q.get("input_date"));
		List<Object> ps = new ArrayList<>();
		for (Object uid : (List<?>) r.get("passenger_uids")) {
			Map<String, Object> b = find(r.get("route_id"), uid, date);
			Map<String, Object> p = RouteApi.brief(st.users.get(uid));
			p.put("pay_price", b == null ? null : "" + b.get("price"));
			p.put("pay_status", b == null ? null : b.get("pay_status"));
			ps.add(p);
		}
		return Json.ok("charge", Json.obj("date", date, "passenger", ps));
	}

	/** Bills the chosen passengers (passenger[0], passenger[1] ...) price fen each for a date from 7 days ago to a year ahead. */
	private Object bill(Req q) {
		Map<String, Object> r = driversRoute(q);
		String date = date(q.get("input_date"));
		if (!q.get("price").matches("\\d{1,7}"))
			throw new Fail(4006);
		if (date.compareTo(day(-7)) < 0 || date.compareTo(day(365)) > 0)
			throw new Fail(7014);
		List<String> uids = new ArrayList<>();
		for (int i = 0; q.p.containsKey("passenger[" + i + "]"); i++)
			uids.add(q.get("passenger[" + i + "]"));
		if (uids.isEmpty())
			throw new Fail(7001);
		for (String uid : uids)
			if (!((List<?>) r.get("passenger_uids")).contains(uid) || find(r.get("route_id"), uid, date) != null)
				throw new Fail(find(r.get("route_id"), uid, date) != null ? 7002 : 7016);
		int price = Integer.parseInt(q.get("price"));
		for (String uid : uids) {
			make(r, uid, date, price);
			tell(uid, r, dashed(date) + "的车费" + (price == 0 ? "免费" : price / 100 + "元"));
		}
		return Json.ok("val", "收费订单已发送");
	}

	/** A "pay" push to the passenger uid from the route's driver: it opens his orders of the route. */
	private void tell(String uid, Map<String, Object> r, String msg) {
		User d = st.users.get(r.get("driver_uid"));
		st.push(uid, Json.obj("msg_type", "pay", "sub_type", "passenger", "msg", msg, "title", "账单", "uname", d.nick, "icon", d.profileImg,
				"send_id", d.uid, "param", r.get("route_id")));
	}

	private void make(Map<String, Object> r, String uid, String date, int price) {
		bills.add(Json.obj("trade_no", date + String.format("%06d", ++trades), "rid", r.get("route_id"), "driver", r.get("driver_uid"), "uid", uid,
				"date", date, "price", price, "pay_status", price == 0 ? "success" : "create", "insurance_status", "no", "reminded", 0L));
	}

	/**
	 * A route's bills by date, newest first, num dates from offset: to its driver with each passenger,
	 * to a passenger his own with the driver. Auto-billing catches up first.
	 */
	private Object billList(Req q) {
		Map<String, Object> r = route(q.get("rid"));
		User u = q.me();
		boolean driver = u.uid.equals(r.get("driver_uid"));
		autoBill(r);
		Map<String, List<Map<String, Object>>> byDate = new LinkedHashMap<>();
		for (Map<String, Object> b : bills)
			if (b.get("rid").equals(r.get("route_id")) && (driver || u.uid.equals(b.get("uid"))))
				byDate.computeIfAbsent((String) b.get("date"), k -> new ArrayList<>()).add(b);
		if (!driver && byDate.isEmpty() && !((List<?>) r.get("passenger_uids")).contains(u.uid))
			throw new Fail(7016);
		List<Map<String, Object>> groups = new ArrayList<>();
		byDate.keySet().stream().sorted((x, y) -> y.compareTo(x)).forEach(d -> {
			List<Object> cs = new ArrayList<>();
			int unassess = 0;
			for (Map<String, Object> b : byDate.get(d)) {
				User p = st.users.get(b.get("uid"));
				Map<String, Object> c = driver ? ux(p) : new LinkedHashMap<>();
				c.putAll(Json.obj("trade_no", b.get("trade_no"), "charge_date", dashed(d), "pay_price", "" + b.get("price"), "pay_status", b.get("pay_status"),
						"assess_status", rated(b.get("uid"), b.get("driver"), r), "pub_assess_status", rated(b.get("driver"), b.get("uid"), r)));
				if (driver && "success".equals(b.get("pay_status")) && c.get("pub_assess_status") == null)
					unassess++;
				if (!driver)
					c.putAll(Json.obj("insurance_status", b.get("insurance_status"), "insurance_price", INSURANCE.get("price"), "insurance_free", INSURANCE.get("free"),
							"insurance_available", insurable(b) ? "yes" : "no", "subject", "拼车费用", "body", r.get("start_name") + "到" + r.get("end_name") + " " + dashed(d),
							"it_b_pay", "30m"));
				cs.add(c);
			}
			groups.add(driver ? Json.obj("unassess", "" + unassess, "date", dashed(d), "charge", cs)
					: Json.obj("date", dashed(d), "driver", ux(st.users.get(r.get("driver_uid"))), "charge", cs));
		});
		return Json.ok("insurance", INSURANCE, "bills", page(groups, q));
	}

	/** The driver takes back an unpaid bill. */
	private Object delBill(Req q) {
		Map<String, Object> b = driversBill(q);
		bills.remove(b);
		return Json.ok("val", "订单已删除");
	}

	/** The driver reminds the passenger of an unpaid bill, once in 10 minutes. */
	private Object remind(Req q) {
		Map<String, Object> b = driversBill(q);
		long now = System.currentTimeMillis();
		if (now - (Long) b.get("reminded") < 10 * 60 * 1000)
			throw new Fail(7009);
		b.put("reminded", now);
		tell((String) b.get("uid"), route((String) b.get("rid")), "请支付" + dashed((String) b.get("date")) + "的车费");
		return Json.ok("val", "提醒支付成功");
	}

	/** select 1: from today the route's passengers are billed its price on each day it runs; 0: no more. */
	private Object autoCharge(Req q) {
		Map<String, Object> r = driversRoute(q);
		r.put("auto_charge", q.get("select"));
		if ("1".equals(q.get("select")))
			auto.putIfAbsent((String) r.get("route_id"), day(0));
		else
			auto.remove(r.get("route_id"));
		return Json.ok("val", "设置成功");
	}

	/** Bills each day from the next unbilled one to today that the route runs on. */
	private void autoBill(Map<String, Object> r) {
		String next = auto.get(r.get("route_id"));
		if (next == null)
			return;
		Map<?, ?> runs = (Map<?, ?>) r.get("route_schedule");
		for (int n = -days(next, day(0)); n <= 0; n++) {
			String d = day(n);
			if (runs != null && "1".equals(runs.get(DAYS.get(cal(d).get(Calendar.DAY_OF_WEEK) - 1))))
				for (Object uid : (List<?>) r.get("passenger_uids"))
					if (find(r.get("route_id"), uid, d) == null)
						make(r, (String) uid, d, Integer.parseInt((String) r.get("price")));
		}
		auto.put((String) r.get("route_id"), day(1));
	}

	/** The passenger asks for insurance with an unpaid bill of today or later: it waits for the payment. */
	private Object buyInsurance(Req q) {
		Map<String, Object> b = bill(q.get("trade_no"));
		if (!q.me().uid.equals(b.get("uid")) || "success".equals(b.get("pay_status")))
			throw new Fail(7005);
		if (!insurable(b))
			throw new Fail(7011);
		b.put("insurance_status", "wait");
		return Json.ok("val", "保险申购已提交，待支付");
	}

	private boolean insurable(Map<String, Object> b) {
		return !"success".equals(b.get("pay_status")) && ((String) b.get("date")).compareTo(day(0)) >= 0;
	}

	private Map<String, Object> route(String rid) {
		for (Map<String, Object> r : st.routes)
			if (rid.equals(r.get("route_id")))
				return r;
		throw new Fail(7003);
	}

	/** The route rid of the request, driven by the caller. */
	private Map<String, Object> driversRoute(Req q) {
		Map<String, Object> r = route(q.get("rid"));
		if (!q.me().uid.equals(r.get("driver_uid")))
			throw new Fail(7008);
		return r;
	}

	private Map<String, Object> bill(String tradeNo) {
		for (Map<String, Object> b : bills)
			if (b.get("trade_no").equals(tradeNo))
				return b;
		throw new Fail(7005);
	}

	/** The unpaid bill trade_no of the request, made by the caller. */
	private Map<String, Object> driversBill(Req q) {
		Map<String, Object> b = bill(q.get("trade_no"));
		if (!q.me().uid.equals(b.get("driver")))
			throw new Fail(7008);
		if ("success".equals(b.get("pay_status")))
			throw new Fail(7005);
		return b;
	}

	private Map<String, Object> find(Object rid, Object uid, String date) {
		for (Map<String, Object> b : bills)
			if (b.get("rid").equals(rid) && b.get("uid").equals(uid) && b.get("date").equals(date))
				return b;
		return null;
	}

	/** "assessed" when from has rated to on route r (once a route: Store.assesses), else null. */
	private String rated(Object from, Object to, Map<String, Object> r) {
		for (Map<String, Object> e : st.assesses)
			if (from.equals(e.get("from")) && to.equals(e.get("to")) && r.get("route_id").equals(e.get("route_id")))
				return "assessed";
		return null;
	}

	/** RouteApi.brief with the user's evaluation score (SocialApi). */
	private Map<String, Object> ux(User u) {
		Map<String, Object> m = RouteApi.brief(u);
		Map<String, Object> s = SocialApi.score(st, u);
		m.putAll(Json.obj("birth_date", u.birth, "is_driver", "" + u.isDriver, "score", "" + s.get("score"), "num", "" + s.get("num"), "real_score", s.get("real_score")));
		return m;
	}

	/** num items from offset. */
	private static <T> List<T> page(List<T> l, Req q) {
		int from = Math.min(l.size(), q.get("offset").matches("\\d{1,6}") ? Integer.parseInt(q.get("offset")) : 0);
		return l.subList(from, Math.min(l.size(), from + (q.get("num").matches("\\d{1,3}") ? Integer.parseInt(q.get("num")) : 10)));
	}

	/** A yyyyMMdd date of the request, checked. */
	private static String date(String d) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setLenient(false);
			return f.format(f.parse(d));
		} catch (Exception e) {
			throw new Fail(1004);
		}
	}

	private static Calendar cal(String d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6)));
		return c;
	}

	/** Today plus n days, yyyyMMdd. */
	private static String day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** Days from a to b (yyyyMMdd). */
	private static int days(String a, String b) {
		return (int) Math.round((cal(b).getTimeInMillis() - cal(a).getTimeInMillis()) / 86400000.0);
	}

	private static String dashed(String d) {
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
	}
}
