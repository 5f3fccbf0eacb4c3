/*
 * Wraps each Dubbo call with logging, timing and a metric push, and turns a failed result into a
 * normal one. The call runs through the next invoker, and the elapsed milliseconds go into both
 * the log and the HM record. When the result carries an exception, that exception is mapped into a
 * ZLRpcResult, which is returned as the call's value in its place.
 */
package com.jalrinex.dubbo;

import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcResult;
import com.jalrinex.exception.AbstractServiceException;
import com.jalrinex.exception.ServiceException;
import com.jalrinex.hm.BPType;
import com.jalrinex.hm.HM;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DubboContextFilter implements Filter {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public Result invoke(Invoker<?> invoker, Invocation inv) throws RpcException {
        // The service interface comes from the "interface" attachment; if that attachment is
        // absent, the description starts with the text "null".
        String invokeDesc = inv.getAttachment("interface") + " - " + inv.getMethodName();
        String invokeArguments = Arrays.toString(inv.getArguments());
        logger.info("开始调用【" + invokeDesc + "】 参数：" + invokeArguments);
        long startTime = System.currentTimeMillis();
        // Only exceptions carried inside the result are handled below; anything thrown by invoke
        // itself leaves this method with no mapping and no metric.
        Result result = invoker.invoke(inv);// 执行方法
        long endTime = System.currentTimeMillis();
        long executeTime = endTime - startTime;// 执行时间
        if (result.hasException()) {
            Throwable throwable = result.getException();
            logger.error("业务异常【" + invokeDesc + "】 参数：" + invokeArguments, throwable);
            ZLRpcResult zlRpcResult = new ZLRpcResult();
            // ServiceException is tested first, so a throwable that is also an
            // AbstractServiceException takes the code/message branch; any other type gets the
            // fixed code 100003.
            if (throwable instanceof ServiceException) {
                ServiceException se = (ServiceException) throwable;
                zlRpcResult.setErrorCode(se.getCode());
                zlRpcResult.setErrorMsg(se.getMsg());
            } else if (throwable instanceof AbstractServiceException){
                AbstractServiceException ase = (AbstractServiceException) throwable;
                zlRpcResult.setExceptionBean(ase.getExceptionBean());
            } else {
                zlRpcResult.setErrorCode(100003);
                zlRpcResult.setErrorMsg(ServiceException.getMsg(100003));
            }

            //打点
            Map<String, Object> hmParams = new HashMap<>();
            hmParams.put("url", invokeDesc);
            hmParams.put("handtime", executeTime);
            hmParams.put("result", "failed");
            HM.push(BPType.rpc, hmParams);

            // Wrapping the object in RpcResult means hasException() is false for the caller, who
            // must read the error from the ZLRpcResult instead.
            return new RpcResult(zlRpcResult);
        }

        Map<String, Object> hmParams = new HashMap<>();
        hmParams.put("url", invokeDesc);
        hmParams.put("handtime", executeTime);
        hmParams.put("result", "success");
        HM.push(BPType.rpc, hmParams);

        logger.info("结束调用【" + invokeDesc + "】 调用时间:" + executeTime + "ms");
        return result;
    }
}
