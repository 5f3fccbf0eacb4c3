/*
 * Callback contract that is handed a RocketMQ MessageExt through onMessage for handling.
 */
package com.jalrinex.rocketmq;

import com.alibaba.rocketmq.common.message.MessageExt;

public interface MQReceiver {

	public void onMessage(MessageExt message) ;
	
}
