/*
 * Loads setting-web.properties once when the class is first used and copies four RocketMQ settings
 * into public static fields. The two getters read any other key from the same loaded config. If
 * loading yields null, the four fields stay null.
 */
package com.jalrinex.rocketmq.utils;

import com.jalrinex.util.PropConfig;

/**
 * <p>文件名称: MQUtil.java</p>
 */
public class MQUtil {

	public static String ROCKETMQ_NAMESRVADDR;
	public static String ROCKETMQ_CONSUMERGROUP;
	public static String ROCKETMQ_PRODUCERGROUP;
    public static String ROCKETMQ_MAXMESSAGESIZE;
    
	/**
	 * This must stay above the static block, because static initializers run in textual order and
	 * the block reads this field.
	 */
	private static PropConfig propConfig = PropConfig.loadConfig("setting-web.properties");

	static {
		if (propConfig != null) {
			ROCKETMQ_NAMESRVADDR = propConfig.getConfigString("rocketmq.namesrvAddr");
			ROCKETMQ_CONSUMERGROUP = propConfig.getConfigString("rocketmq.consumerGroup");
			ROCKETMQ_PRODUCERGROUP = propConfig.getConfigString("rocketmq.producerGroup");
	        ROCKETMQ_MAXMESSAGESIZE = propConfig.getConfigString("rocketmq.maxmessagesize");
		}
	}

	public static String getConfigString(String name){
		return propConfig.getConfigString(name);
	}
	public static int getConfigInt(String name){
		return propConfig.getConfigInt(name);
	}
	

}
