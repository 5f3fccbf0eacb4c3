/*
 * Gives each MQ request a 32-character hex id taken from UUIDGenerator.
 */
package com.jalrinex.rocketmq.utils;

import com.jalrinex.util.UUIDGenerator;

/**
 * MQ请求id生成器
 */
public class RequestIDGenerator {

	public static String generateMQUid() {
		return UUIDGenerator.getUUID();
	}
}
