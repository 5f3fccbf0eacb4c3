/*
 * Immutable bundle for an MQ consumer job: the MQReceiver that handles messages, plus the topic
 * and serviceName that go with it.
 */
package com.jalrinex.rocketmq;

/**
 * MQ Consumer 参数：接收者及其 topic、serviceName
 */
public class MQJobContext {

	private MQReceiver mqReceiver;
	private String topic;
	private String serviceName;

	public MQJobContext(MQReceiver mqReceiver, String topic, String serviceName) {
		this.mqReceiver = mqReceiver;
		this.topic = topic;
		this.serviceName = serviceName;
	}

	public MQReceiver getMqReceiver() {
		return mqReceiver;
	}

	public String getTopic() {
		return topic;
	}

	public String getServiceName() {
		return serviceName;
	}
}
