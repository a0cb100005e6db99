/*
 * Formats with a new formatter on each call, using the device's default time zone and a 24-hour
 * clock.
 */
package com.fenvoza.framework.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Now as "yyyy-MM-dd HH:mm:ss", which sorts as text. */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
