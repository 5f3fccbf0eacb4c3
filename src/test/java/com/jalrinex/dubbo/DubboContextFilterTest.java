/*
 * End-to-end test of dubboContextFilter, with a provider and a consumer in one JVM and HM point
 * lines captured from the HM logger. The service throws according to its mode argument. Each test
 * checks that the consumer receives a ZLRpcResult instead of an exception, and that the last point
 * logged says success or failed.
 */
package com.jalrinex.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.jalrinex.exception.DemoException;
import com.jalrinex.exception.ServiceException;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * A provider exporting a service with filter="dubboContextFilter" over the dubbo protocol on
 * 127.0.0.1, no registry, and a consumer calling it by URL.
 */
public class DubboContextFilterTest {

    /**
     * Returns Object so that a ZLRpcResult put in place of a thrown exception fits the declared
     * return type.
     */
    public interface EchoService {
        Object call(String mode);
    }

    public static class EchoServiceImpl implements EchoService {
        @Override
        public Object call(String mode) {
            // Each mode picks one of the three exception kinds these tests cover; any other string
            // returns normally.
            if ("service".equals(mode)) {
                throw new ServiceException(100010);
            } else if ("demo".equals(mode)) {
                throw new DemoException("biz.addmember.phonenum.exist");
            } else if ("other".equals(mode)) {
                throw new IllegalStateException("other");
            }
            return "echo " + mode;
        }
    }

    /**
     * Collects the events logged by HM.push through the logger named HM.
     */
    private static final ListAppender<ILoggingEvent> points = new ListAppender<>();
    private static ServiceConfig<EchoService> service;
    private static ReferenceConfig<EchoService> reference;
    private static EchoService echo;

    @BeforeClass
    public static void export() throws Exception {
        // The appender must be started, or it records nothing.
        points.start();
        ((Logger) LoggerFactory.getLogger("HM")).addAppender(points);
        int port;
        // Port 0 asks the system for a free port, which is released here so that Dubbo can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApplicationConfig application = new ApplicationConfig("jalrinex-test");
        ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
        protocol.setHost("127.0.0.1");
        service = new ServiceConfig<>();
        service.setApplication(application);
        // No registry is used; the consumer connects through the direct URL below.
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(protocol);
        service.setInterface(EchoService.class);
        service.setRef(new EchoServiceImpl());
        // Applies the filter by its Dubbo extension name to this service only.
        service.setFilter("dubboContextFilter");
        service.export();

        reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setInterface(EchoService.class);
        reference.setUrl("dubbo://127.0.0.1:" + port);
        echo = reference.get();
    }

    @AfterClass
    public static void unexport() {
        reference.destroy();
        service.unexport();
    }

    private static String lastPoint() {
        // Takes the newest point, so each test reads the one its own call logged.
        return points.list.get(points.list.size() - 1).getFormattedMessage();
    }

    @Test
    public void normalCallReturnsTheValue() {
        assertEquals("echo hi", echo.call("hi"));
        // HM lines start with the type name rpc, followed by the parameter map.
        assertTrue(lastPoint(), lastPoint().startsWith("rpc ") && lastPoint().contains("result=success"));
    }

    @Test
    public void serviceExceptionComesBackAsItsCode() {
        // ServiceException 100010 keeps its code and the message registered for it.
        ZLRpcResult result = (ZLRpcResult) echo.call("service");
        assertEquals(100010, result.getErrorCode());
        assertEquals("请选择要导出的数据！", result.getErrorMsg());
        assertTrue(lastPoint().contains("result=failed"));
    }

    @Test
    public void businessExceptionComesBackAsItsBean() {
        // The business exception is expected to pass its whole ExceptionBean rather than a numeric
        // code.
        ZLRpcResult result = (ZLRpcResult) echo.call("demo");
        assertEquals("biz.addmember.phonenum.exist", result.getExceptionBean().getCode());
        assertEquals("新建会员失败，输入的手机号已经存在！", result.getExceptionBean().getMsg());
        assertEquals("add member fail,phone num already exist", result.getExceptionBean().getEnMsg());
        assertTrue(lastPoint().contains("result=failed"));
    }

    @Test
    public void otherExceptionComesBackAsSystemError() {
        // Any other exception is expected to map to code 100003 with the message registered for
        // that code.
        ZLRpcResult result = (ZLRpcResult) echo.call("other");
        assertEquals(100003, result.getErrorCode());
        assertEquals("系统异常！", result.getErrorMsg());
        assertTrue(lastPoint().contains("result=failed"));
    }
}
