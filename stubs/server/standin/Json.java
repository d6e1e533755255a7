/*
 * Part of the stand-in backend for tests and the start command (stubs/server): a tiny JSON writer
 * and the app's answer envelope {"retcode":"1001","return":{...}}.
 */
package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Json {

	/** An object from key, value, key, value ... in this order. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		return obj("retcode", "1001", "return", obj(kv));
	}

	/** An error answer; the app turns the code into its own text (ActionFeedbackUtils). */
	static Map<String, Object> fail(int code) {
		return obj("retcode", "" + code, "return", obj("val", "错误代码 " + code));
	}

	/** Maps, collections, strings; anything else (numbers, booleans) as its plain text. */
	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map<?, ?> m) {
			for (Map.Entry<?, ?> e : m.entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (v instanceof Collection<?> c) {
			for (Object o : c)
				sb.append(sb.length() == 0 ? "[" : ",").append(write(o));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (!(v instanceof String s))
			return String.valueOf(v);
		sb.append('"');
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
