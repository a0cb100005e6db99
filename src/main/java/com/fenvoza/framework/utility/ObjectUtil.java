/*
 * Only null counts as empty; an empty string returns true.
 */
package com.fenvoza.framework.utility;

public class ObjectUtil {

	public static boolean notEmpty(Object o) {
		return o != null;
	}
}
