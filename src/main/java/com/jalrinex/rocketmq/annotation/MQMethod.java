package com.jalrinex.rocketmq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 方法级annotation标签，用于配置MQ 服务接口的方法signature。
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MQMethod {

	/*
	 * 是否生成请求报文 MbfBody节点的XML,
	 * default true;
	 */
	public boolean reqMbfBodyNode() default true;

}
