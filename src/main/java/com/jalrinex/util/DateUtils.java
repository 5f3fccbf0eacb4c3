package com.jalrinex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	public static String formatDate2Str(Date date, String pattern) {
		// A new SimpleDateFormat is created for each call, because instances are not thread-safe
		// to share.
		return new SimpleDateFormat(pattern).format(date);
	}
}
