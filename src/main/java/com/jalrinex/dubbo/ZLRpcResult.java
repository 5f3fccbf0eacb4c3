/*
 * Serializable result sent to a Dubbo consumer in place of a thrown exception. The Dubbo filter
 * test expects a numeric code and message for ServiceException and for other errors, and an
 * ExceptionBean for business exceptions.
 */
package com.jalrinex.dubbo;

import com.zl.bean.ExceptionBean;

import java.io.Serializable;

/**
 * 返回给Dubbo消费方、代替异常的结果
 */
public class ZLRpcResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setErrorCode is called.
     */
    private int errorCode;
    private String errorMsg;
    private ExceptionBean exceptionBean;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ExceptionBean getExceptionBean() {
        return exceptionBean;
    }

    public void setExceptionBean(ExceptionBean exceptionBean) {
        this.exceptionBean = exceptionBean;
    }
}
