/*
 * Scans Spring beans after initialization for two MQ annotations and runs the RocketMQ client they
 * need. Beans whose class carries @RocketMQService are collected as MQReceiver jobs, and setters
 * marked @MQWired on any bean receive a cached MQServiceProxy built from the property type's
 * @MQService topic and serviceName. When the owning context refreshes, the jobs are grouped into
 * topic subscriptions, one listener is registered, and the shared consumer and then the producer
 * are started. requestProcessor sends a request with its topic and its serviceName as the tag, and
 * the listener routes incoming messages back to the receiver registered for that pair.
 */
package com.jalrinex.rocketmq;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.client.exception.MQBrokerException;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.common.consumer.ConsumeFromWhere;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.remoting.exception.RemotingException;
import com.jalrinex.rocketmq.annotation.MQService;
import com.jalrinex.rocketmq.annotation.MQWired;
import com.jalrinex.rocketmq.annotation.RocketMQService;
import com.jalrinex.rocketmq.utils.MQUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;

/**
 * Bean处理后的处理器，主要功能：扫描bean中的MQ标签，进行后续处理
 */
public class ServiceBeanPostProcessor implements BeanPostProcessor, ApplicationContextAware, ApplicationListener, PriorityOrdered, DisposableBean {

	private static final Logger logger = LoggerFactory.getLogger(ServiceBeanPostProcessor.class);

	/**
	 * Kept so that refresh events from other contexts, such as a parent or child, can be told
	 * apart and ignored.
	 */
	private ApplicationContext applicationContext;

	/**
	 * MQ Consumer 参数集合
	 */
	private List<MQJobContext> mqJobList = new ArrayList<MQJobContext>();
	/**
	 * MQServiceProxy 集合
	 */
	private Map<String, MQServiceProxy> mqServiceProxys = new TreeMap<String, MQServiceProxy>();
	/**
	 * MbfRequest 集合
	 */
	private Map<String, MbfRequest> mbfRequestFactoryBeans = new TreeMap<String, MbfRequest>();

	/**
	 * Prevents a second startup when the same context refreshes again; destroy also checks it
	 * before shutting the clients down.
	 */
	private boolean started = false;

	/**
	 * Returned by getOrder; as a PriorityOrdered processor this one is registered ahead of plain
	 * Ordered ones, and this value places it late within the PriorityOrdered group.
	 */
	private int order = Ordered.LOWEST_PRECEDENCE - 2;

	/**
	 * Static, so the one consumer and producer are shared by every instance of this class in the
	 * JVM; the group names and name server come from MQUtil.
	 */
	private static DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(MQUtil.ROCKETMQ_CONSUMERGROUP);

	private static DefaultMQProducer producer = new DefaultMQProducer(MQUtil.ROCKETMQ_PRODUCERGROUP);

	static {
		// Consumer配置
		consumer.setNamesrvAddr(MQUtil.ROCKETMQ_NAMESRVADDR);
		// A consumer group with no stored offset starts from the earliest message the broker still
		// holds, not only from new ones.
		consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
		// Producer配置
		producer.setNamesrvAddr(MQUtil.ROCKETMQ_NAMESRVADDR);
		// Caps outgoing messages at 2 * 1024 * 1024 = 2097152 bytes.
		producer.setMaxMessageSize(2 * 1024 * 1024);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization
	 * (java.lang.Object, java.lang.String)
	 */
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// Scanning waits until after initialization, so the bean passes through here unchanged.
		return bean;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization
	 * (java.lang.Object, java.lang.String)
	 */
	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		// 注册含RocketMQService标签的Bean
		registerMQServerBean(bean, beanName);
		// 接口接引
		wireMqServiceBean(bean, beanName);

		// The same instance is returned; wiring sets properties on it and never replaces the bean
		// with a wrapper.
		return bean;
	}

	/**
	 * 把含RocketMQService标签的Bean，保存到List中
	 * 
	 * @param bean
	 * @param beanName
	 */
	@SuppressWarnings("rawtypes")
	private void registerMQServerBean(Object bean, String beanName) {

		Class clazz = bean.getClass();
		// RocketMQService is not declared @Inherited, so the annotation must sit on the concrete
		// runtime class of the bean itself.
		if (!clazz.isAnnotationPresent(RocketMQService.class))
			return;
		RocketMQService rocketMQService = (RocketMQService) clazz.getAnnotation(RocketMQService.class);
		// Both attributes are needed because the listener matches on topic and serviceName; a bean
		// missing either is logged and skipped rather than registered.
		if (StringUtils.isEmpty(rocketMQService.topic()) || StringUtils.isEmpty(rocketMQService.serviceName())) {
			logger.error("registerMQServerBean error ,because topic or serviceName is empty");
			return;
		}
		// A class carrying @RocketMQService must implement MQReceiver, or this cast throws
		// ClassCastException and creation of that bean fails.
		MQJobContext mqJobContext = new MQJobContext((MQReceiver) bean, rocketMQService.topic(), rocketMQService.serviceName());
		mqJobList.add(mqJobContext);
	}

	/**
	 * 接口接引
	 * 
	 * @param bean
	 * @param beanName
	 * @throws BeansException
	 */
	@SuppressWarnings("rawtypes")
	private void wireMqServiceBean(Object bean, String beanName) throws BeansException {
		Class clazz = bean.getClass();
		BeanInfo bInfo = null;
		try {
			// An introspection failure is wrapped and rethrown, which aborts creation of this
			// bean.
			bInfo = Introspector.getBeanInfo(clazz);
		} catch (IntrospectionException e) {
			throw new RuntimeException("Wiring bean=[" + beanName + "] meet error.", e);
		}

		PropertyDescriptor[] propertyDescriptors = bInfo.getPropertyDescriptors();
		int length = propertyDescriptors.length;
		for (int index = 0; index < length; index++) {
			PropertyDescriptor pd = propertyDescriptors[index];
			Method writeMethod = pd.getWriteMethod();
			// 判断是否有@MQWired注解
			if (writeMethod == null || !writeMethod.isAnnotationPresent(MQWired.class))
				continue;

			Method readMethod = pd.getReadMethod();
			// A property whose getter already returns a value is left alone, so an earlier
			// injection or field initializer wins over the proxy; write-only properties are always
			// wired.
			if (readMethod != null) {
				try {
					Object object = readMethod.invoke(bean);
					if (object != null) {
						continue;
					}
				} catch (Exception ex) {
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}

			/*
			 * 接口接引
			 */
			Class mdpBeanClass = pd.getPropertyType();
			MQServiceProxy proxyBean = null;
			try {
				// The property type must be an @MQService interface; otherwise
				// getMQProxyFactoryBean throws and the error is rewrapped here.
				proxyBean = getMQProxyFactoryBean(mdpBeanClass);
				writeMethod.invoke(bean, proxyBean.getObject());
			} catch (Exception ex) {
				throw new RuntimeException(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * 获取或创建MQ服务接口的代理
	 * 
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	private MQServiceProxy getMQProxyFactoryBean(Class<?> clazz) throws Exception {
		if (!clazz.isAnnotationPresent(MQService.class))
			throw new RuntimeException("The MQWired interface class " + clazz + " has no MQService Annotation.");

		// The key joins hash code and name, for example 12345 and a.Foo give "12345a.Foo", so
		// same-named classes with different hash codes get separate entries.
		String key = clazz.hashCode() + clazz.getName();
		MQServiceProxy proxyBean = this.mqServiceProxys.get(key);

		if (proxyBean != null) {
			logger.debug("getmqProxyFactoryBean--class.getName(): " + clazz.getName() + "--class.hashCode(): " + clazz.hashCode() + "--proxyed class: "
					+ proxyBean.getObjectType() + "--proxy.hashCode(): " + proxyBean.hashCode());
			// A cached proxy is reused only if it was built for this exact Class object; otherwise
			// a new proxy replaces it under the same key.
			if (proxyBean.getObjectType() == clazz) {
				return proxyBean;
			}
		}

		// All setters run before init, and the proxy is cached only after init returns, so a
		// failing init leaves nothing in the cache.
		proxyBean = new MQServiceProxy();
		proxyBean.setMbfRequest(getMqServiceMbfRequest(clazz));
		proxyBean.setServiceInterface(clazz);
		proxyBean.setServiceBeanPostProcessor(this);
		proxyBean.init();
		this.mqServiceProxys.put(key, proxyBean);

		return proxyBean;
	}

	/**
	 * 获取或创建MQ服务接口对应的请求模板
	 * 
	 * @param clazz
	 * @return
	 */
	private MbfRequest getMqServiceMbfRequest(Class<?> clazz) {
		// Uses the same key scheme as the proxy cache, so every proxy created under a given key
		// shares one request template.
		String key = clazz.hashCode() + clazz.getName();
		MbfRequest request = this.mbfRequestFactoryBeans.get(key);
		if (request != null)
			return request;

		// Not null here, because the only caller has already checked for @MQService.
		MQService mqService = clazz.getAnnotation(MQService.class);

		MbfRequestHeader header = new MbfRequestHeader();
		MbfRequestInput input = new MbfRequestInput();
		request = new MbfRequest();

		// Only topic and serviceName are filled in; requestProcessor later reads them back as the
		// message topic and tag.
		header.setTopic(mqService.topic());
		header.setServiceName(mqService.serviceName());
		input.setMbfHeader(header);
		request.setInput(input);
		this.mbfRequestFactoryBeans.put(key, request);

		return request;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.springframework.context.ApplicationContextAware#setApplicationContext
	 * (org.springframework.context.ApplicationContext)
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	private boolean isCurrentApplicationContextRefresh(ApplicationEvent event) {
		// Compares by identity, so refreshes of any other context, for example a child, do not
		// start the clients.
		return (event instanceof ContextRefreshedEvent) && ((ContextRefreshedEvent) event).getApplicationContext() == applicationContext;
	}

	/**
	 * 启动MQJob
	 *
	 * @param event
	 * @see org.springframework.context.ApplicationListener#onApplicationEvent(org.springframework.context.ApplicationEvent)
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {

		if (isCurrentApplicationContextRefresh(event)) {
			// The flag makes startup run once even if this context refreshes repeatedly.
			if (started)
				return;
			started = true;
			// 启动MQ Consumer
			this.startupMQJobList();
			// 启动MQ Producer
			this.startupMQProducer();
		}

	}

	private void startupMQProducer() {
		try {
			// A start failure is only printed, not rethrown, so context startup is not
			// interrupted.
			producer.start();
		} catch (MQClientException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan returning the first job whose topic and serviceName equal the message's topic
	 * and tag, or null when none matches.
	 */
	private MQReceiver getMQReceiver(String topic, String serviceName) {
		if (mqJobList.size() > 0) {
			for (MQJobContext mqJobContext : mqJobList) {
				if (mqJobContext.getTopic().equals(topic) && mqJobContext.getServiceName().equals(serviceName)) {
					return mqJobContext.getMqReceiver();
				}
			}
		}
		return null;
	}

	private void startupMQJobList() {
		// With no registered receivers, nothing is subscribed and the consumer is never started.
		if (mqJobList.size() > 0) {
			// 首先对topic进行分组处理
			Map<String, String> tempMap = new HashMap<String, String>();
			for (MQJobContext mqJobContext : mqJobList) {
				// Joins service names per topic into a tag expression, for example services a and
				// b on topic T give "a || b", which matches a message tagged with either.
				if (tempMap.containsKey(mqJobContext.getTopic())) {
					tempMap.put(mqJobContext.getTopic(), tempMap.get(mqJobContext.getTopic()) + " || " + mqJobContext.getServiceName());
				} else {
					tempMap.put(mqJobContext.getTopic(), mqJobContext.getServiceName());
				}
			}

			// 订阅需要接收MQ信息的 topic 以及 tags 名称
			for (Map.Entry<String, String> item : tempMap.entrySet()) {
				try {
					// A subscription failure aborts startup with a RuntimeException, unlike the
					// start failures.
					consumer.subscribe(item.getKey(), item.getValue());
				} catch (MQClientException e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage());
				}
			}

			// 注册消费监听
			consumer.registerMessageListener(new MessageListenerConcurrently() {
				@Override
				public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
					MessageExt msg = msgs.get(0);
					// The tag carries the serviceName that requestProcessor set, so topic and tag
					// together select the receiver.
					MQReceiver mqReceiver = getMQReceiver(msg.getTopic(), msg.getTags());
					mqReceiver.onMessage(msg);
					// Success is reported as soon as onMessage returns normally.
					return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
				}
			});

			try {
				// A start failure is printed but not rethrown.
				consumer.start();
			} catch (MQClientException e) {
				e.printStackTrace();
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.core.Ordered#getOrder()
	 */
	@Override
	public int getOrder() {
		return this.order;
	}

	/*
	 * 通过Producer发送请求消息
	 */
	public void requestProcessor(MbfRequest request) {
		// The header's topic becomes the message topic and its serviceName the tag, the pair
		// getMQReceiver matches on; the body is toString(false) encoded with the platform default
		// charset.
		Message msg = new Message(request.getInput().getMbfHeader().getTopic(),
		// Message Tag,可理解为Gmail中的标签，对消息进行再归类，方便Consumer指定过滤条件
				request.getInput().getMbfHeader().getServiceName(),
				// Message Body 可以是任何二进制形式的数据,MQ不做干预
				// 需要Producer与Consumer协商好一致的序列化和反序列化方式
				request.toString(false).getBytes());

		try {
			// send blocks until the broker replies; each checked exception it throws is printed
			// and rethrown as a RuntimeException carrying only its message.
			SendResult sendResult = producer.send(msg);

			SendStatus sendStatus = sendResult.getSendStatus();
			if (sendStatus.equals(SendStatus.SEND_OK) || sendStatus.equals(SendStatus.FLUSH_DISK_TIMEOUT) || sendStatus.equals(SendStatus.FLUSH_SLAVE_TIMEOUT)
					|| sendStatus.equals(SendStatus.SLAVE_NOT_AVAILABLE)) {

			}
		} catch (MQClientException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} catch (RemotingException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} catch (MQBrokerException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	@Override
	public void destroy() throws Exception {
		// Clients are shut down only if startup ran; both are static, so this affects every
		// instance sharing them.
		if (started) {
			consumer.shutdown();
			producer.shutdown();
		}

	}

}
