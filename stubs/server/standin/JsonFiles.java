// Stand-in for the app's server: the JSON files the app fetches (/recode.json, /orderstate.json,
// /version.json), made from the stand-in's own tables and state.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonFiles {

	/**
	 * The file for a path ending in one of the names above (any host), or null.
	 */
	static byte[] file(String path, State state) {
		String json;
		if (path.endsWith("/recode.json")) {
			json = object(Codes.texts());
		} else if (path.endsWith("/orderstate.json")) {
			json = object(OrderStates.texts());
		} else if (path.endsWith("/version.json")) {
			Map<String, Object> version = new LinkedHashMap<String, Object>();
			version.put("code", state.versionCode);
			version.put("note", state.versionNote);
			version.put("url", state.versionUrl);
			json = object(version);
		} else {
			return null;
		}
		return json.getBytes(StandardCharsets.UTF_8);
	}

	static String object(Map<?, ?> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			string(sb, e.getKey().toString());
			sb.append(':');
			if (e.getValue() instanceof Number) {
				sb.append(e.getValue());
			} else {
				string(sb, String.valueOf(e.getValue()));
			}
		}
		return sb.append('}').toString();
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
