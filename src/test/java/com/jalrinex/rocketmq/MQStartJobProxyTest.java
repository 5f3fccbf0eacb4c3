/*
 * Checks that MQStartJobProxy, both through the static invokeMethod and through the proxy from
 * newProxyInstance, calls startJob on the target and logs one point to the HM logger per call,
 * marked success or failed. A failing job's own exception must reach the caller unchanged. A
 * logback ListAppender attached in the constructor collects the points, and assertLastPoint reads
 * only the newest event, so each check must come right after the call it verifies.
 */
package com.jalrinex.rocketmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class MQStartJobProxyTest {

    public static class Job implements MQStartJobAware {
        /**
         * Holds the map the last successful call received, so tests can check that the very same
         * instance was passed through.
         */
        Map<String, Object> started;

        @Override
        public void startJob(Map<String, Object> messageMap) {
            // The fail key makes the job throw before started is set, so job.started still holds
            // the earlier ok map.
            if (messageMap.containsKey("fail")) {
                throw new IllegalStateException("boom");
            }
            started = messageMap;
        }
    }

    private final Map<String, Object> ok = Collections.<String, Object>singletonMap("id", 1);
    private final Map<String, Object> failing = Collections.<String, Object>singletonMap("fail", true);
    private final ListAppender<ILoggingEvent> points = new ListAppender<>();

    public MQStartJobProxyTest() {
        // An appender that is not started drops events; the cast to logback's Logger is needed
        // because the slf4j interface has no addAppender.
        points.start();
        ((Logger) LoggerFactory.getLogger("HM")).addAppender(points);
    }

    private void assertLastPoint(String result) {
        String point = points.list.get(points.list.size() - 1).getFormattedMessage();
        // The handtime field and its digits differ from run to run, so they are removed before
        // comparing, turning for example ", handtime=12, url=" into ", url=".
        assertEquals("mq {result=" + result + ", url=" + Job.class.getName() + ".startJob}", point.replaceAll(", handtime=\\d+", ""));
    }

    private void assertFailsWithBoom(Runnable call) {
        try {
            call.run();
            fail();
        } catch (RuntimeException e) {
            // An exact class check rather than instanceof, so an exception wrapped by the proxy
            // would fail the test.
            assertEquals(IllegalStateException.class, e.getClass());
            assertEquals("boom", e.getMessage());
        }
        assertLastPoint("failed");
    }

    @Test
    public void invokeMethodRunsTheJobAndPushesAPoint() {
        Job job = new Job();
        MQStartJobProxy.invokeMethod(job, ok);
        assertSame(ok, job.started);
        assertLastPoint("success");
        assertFailsWithBoom(() -> MQStartJobProxy.invokeMethod(job, failing));
    }

    @Test
    public void proxyInstanceRunsTheJobAndPushesAPoint() {
        Job job = new Job();
        MQStartJobAware proxy = MQStartJobProxy.newProxyInstance(job);
        proxy.startJob(ok);
        assertSame(ok, job.started);
        assertLastPoint("success");
        assertFailsWithBoom(() -> proxy.startJob(failing));
    }
}
