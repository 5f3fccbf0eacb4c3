/*
 * Implements MQStartJobAware; startJob ignores its params and prints a fixed line.
 */
package com.jalrinex.rocketmq;

import java.util.Map;

public class TestImportJob  implements MQStartJobAware{

	@Override
	public void startJob(Map<String, Object> params) {
		System.out.println("2222222222");
	}

}
