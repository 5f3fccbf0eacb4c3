/*
 * Sample business exception that registers one extra code; constructing it with that code works
 * because the class is initialized, running its static block, before the constructor looks the
 * code up.
 */
package com.jalrinex.exception;

import com.jalrinex.dubbo.ZLRpcResult;
import com.zl.bean.ExceptionBean;

public class DemoException extends AbstractServiceException {

    static {
        AddException("biz.addmember.phonenum.exist", "add member fail,phone num already exist", "新建会员失败，输入的手机号已经存在！");
    }

    public DemoException(String errorCode) {
        super(errorCode);
    }

    public DemoException(ExceptionBean exceptionBean) {
        super(exceptionBean);
    }

    public static void main(String[] args) {
        ZLRpcResult zlRpcResult = new ZLRpcResult();
        throw new DemoException(zlRpcResult.getExceptionBean());
    }

}
