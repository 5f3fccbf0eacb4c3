package com.jalrinex.rocketmq;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 去掉制表符、换行符及其后的缩进，使文本成为一行
	 */
	public static String replaceBlank(String str) {
		// The \s* also removes spaces after a break, so a line break and four spaces between a and
		// b leave ab; spaces with no tab or break before them stay.
		return str == null ? null : str.replaceAll("[\\t\\r\\n]\\s*", "");
	}
}
