/*
 * Marks an interface for @MQWired injection; topic and serviceName become the outgoing message's
 * topic and tag.
 */
package com.jalrinex.rocketmq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MQService {
	String topic() default "";
	String serviceName() default "";
}
