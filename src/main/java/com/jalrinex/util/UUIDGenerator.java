package com.jalrinex.util;

import java.util.UUID;

/**
 * UUID生成器
 */
public class UUIDGenerator {

	/**
	 * @return 32位十六进制的随机UUID
	 */
	public static String getUUID() {
		// Removing the four hyphens shortens the 36-character form to 32.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
