package com.jalrinex.rocketmq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法级annotation接口，标识MQ服务接口的JavaBean属性(set方法)，
 * 广义上讲，@MQWired与spring中的 @autowired 类似，@MQService标记服务接口，
 * 框架容器初始化时，自动扫描@MQWired标识的set方法，为该属性生成MQ服务代理并设置到JavaBean中。
 * 
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MQWired {

}
