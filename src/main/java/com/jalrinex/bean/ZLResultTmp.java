/*
 * Builds an API response envelope like ZLResult, but with a string error code and both a default
 * and an English error message, all taken from an ExceptionBean. Success results keep success "1"
 * and empty error fields, and failures set success to "0".
 */
package com.jalrinex.bean;

import com.jalrinex.util.ApiUtil;
import com.zl.bean.ExceptionBean;

import java.io.Serializable;

/**
 * 处理接口返回值
 */
public class ZLResultTmp implements Serializable {

    private Object data = "";
    private String success = "1";
    private String errorCode = "";
    private String errorMsg = "";
    private String errorMsgEn = "";

    private ZLResultTmp() {
    }

    /**
     * A null argument keeps data as the empty string, after ApiUtil.formatObjectForApi has been
     * called on it.
     */
    private ZLResultTmp(Object data) {
        ApiUtil.formatObjectForApi(data);
        if (data != null) {
            this.data = data;
        }
    }


    /**
     * Copies the code, message and English message from the bean's getters, so a null bean throws
     * NullPointerException here.
     */
    private ZLResultTmp(ExceptionBean exceptionBean) {
        success = "0";
        this.errorCode = exceptionBean.getCode();
        this.errorMsg = exceptionBean.getMsg();
        this.errorMsgEn = exceptionBean.getEnMsg();
    }

    public static ZLResultTmp Success() {
        return new ZLResultTmp();
    }

    public static ZLResultTmp Success(Object data) {
        return new ZLResultTmp(data);
    }

    public static ZLResultTmp Error(ExceptionBean exceptionBean) {
        return new ZLResultTmp(exceptionBean);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Each error setter also switches success to "0".
     */
    public void setErrorMsg(String errorMsg) {
        this.success = "0";
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsgEn() {
        return errorMsgEn;
    }

    public void setErrorMsgEn(String errorMsgEn) {
        this.success = "0";
        this.errorMsgEn = errorMsgEn;
    }

    public void setErrorCode(String errorCode) {
        this.success = "0";
        this.errorCode = errorCode;
    }
}
