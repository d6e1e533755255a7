/*
 * Part of the stand-in backend for tests and the start command (stubs/server): one gateway's
 * routes (method + path pattern with {params}), the request as the handlers see it, and the
 * answer written back. Requests are answered one at a time over the whole store.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router implements HttpHandler {

	interface Route {
		/** A Map (sent as JSON) or a Raw answer. */
		Object answer(Req q) throws Exception;
	}

	/** Ends a handler with the app's error code. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			this.code = code;
		}
	}

	record Raw(int status, String type, byte[] body) {
	}

	/** Path params, query and form/multipart fields in one map; uploaded files apart. */
	static final class Req {
		String method, path, ip;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		/** Every value of each field, in order, for fields sent more than once (e.g. provide_service_list[]). */
		final Map<String, List<String>> all = new HashMap<>();
		Store.User user;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		List<String> all(String k) {
			return all.getOrDefault(k, List.of());
		}

		/** A name ending in [] may come again: p then holds its values joined with commas. */
		void put(String k, String v) {
			List<String> l = all.computeIfAbsent(k, x -> new ArrayList<>());
			l.add(v);
			p.put(k, k.endsWith("[]") ? String.join(",", l) : v);
		}

		/** The signed-in user (header access_token), else the app's "log in first" code. */
		Store.User me() {
			if (user == null)
				throw new Fail(2020);
			return user;
		}
	}

	private final Store store;
	private final String name;
	private final List<Object[]> routes = new ArrayList<>();
	/** Answers what no route matches (image files, the outside log gateway). */
	Route fallback = q -> new Raw(404, "application/json; charset=utf-8", Json.write(Json.fail(1004)).getBytes(StandardCharsets.UTF_8));

	Router(Store store, String name) {
		this.store = store;
		this.name = name;
	}

	Router on(String method, String pattern, Route r) {
		routes.add(new Object[] { method, pattern.split("/", -1), r });
		return this;
	}

	@Override
	public void handle(HttpExchange x) {
		try {
			Req q = new Req();
			q.method = x.getRequestMethod();
			q.path = x.getRequestURI().getPath();
			q.ip = x.getRemoteAddress().getAddress().getHostAddress();
			System.out.println("[standin " + name + "] " + q.method + " " + x.getRequestURI());
			form(q, x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(q, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			else
				form(q, new String(body, StandardCharsets.UTF_8));
			Object a;
			synchronized (store) {
				q.user = store.byToken(x.getRequestHeaders().getFirst("access_token"));
				Route r = match(q);
				try {
					a = (r == null ? fallback : r).answer(q);
				} catch (Fail f) {
					a = Json.fail(f.code);
				} catch (Exception e) {
					e.printStackTrace();
					a = Json.fail(1002);
				}
			}
			Raw raw = a instanceof Raw w ? w : new Raw(200, "application/json; charset=utf-8", Json.write(a).getBytes(StandardCharsets.UTF_8));
			x.getResponseHeaders().set("Content-Type", raw.type());
			x.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
			x.getResponseBody().write(raw.body());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	private Route match(Req q) {
		String[] s = q.path.split("/", -1);
		next: for (Object[] r : routes) {
			String[] t = (String[]) r[1];
			if (!r[0].equals(q.method) || t.length != s.length)
				continue;
			Map<String, String> got = new HashMap<>();
			for (int i = 0; i < t.length; i++) {
				if (t[i].startsWith("{"))
					got.put(t[i].substring(1, t[i].length() - 1), s[i]);
				else if (!t[i].equals(s[i]))
					continue next;
			}
			q.p.putAll(got);
			return (Route) r[2];
		}
		return null;
	}

	/** application/x-www-form-urlencoded, UTF-8. */
	private static void form(Req q, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: parts with a filename go to files, the others are fields. */
	private static void multipart(Req q, byte[] b, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(b, sep, 0);
		while (at >= 0) {
			int head = at + sep.length + 2, data = find(b, "\r\n\r\n".getBytes(), head), end = find(b, sep, head);
			if (data < 0 || end < 0)
				return;
			String h = new String(b, head, data - head, StandardCharsets.UTF_8);
			String name = h.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] v = java.util.Arrays.copyOfRange(b, data + 4, end - 2);
			if (h.contains("filename="))
				q.files.put(name, v);
			else
				q.put(name, new String(v, StandardCharsets.UTF_8));
			at = end;
		}
	}

	private static int find(byte[] b, byte[] s, int from) {
		next: for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j])
					continue next;
			return i;
		}
		return -1;
	}
}
