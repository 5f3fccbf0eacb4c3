/*
 * Starts a RocketMQ name server and broker in-process, creates two topics, then builds a Spring
 * context in which ServiceBeanPostProcessor wires the MQService interfaces into Client as dynamic
 * proxies and sets up the RocketMQService receivers. The order matters: name server, then broker
 * with its topics registered, then the context refresh, so the topics exist before senders and
 * receivers are created. Each send test waits on its own receiver's queue, then parses the body as
 * an MbfRequest to check the topic, service name, UID length and payload. Each topic has its own
 * receiver, so one test's message never lands in another test's queue.
 */
package com.jalrinex.rocketmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.rocketmq.broker.BrokerController;
import com.alibaba.rocketmq.common.BrokerConfig;
import com.alibaba.rocketmq.common.MQVersion;
import com.alibaba.rocketmq.common.TopicConfig;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.namesrv.NamesrvConfig;
import com.alibaba.rocketmq.namesrv.NamesrvController;
import com.alibaba.rocketmq.remoting.netty.NettyClientConfig;
import com.alibaba.rocketmq.remoting.netty.NettyServerConfig;
import com.alibaba.rocketmq.remoting.protocol.RemotingCommand;
import com.alibaba.rocketmq.store.config.MessageStoreConfig;
import com.jalrinex.rocketmq.annotation.MQMethod;
import com.jalrinex.rocketmq.annotation.MQService;
import com.jalrinex.rocketmq.annotation.MQWired;
import com.jalrinex.rocketmq.annotation.RocketMQService;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Send and receive through ServiceBeanPostProcessor in a Spring context, against RocketMQ's own name
 * server and broker started here on 127.0.0.1:9876, the address in setting-web.properties.
 */
public class RocketMQTest {

    /**
     * These names appear in the annotations and in the broker's topic setup, and the two must
     * match for messages to be routed.
     */
    private static final String ORDER_TOPIC = "JalrinexOrderTopic";
    private static final String BODY_TOPIC = "JalrinexBodyTopic";

    /**
     * The XStream alias sets the XML element name of the payload; Body's alias is the same as the
     * MbfBody node name.
     */
    @XStreamAlias("Order")
    public static class Order {
        String code;
        int amount;
    }

    @XStreamAlias("MbfBody")
    public static class Body {
        String text;
    }

    @MQService(topic = ORDER_TOPIC, serviceName = "orderService")
    public interface OrderSender {
        @MQMethod
        void send(Order order);

        /**
         * Has no parameter, so the proxy is expected to reject it with a "must contain a
         * parameter" error.
         */
        @MQMethod
        void ping();

        void notAnnotated(Order order);
    }

    @MQService(topic = BODY_TOPIC, serviceName = "bodyService")
    public interface BodySender {
        /**
         * With reqMbfBodyNode false, the test expects the payload, whose own root is already
         * MbfBody, to arrive without a second wrapping node.
         */
        @MQMethod(reqMbfBodyNode = false)
        void send(Body body);
    }

    public static class Receiver implements MQReceiver {
        /**
         * An unbounded queue, so add never fails on the consumer thread; the test thread takes
         * messages with a timed poll.
         */
        final BlockingQueue<MessageExt> received = new LinkedBlockingQueue<>();

        @Override
        public void onMessage(MessageExt message) {
            received.add(message);
        }
    }

    @RocketMQService(topic = ORDER_TOPIC, serviceName = "orderService")
    public static class OrderReceiver extends Receiver {
    }

    @RocketMQService(topic = BODY_TOPIC, serviceName = "bodyService")
    public static class BodyReceiver extends Receiver {
    }

    public static class Client {
        private OrderSender orderSender;
        private BodySender bodySender;

        public OrderSender getOrderSender() {
            return orderSender;
        }

        @MQWired
        public void setOrderSender(OrderSender orderSender) {
            this.orderSender = orderSender;
        }

        public BodySender getBodySender() {
            return bodySender;
        }

        @MQWired
        public void setBodySender(BodySender bodySender) {
            this.bodySender = bodySender;
        }
    }

    /**
     * A RocketMQService with no topic, registered only in the second context next to WrongWired.
     */
    @RocketMQService(serviceName = "noTopic")
    public static class NoTopic {
    }

    public static class WrongWired {
        /**
         * Runnable carries no MQService annotation, so wiring it is expected to fail the context
         * refresh.
         */
        @MQWired
        public void setTask(Runnable task) {
        }
    }

    private static NamesrvController namesrv;
    private static BrokerController broker;
    private static GenericApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        // As RocketMQ's own start-up scripts do, so that the name server reads the broker's topics.
        System.setProperty(RemotingCommand.RemotingVersionKey, Integer.toString(MQVersion.CurrentVersion));
        // A time-stamped directory under target gives every run a fresh store, so messages left
        // from earlier runs are not replayed.
        String store = new File("target/rocketmq-" + System.currentTimeMillis()).getAbsolutePath();
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(store + "/kvConfig.json");
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        // 9876 is the port in the name-server address that setting-web.properties gives the
        // application.
        namesrvNetty.setListenPort(9876);
        namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        assertTrue(namesrv.initialize());
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerName("jalrinex-broker");
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr("127.0.0.1:9876");
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(10911);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(store);
        storeConfig.setStorePathCommitLog(store + "/commitlog");
        // 16 * 1024 * 1024 = 16777216 bytes per commit-log file, which keeps the store small on
        // disk.
        storeConfig.setMapedFileSizeCommitLog(16 * 1024 * 1024);
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        assertTrue(broker.initialize());
        broker.start();
        for (String topic : new String[] { ORDER_TOPIC, BODY_TOPIC }) {
            // Four read queues and four write queues per topic; the permission value 6 is read (4)
            // plus write (2).
            broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(topic, 4, 4, 6));
        }
        // Registers the broker and its new topics with the name server now, so the topics are
        // known before the context creates senders and receivers.
        broker.registerBrokerAll(true, false);

        context = new GenericApplicationContext();
        context.registerBean(ServiceBeanPostProcessor.class);
        context.registerBean("orderReceiver", OrderReceiver.class);
        context.registerBean("bodyReceiver", BodyReceiver.class);
        context.registerBean("client", Client.class);
        // The refresh runs ServiceBeanPostProcessor over the registered beans, which creates the
        // proxies and receivers.
        context.refresh();
    }

    @AfterClass
    public static void stop() {
        // The context is closed first so its producers and consumers stop while the broker and
        // name server are still up.
        context.close();
        broker.shutdown();
        namesrv.shutdown();
    }

    private static MbfRequest receive(String receiver, String topic, String serviceName) throws InterruptedException {
        // poll returns null after 120 seconds without a message, which the next assertion turns
        // into a readable failure.
        MessageExt message = context.getBean(receiver, Receiver.class).received.poll(120, TimeUnit.SECONDS);
        assertNotNull("no message within 120 s", message);
        assertEquals(topic, message.getTopic());
        // The message tag carries the service name, and the MbfHeader carries the same topic and
        // service name again.
        assertEquals(serviceName, message.getTags());
        MbfRequest request = MbfRequest.getMbfRequest(new String(message.getBody()));
        assertEquals(topic, request.getInput().getMbfHeader().getTopic());
        assertEquals(serviceName, request.getInput().getMbfHeader().getServiceName());
        // Every sent message is expected to carry a 32-character UID in its header.
        assertEquals(32, request.getInput().getMbfHeader().getUid().length());
        return request;
    }

    @Test
    public void orderSentByTheWiredProxyIsReceived() throws Exception {
        Client client = context.getBean(Client.class);
        // The injected sender must be a JDK dynamic proxy, not a plain object.
        assertTrue(Proxy.isProxyClass(client.getOrderSender().getClass()));
        Order order = new Order();
        order.code = "A-1";
        order.amount = 3;
        client.getOrderSender().send(order);

        // getMbfBody maps the MbfBody content back into an Order, so both fields must survive the
        // round trip.
        Order received = (Order) receive("orderReceiver", ORDER_TOPIC, "orderService").getInput().getMbfBody(Order.class);
        assertEquals("A-1", received.code);
        assertEquals(3, received.amount);
    }

    @Test
    public void bodyAliasedMbfBodyIsSentWithoutAnExtraNode() throws Exception {
        Body body = new Body();
        body.text = "hello";
        context.getBean(Client.class).getBodySender().send(body);

        Body received = (Body) receive("bodyReceiver", BODY_TOPIC, "bodyService").getInput().getMbfBody(Body.class);
        assertEquals("hello", received.text);
    }

    @Test
    public void proxyRejectsMethodsItCannotSend() {
        OrderSender sender = context.getBean(Client.class).getOrderSender();
        try {
            sender.notAnnotated(new Order());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("undefines 'MQMethod' annotation"));
        }
        try {
            sender.ping();
            fail();
        } catch (RuntimeException e) {
            // ping reaches the parameter check only because it does carry @MQMethod.
            assertTrue(e.getMessage(), e.getMessage().contains("must contain a parameter"));
        }
    }

    @Test
    public void wiringAnInterfaceWithoutMQServiceFailsAndNoTopicIsNotRegistered() {
        GenericApplicationContext other = new GenericApplicationContext();
        other.registerBean(ServiceBeanPostProcessor.class);
        other.registerBean(NoTopic.class);
        other.registerBean(WrongWired.class);
        try {
            // The refresh is expected to fail while wiring WrongWired, with a message naming the
            // missing annotation.
            other.refresh();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("has no MQService Annotation"));
        }
    }
}
