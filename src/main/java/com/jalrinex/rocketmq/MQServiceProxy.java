/*
 * Spring FactoryBean that builds an AOP proxy for a configured service interface and turns each
 * call on it into an outgoing MbfRequest. The interceptor is the object itself. After
 * serviceInterface is set, init must run to create the proxy that getObject hands out. Every
 * proxied call goes to invoke, which requires the MQMethod annotation and at least one argument.
 * sendRequestMsg then clones the header of the injected template request, gives it a new uid,
 * wraps the first argument as the body, and passes the new request to the
 * ServiceBeanPostProcessor. Proxied methods always return null.
 */
package com.jalrinex.rocketmq;

import com.jalrinex.rocketmq.annotation.MQMethod;
import com.jalrinex.rocketmq.utils.RequestIDGenerator;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.util.ClassUtils;

public class MQServiceProxy implements MethodInterceptor, FactoryBean<Object>  {

	private Class<?> serviceInterface;
	private Object serviceProxy;
	/**
	 * This loader is used for the proxy unless setBeanClassLoader replaces it before init runs.
	 */
	private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();
	/**
	 * Template request whose input header is copied for each message; sendRequestMsg dereferences
	 * it, so it must be injected before the first proxied call.
	 */
	private MbfRequest mbfRequest;
	private ServiceBeanPostProcessor serviceBeanPostProcessor;
	/**
	 * 初始化，创建代理实例
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception {
		if (serviceInterface == null) {
			throw new IllegalArgumentException(
					"Property 'serviceInterface' is required");
		}
		// Registering this object as the interceptor routes every method of serviceInterface
		// through invoke.
		ProxyFactory proxyFactory = new ProxyFactory(serviceInterface, this);
		serviceProxy = proxyFactory.getProxy(beanClassLoader);
	}

	/**
	 * Returns null until init has created the proxy.
	 */
	public Object getObject() throws Exception {
		return this.serviceProxy;
	}

	public Class<?> getObjectType() {
		return serviceInterface;
	}

	public boolean isSingleton() {
		return true;
	}

	public Class<?> getServiceInterface() {
		return serviceInterface;
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		Object result = null;
		Method method = methodInvocation.getMethod();
		// The qualified name is used only to label the error messages below.
		String methodName = method.getDeclaringClass().getName() + "."
				+ method.getName();
		if (method.isAnnotationPresent(MQMethod.class)) {
			Object[] objectArr = methodInvocation.getArguments();
			// A call with no arguments is rejected, because the first argument becomes the message
			// body.
			if (objectArr == null || objectArr.length < 1) {
				throw new RuntimeException(
						"The invoke method of remote Rocket MQ Service must contain a parameter which the content is MbfBody node object."
								+ "[method:" + methodName + "]");
			}
			MQMethod annoMethod = method.getAnnotation(MQMethod.class);
			// Only the first argument is sent and any others are ignored; sendRequestMsg returns
			// null, so the proxied method returns null too.
			result = sendRequestMsg(objectArr[0], annoMethod);
		} else {
			throw new RuntimeException(
					"The invoke method of remote Rocket MQ Service undefines 'MQMethod' annotation."
							+ "[method:" + methodName + "]");
		}
		return result;
	}

	/**
	 * 发送请求消息
	 * 
	 * @param mbfBody
	 * @param annoMethod
	 * @return
	 */
	private Object sendRequestMsg(Object mbfBody, MQMethod annoMethod) {
		MbfRequestInput serviceInput = this.mbfRequest.getInput();
		MbfRequestHeader serviceHeader = serviceInput.getMbfHeader();
		MbfRequestHeader localHeader = new MbfRequestHeader();
		// The properties are copied into a new header so that setting the uid below does not
		// change the shared template header; each message gets its own uid.
		BeanUtils.copyProperties(serviceHeader, localHeader);
		localHeader.setUid(RequestIDGenerator.generateMQUid());
		
		MbfRequestInput localInput = new MbfRequestInput();
		localInput.setMbfHeader(localHeader);
		// reqMbfBodyNode from the annotation decides whether the body is wrapped in MbfBody tags
		// (true) or stored as given (false).
		localInput.setMbfBody(mbfBody, annoMethod.reqMbfBodyNode());
		MbfRequest request = new MbfRequest();
		request.setInput(localInput);
		// The request is only handed off and no reply is read, so the result is null.
		this.serviceBeanPostProcessor.requestProcessor(request);
		return null;
	}

	public ClassLoader getBeanClassLoader() {
		return this.beanClassLoader;
	}

	public void setBeanClassLoader(ClassLoader beanClassLoader) {
		this.beanClassLoader = beanClassLoader;
	}

	public void setMbfRequest(MbfRequest mbfRequest) {
		this.mbfRequest = mbfRequest;
	}
	public void setServiceBeanPostProcessor(
			ServiceBeanPostProcessor serviceBeanPostProcessor) {
		this.serviceBeanPostProcessor = serviceBeanPostProcessor;
	}
}
