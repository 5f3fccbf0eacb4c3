/*
 * Contract for a job that is started with a map of message values keyed by String.
 */
package com.jalrinex.rocketmq;

import java.util.Map;

public interface MQStartJobAware {
	
	public void startJob(Map<String, Object> messageMap);
}
