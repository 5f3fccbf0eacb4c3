/*
 * Mutable bean for a message header. XStream maps it to an element named MbfHeader, and each field
 * becomes a child element with the field's name.
 */
package com.jalrinex.rocketmq;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 请求报文头：uid、topic、serviceName
 */
@XStreamAlias("MbfHeader")
public class MbfRequestHeader {

	private String uid;
	private String topic;
	private String serviceName;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
