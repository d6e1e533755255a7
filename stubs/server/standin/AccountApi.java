/*
 * Part of the stand-in backend for tests and the start command (stubs/server): start-up, account
 * and profile (job sheet 1): device id, bug log, polls, validation codes, register, login, tokens,
 * password reset, profile, avatar, settings, version, welcome, banners, home counts.
 * The "check"/signature path segments are the client's own key_salt checks; this server ignores them.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Router.Fail;
import standin.Router.Raw;
import standin.Router.Req;
import standin.Store.User;

final class AccountApi {

	private final Store st;

	private AccountApi(Store st) {
		this.st = st;
	}

	static void install(StandInServer s) throws Exception {
		AccountApi a = new AccountApi(s.store);
		s.store.pages.put("service-term", page("服务及隐私条款", "使用本服务即表示您同意：如实填写个人信息，遵守合乘约定，平台依法保护您的隐私，不向第三方出售您的资料。"));
		s.store.pages.put("welcome", page("欢迎使用", "上下班顺路拼车，省钱又环保。"));
		s.store.pages.put("alipay", page("支付宝服务协议", "绑定支付宝账户即表示您同意：提现转入您绑定的账户，账户信息须真实有效，由您本人持有。"));
		// The welcome entry points at the same page stored under "welcome" just above, served by
		// the /page/{name} route of gateway 3.
		s.store.welcome = Json.obj("out", 0, "url", s.url(3) + "/page/welcome", "title", "欢迎使用", "summa", "上下班顺路拼车，省钱又环保。");
		int[] colors = { 0x2e7dd7, 0xf08c1e };
		// i runs from 1 to 2, giving banner/1.png in colors[0] and banner/2.png in colors[1]; the
		// img URL is on gateway 5, whose fallback serves st.images by that key.
		for (int i = 1; i <= colors.length; i++) {
			s.store.images.put("banner/" + i + ".png", new Object[] { "image/png", png(colors[i - 1]) });
			s.store.banners.add(Json.obj("img", s.url(5) + "/banner/" + i + ".png", "type", "1", "url", s.url(3) + "/page/welcome", "out", "0"));
		}
		// Path parts in braces are read back in the handlers with q.get, e.g. q.get("mac").
		s.m(3).on("GET", "/did/01/{mac}/{imei}/-/{sdk}/{ver}/{channel}/{salt}", a::did)
				.on("POST", "/log/01/{sdk}/{ver}/{uid}", a::log)
				.on("GET", "/v2/all_user_info/{uid}/{check}", a::allUserInfo)
				.on("GET", "/product_version/{tag}/{x}", a::version)
				.on("GET", "/v2/welcome", q -> Json.ok("welcome", a.st.welcome))
				.on("GET", "/v2/banner", q -> Json.ok("banner", a.st.banners))
				.on("GET", "/v2/route/app-main/{check}", a::appMain)
				.on("GET", "/route/userrouteinfo", q -> Json.ok("val", "", "routes", a.userRoute(q.me())))
				.on("POST", "/push_user_id/{x}", q -> Json.ok("val", q.me().pushOs = q.get("os")))
				.on("GET", "/setting/service-term", q -> a.page(q, "service-term"))
				.on("GET", "/page/{name}", q -> a.page(q, q.get("name")))
				.on("GET", "/voice_code/{phone}/{sig}", q -> a.code(q, 0, "voice"));
		// The need argument of code: 1 for registration (phone must be free), -1 for reset (phone
		// must be registered), 0 for either.
		s.m(4).on("GET", "/validate_code_reg/{phone}/{sig}", q -> a.code(q, 1, "SMS"))
				.on("GET", "/validate_code_reset/{phone}/{sig}", q -> a.code(q, -1, "SMS"))
				.on("GET", "/validate_code/{phone}/{sig}", q -> a.code(q, 0, "SMS"))
				.on("POST", "/check_phone/{check}", q -> {
					// Only checks the code without removing it, so regist or resetPasswd can check
					// the same code again afterwards.
					a.checkCode(q);
					return Json.ok("val", "验证成功");
				})
				.on("POST", "/v2/user/regist", a::regist)
				.on("POST", "/login", a::login)
				.on("POST", "/refresh_token", a::refreshToken)
				.on("POST", "/reset_passwd/{check}", a::resetPasswd)
				.on("GET", "/v2/user/role", a::role)
				.on("POST", "/edit/{check}", a::edit)
				.on("POST", "/avatar/{x}", a::avatar)
				.on("GET", "/user_config", q -> Json.ok("config", Json.obj("recive_push", q.me().recivePush, "show_phone", q.me().showPhone)))
				.on("POST", "/set_user_config/{check}", a::setUserConfig);
		s.m(5).fallback = q -> {
			// The key is the path without its leading slash: "/banner/1.png" looks up
			// "banner/1.png"; an unknown key gets an empty 404.
			Object[] i = a.st.images.get(q.path.substring(1));
			return i == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, (String) i[0], (byte[]) i[1]);
		};
		// The outside gateway: the Alipay agreement page (alipay_pay_page), the statistics (/1001/...) and version (/0001/...)
		// logs, each of whose requests is a log line, and SocialApi's IP lookup.
		s.m(1).on("GET", "/trade/alipay", q -> a.page(q, "alipay"));
		s.m(1).fallback = q -> {
			// Only paths under /1001/ or /0001/ are logged and answered ok; any other path gets
			// 404.
			if (!q.path.matches("/(1001|0001)/.*"))
				return new Raw(404, "text/plain", new byte[0]);
			a.st.logs.add(q.path);
			return Json.ok();
		};
	}

	private Object did(Req q) {
		// The same mac/imei pair always gets the id stored the first time; new ids follow the map
		// size, so the first device is D00000001.
		String did = st.devices.get(q.get("mac") + "/" + q.get("imei"));
		if (did == null)
			st.devices.put(q.get("mac") + "/" + q.get("imei"), did = String.format("D%08d", st.devices.size() + 1));
		return Json.ok("did", did);
	}

	/** LoadingActivity's bug report: msg is URL-encoded by the app before the form encoding. */
	private Object log(Req q) {
		String msg = URLDecoder.decode(q.get("msg"), StandardCharsets.UTF_8);
		st.logs.add(msg);
		System.out.println("[standin] bug report of user " + q.get("uid") + ": " + msg);
		return Json.ok("val", "");
	}

	/** Cars as CarApi keeps them; follows and scores as SocialApi keeps them. */
	private Object allUserInfo(Req q) {
		User me = q.me(), u = st.users.get(q.get("uid"));
		if (u == null)
			throw new Fail(1004);
		Map<String, Object> routes = userRoute(u);
		return Json.ok("val", "", "info", Json.obj("user_car_num", u.cars.size(), "routes_num", routes.get("route_num"), "user_fan_num", SocialApi.fans(st, u).size(),
				"attention_flag", me.attentions.contains(u.uid) ? 1 : 0, "user_attention_num", u.attentions.size(),
				"user_info", Json.obj("uid", u.uid, "phone", u.phone, "show_phone", show(u), "nick", u.nick,
						"sexuality", u.sexuality, "birth_date", u.birth, "constellation", sign(u.birth), "is_driver", u.isDriver,
						"auth_status", u.auth(),
						"profile_img", u.profileImg, "job", u.job, "hobit", u.hobit),
				"user_route", routes,
				"user_score", SocialApi.score(st, u),
				"user_car", u.cars));
	}

	/** The routes u published or rode in: how many, and their mileage (m) added up. */
	private Map<String, Object> userRoute(User u) {
		int num = 0;
		double mileage = 0;
		for (Map<String, Object> r : st.routes)
			if (u.uid.equals(r.get("creater_uid")) || ((List<?>) r.getOrDefault("passenger_uids", List.of())).contains(u.uid)) {
				String m = String.valueOf(r.get("mileage"));
				num++;
				// A missing or non-numeric mileage counts as 0. Mileages "1200" and "350.5" give
				// route_num 2 and route_mileage 1551, as Math.round rounds 1550.5 up.
				mileage += m.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(m) : 0;
			}
		return Json.obj("route_num", num, "route_mileage", Math.round(mileage));
	}

	static String show(User u) {
		// Any value but exactly "on" hides the phone.
		return "on".equals(u.showPhone) ? "1" : "0";
	}

	/** Constellation of a birth date in epoch seconds, "" when unknown. */
	static String sign(String birth) {
		if (birth.isEmpty())
			return "";
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(birth) * 1000);
		// The day is compared with the month's cutoff: before it, the sign has index m, else m +
		// 1. For 25 March, m is 2 and 25 is not below 21, so i is 3 and the substring at 6 to 8
		// gives 白羊; index 12 covers late December.
		int m = c.get(Calendar.MONTH), i = c.get(Calendar.DAY_OF_MONTH) < new int[] { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 }[m] ? m : m + 1;
		return "摩羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手摩羯".substring(i * 2, i * 2 + 2);
	}

	/** tag is YC_android_V{version}_{channel}; an update exists when the store's version is newer. */
	private Object version(Req q) {
		// "YC_android_V2.3.1_x" gives "2.3.1"; a tag not in that form is kept whole.
		String v = q.get("tag").replaceAll("^YC_android_V([^_]*)_.*$", "$1");
		String[] x = st.appVersion.split("\\."), y = v.split("\\.");
		int d = 0;
		// Parts are compared left to right until one differs, so "2.3" equals "2.3.0". With a
		// store version of 2.4 and an app at 2.3.9, d is 4 - 3 = 1 at i = 1, giving update 1 and
		// vernum V2.4.
		for (int i = 0; d == 0 && i < Math.max(x.length, y.length); i++)
			d = num(x, i) - num(y, i);
		return Json.ok("val", "", "update_detail", Json.obj("update", d > 0 ? 1 : 0, "vernum", "V" + (d > 0 ? st.appVersion : v), "force", 0, "url", d > 0 ? st.appUrl : ""));
	}

	private static int num(String[] a, int i) {
		// At most nine digits keeps parseInt within int range; missing or non-numeric parts count
		// as 0.
		return i < a.length && a[i].matches("\\d{1,9}") ? Integer.parseInt(a[i]) : 0;
	}

	/** Route counts (RouteApi), and the user's home and work addresses. */
	private Object appMain(Req q) {
		// Works without sign-in: a blank User supplies the address fields, while the route counts
		// get q.user as it is.
		User u = q.user != null ? q.user : new User();
		return Json.ok("work_routes", RouteApi.commutes(st, q.user), "normal_routes", RouteApi.count(st, q, true), "long_distance_routes", RouteApi.count(st, q, false),
				"user_addr_info", Json.obj("home_addr", u.homeAddr, "home_lng", u.homeLng, "home_lat", u.homeLat,
						"work_addr", u.workAddr, "work_lng", u.workLng, "work_lat", u.workLat));
	}

	private Object page(Req q, String name) {
		String p = st.pages.get(name);
		if (p == null)
			throw new Fail(1004);
		return new Raw(200, "text/html; charset=utf-8", p.getBytes(StandardCharsets.UTF_8));
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}

	/** Sends a code to phone; need 1: phone must be free, -1: registered, 0: any. */
	private Object code(Req q, int need, String how) {
		String phone = q.get("phone");
		// Eleven digits starting with 1; anything else fails with 2004.
		if (!phone.matches("1\\d{10}"))
			throw new Fail(2004);
		boolean known = st.byPhone(phone) != null;
		// need 1 with a known phone fails with 2006, and need -1 with an unknown phone fails with
		// 2007; need 0 passes either way.
		if (need > 0 && known || need < 0 && !known)
			throw new Fail(known ? 2006 : 2007);
		st.sendCode(phone, how);
		return Json.ok("val", "发送验证码成功");
	}

	private void checkCode(Req q) {
		// A phone that was never sent a code fails too, as equals(null) is false.
		if (!q.get("validate_code").equals(st.codes.get(q.get("phone"))))
			throw new Fail(2010);
	}

	private Object regist(Req q) throws Exception {
		String phone = q.get("phone");
		if (!phone.matches("1\\d{10}"))
			throw new Fail(2004);
		if (st.byPhone(phone) != null)
			throw new Fail(2006);
		// The code is checked before the password and nick, and removed only after the user is
		// stored, so a retry with the same code still works.
		checkCode(q);
		if (q.get("passwd").isEmpty())
			throw new Fail(2008);
		if (q.get("nick").isEmpty())
			throw new Fail(2014);
		User u = new User();
		// Uids are sequential numbers from the store's counter, kept as strings.
		u.uid = "" + st.nextUid++;
		u.phone = phone;
		u.passwd = q.get("passwd");
		u.nick = q.get("nick");
		st.users.put(u.uid, u);
		st.codes.remove(phone);
		// The avatar is optional here: without a file, saveAvatar returns false and registration
		// goes on.
		saveAvatar(u, q.files.get("file"));
		return signedIn(u);
	}

	/** passwd is kept and compared as the app sends it (SHA1 hex of the typed password). */
	private Object login(Req q) {
		User u = st.byPhone(q.get("phone"));
		if (u == null || !u.passwd.equals(q.get("passwd")))
			throw new Fail(2009);
		return signedIn(u);
	}

	private Object signedIn(User u) {
		Map<String, Object> r = Json.obj("uid", u.uid, "nick", u.nick, "phone", u.phone, "show_phone", show(u), "profile_img", u.profileImg);
		r.putAll(st.signIn(u));
		return Json.obj("retcode", "1001", "return", r);
	}

	private Object refreshToken(Req q) {
		// remove makes each refresh token single-use; st.signIn then issues a new pair.
		String uid = st.refresh.remove(q.get("refresh_token"));
		if (uid == null)
			throw new Fail(2020);
		return Json.obj("retcode", "1001", "return", st.signIn(st.users.get(uid)));
	}

	private Object resetPasswd(Req q) {
		User u = st.byPhone(q.get("phone"));
		if (u == null)
			throw new Fail(2007);
		checkCode(q);
		if (q.get("passwd").isEmpty())
			throw new Fail(2008);
		if (!q.get("passwd").equals(q.get("passwd_confirmation")))
			throw new Fail(2032);
		u.passwd = q.get("passwd");
		st.codes.remove(u.phone);
		// Each token value is an array whose first element is the uid, so this ends every session
		// of the user, and the next line drops their refresh tokens.
		st.tokens.values().removeIf(t -> t[0].equals(u.uid));
		st.refresh.values().removeIf(u.uid::equals);
		return Json.ok("val", "重置密码成功");
	}

	private Object role(Req q) {
		User u = q.me();
		List<Map<String, Object>> cars = u.cars;
		// pub_route is 1 when at least one car passes RouteApi.usable.
		return Json.ok("pub_route", cars.stream().anyMatch(RouteApi::usable) ? 1 : 0, "car_num", cars.size(), "role", u.isDriver == 1 ? "driver" : "passenger", "user_auth",
				Json.obj("identity", "" + u.identity, "car_license", "" + u.carLicense, "driving_license", "" + u.drivingLicense));
	}

	/** UserProfileActivity URL-encodes nick once more and sends birth_date as yyyy-MM-dd; it is kept in epoch seconds. */
	private Object edit(Req q) throws Exception {
		User u = q.me();
		if (!q.get("nick").isEmpty())
			u.nick = URLDecoder.decode(q.get("nick"), StandardCharsets.UTF_8);
		if (!q.get("sexuality").isEmpty())
			u.sexuality = q.get("sexuality");
		String b = q.get("birth_date");
		if (!b.isEmpty())
			u.birth = b.matches("\\d+") ? b : "" + new SimpleDateFormat("yyyy-MM-dd").parse(b).getTime() / 1000;
		return Json.ok("val", "修改成功");
	}

	private Object avatar(Req q) {
		User u = q.me();
		// A missing or empty file fails with 1005.
		if (!saveAvatar(u, q.files.get("file")))
			throw new Fail(1005);
		return Json.ok("val", "上传头像成功", "profile_img", u.profileImg);
	}

	/** Keeps the picture under the image gateway at a new path, so a changed avatar is fetched again. */
	private boolean saveAvatar(User u, byte[] b) {
		if (b == null || b.length == 0)
			return false;
		// PNG files start with the byte 0x89; anything else is stored as JPEG.
		boolean png = b[0] == (byte) 0x89;
		// The counter is the image count plus one, so each upload gets a new path. User 7's first
		// upload, with the two banners stored, becomes avatar/7_3.png.
		u.profileImg = "avatar/" + u.uid + "_" + (st.images.size() + 1) + (png ? ".png" : ".jpg");
		st.images.put(u.profileImg, new Object[] { png ? "image/png" : "image/jpeg", b });
		return true;
	}

	private Object setUserConfig(Req q) {
		User u = q.me();
		// An empty field leaves that setting as it was.
		if (!q.get("recive_push").isEmpty())
			u.recivePush = q.get("recive_push");
		if (!q.get("show_phone").isEmpty())
			u.showPhone = q.get("show_phone");
		return Json.ok("val", "设置成功");
	}

	/** A plain solid banner picture, 3.2:1 as UCarFirstView lays banners out. */
	static byte[] png(int rgb) throws Exception {
		// Each of the 320 × 100 pixels is set to the one colour before encoding.
		BufferedImage i = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 100; y++)
				i.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(i, "png", o);
		return o.toByteArray();
	}
}
