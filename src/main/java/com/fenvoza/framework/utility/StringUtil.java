/*
 * isNull also matches the text "null" that DataTableUtil stores for JSON null. The match is
 * case-sensitive.
 */
package com.fenvoza.framework.utility;

public class StringUtil {

	/** null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null, "" or the text "null". */
	public static boolean isNull(String s) {
		return isEmpty(s) || "null".equals(s);
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
