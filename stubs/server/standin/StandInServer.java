/*
 * Part of the stand-in backend for tests and the start command (stubs/server): stands in for the
 * app's servers on loopback, one HttpServer per gateway, ports from a base: +0 infomap (M2),
 * +1 main api (M3), +2 user (M4), +3 image (M5), +4 push (M6), +5 ws (M7), +6 outside (the log
 * gateway M1 and the code's other fixed outside addresses). /infomap points the app at the others.
 * Start: java -cp <classes> standin.StandInServer [basePort]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

public final class StandInServer {

	private final int base;
	private final HttpServer[] servers = new HttpServer[7];
	private final Router[] routers = new Router[7];
	final Store store = new Store();

	private StandInServer(int base) {
		this.base = base;
	}

	public static StandInServer start(int basePort) throws Exception {
		StandInServer s = new StandInServer(basePort);
		String[] names = { "M2 infomap", "M3 api", "M4 user", "M5 image", "M6 push", "M7 ws", "M1 outside" };
		for (int i = 0; i < 7; i++) {
			s.routers[i] = new Router(s.store, names[i] + " :" + (basePort + i));
			s.servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", basePort + i), 0);
			s.servers[i].createContext("/", s.routers[i]);
		}
		for (String p : new String[] { "/infomap", "/infomap/{lng}", "/infomap/{lng}/{lat}" })
			s.m(2).on("GET", p, s::infomap);
		AccountApi.install(s);
		CarApi.install(s);
		RouteApi.install(s);
		SocialApi.install(s);
		MessageApi.install(s);
		DetailApi.install(s);
		s.servers[4].setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // M6 holds each /receive_msg (long poll)
		MoneyApi.install(s);
		for (HttpServer h : s.servers)
			h.start();
		return s;
	}

	public void stop() {
		for (HttpServer h : servers)
			h.stop(0);
	}

	/** The last validation code sent to phone, as its SMS or call would tell it. */
	public String code(String phone) {
		synchronized (store) {
			return store.codes.get(phone);
		}
	}

	/** The router of module n, numbered as RootApi.getModuleApi numbers them (1..7). */
	Router m(int n) {
		return routers[n == 1 ? 6 : n - 2];
	}

	/** The base URL of module n, e.g. http://127.0.0.1:18761 for 3. */
	String url(int n) {
		return "http://127.0.0.1:" + port(n);
	}

	private int port(int n) {
		return base + (n == 1 ? 6 : n - 2);
	}

	/** A gateway list as RootApi.parseApi reads it: JSON array text of {domain, port, protocol}. */
	private String gateway(int n) {
		return Json.write(List.of(Json.obj("domain", "127.0.0.1", "port", "" + port(n), "protocol", "http")));
	}

	/** NormalService.LoadAPIThread: the gateways, the salt and the poll intervals (seconds). */
	private Object infomap(Router.Req q) {
		return Json.ok("key_salt", store.keySalt, "infomap_prefix", gateway(2), "api_prefix", gateway(3),
				"user_prifix", gateway(4), "image_prifix", gateway(5), "push", gateway(6), "ws", gateway(7),
				"pull_infomap", "60", "push_location", "60", "pull_chat", "5", "pull_chat_slow", "30",
				"pull_notice", "10", "pull_notice_slow", "60", "server_timestamp", "" + System.currentTimeMillis() / 1000);
	}

	public static void main(String[] args) throws Exception {
		int base = args.length > 0 ? Integer.parseInt(args[0]) : 18760;
		start(base);
		System.out.println("[standin] serving on 127.0.0.1:" + base + "-" + (base + 6) + " (infomap on " + base + ")");
	}
}
