package com.lf.api.utils;

import java.util.HashMap;
import java.util.Map;

public class StringHelper {

	/**
	 * The query parameters of a URL, as they stand in it (not decoded); a name without a value
	 * maps to an empty string.
	 */
	public static Map<String, String> parseParamsToMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		for (String param : url.substring(start + 1).split("&")) {
			int eq = param.indexOf('=');
			if (eq < 0) {
				map.put(param, "");
			} else {
				map.put(param.substring(0, eq), param.substring(eq + 1));
			}
		}
		return map;
	}
}
