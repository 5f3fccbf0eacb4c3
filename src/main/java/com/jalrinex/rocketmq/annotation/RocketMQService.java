/*
 * Marks an MQReceiver class; both topic and serviceName must be non-empty, and incoming messages
 * reach the class by matching that pair.
 */
package com.jalrinex.rocketmq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类级annotation标签, 标识接收MQ服务类
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RocketMQService {
	String topic() default "";
	String serviceName() default "";
	
	String beanId() default "";
}
