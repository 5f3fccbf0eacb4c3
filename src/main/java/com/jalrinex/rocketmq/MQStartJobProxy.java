/*
 * Measures how long MQStartJobAware jobs take and pushes a metric map with url, handtime in
 * milliseconds and a success or failed result to HM under BPType.mq. There are two routes.
 * newProxyInstance wraps a job in a JDK dynamic proxy whose invoke times every interface method.
 * invokeMethod times one direct startJob call without any proxy. On failure, both routes record
 * the metric and then rethrow, so callers still see the failure.
 */
package com.jalrinex.rocketmq;

import com.jalrinex.hm.BPType;
import com.jalrinex.hm.HM;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class MQStartJobProxy implements InvocationHandler {
    private Object subject;

    public MQStartJobProxy(Object subject) {

        this.subject = subject;

    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object object = null;
        long startTime = System.currentTimeMillis();
        // The url is the target class name plus the method name; for a class com.x.Job calling
        // startJob it is "com.x.Job.startJob".
        String hmUrl = this.subject.getClass().getName() + "." + method.getName();
        try {
            // A reflective call wraps any exception the target throws in an
            // InvocationTargetException.
            object = method.invoke(this.subject, args);
            long endTime = System.currentTimeMillis();
            // Elapsed wall time in milliseconds: a start of 1000 and an end of 1250 give a
            // handtime of 250.
            long executeTime = endTime - startTime;
            Map<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("url", hmUrl);
            hmParams.put("handtime", executeTime);
            hmParams.put("result", "success");
            // The push sits inside the try, so an exception thrown by HM.push also goes to the
            // catch block, which records a failed entry and rethrows.
            HM.push(BPType.mq, hmParams);
        } catch (Exception ex) {
            long endTime = System.currentTimeMillis();
            long executeTime = endTime - startTime;
            Map<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("url", hmUrl);
            hmParams.put("handtime", executeTime);
            hmParams.put("result", "failed");
            HM.push(BPType.mq, hmParams);
            // Unwrapping lets callers see the job's own exception instead of the reflection
            // wrapper.
            throw ex instanceof InvocationTargetException ? ((InvocationTargetException) ex).getTargetException() : ex;
        }

        return object;
    }

    public static MQStartJobAware newProxyInstance(MQStartJobAware obj) {
        InvocationHandler handler = new MQStartJobProxy(obj);
        // The proxy implements only the interfaces declared directly on obj's class, and the cast
        // needs MQStartJobAware to be among them.
        return (MQStartJobAware) Proxy.newProxyInstance(handler.getClass().getClassLoader(), obj.getClass()
            .getInterfaces(), handler);
    }

    public static void invokeMethod(MQStartJobAware mqStartJobAware, Map<String, Object> messageMap) {
        // The url always ends in ".startJob", because this route calls only that method.
        String hmUrl = mqStartJobAware.getClass().getName() + ".startJob";
        long startTime = System.currentTimeMillis();
        try {
            mqStartJobAware.startJob(messageMap);
            long endTime = System.currentTimeMillis();
            long executeTime = endTime - startTime;
            Map<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("url", hmUrl);
            hmParams.put("handtime", executeTime);
            hmParams.put("result", "success");
            HM.push(BPType.mq, hmParams);
        } catch (RuntimeException ex) {
            long endTime = System.currentTimeMillis();
            long executeTime = endTime - startTime;
            Map<String, Object> hmParams = new HashMap<String, Object>();
            hmParams.put("url", hmUrl);
            hmParams.put("handtime", executeTime);
            hmParams.put("result", "failed");
            HM.push(BPType.mq, hmParams);
            throw ex;
        }
    }
    /*
     * 测试入口
     */
    public static void main(String[] args) {
        MQStartJobAware mqStartJobAware = new TestImportJob();
        // Runs the direct timing route with a null message map.
        MQStartJobProxy.invokeMethod(mqStartJobAware, null);

    }
}
