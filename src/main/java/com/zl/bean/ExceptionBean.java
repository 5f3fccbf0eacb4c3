/*
 * Immutable, serializable error description with a code string and English and Chinese messages;
 * the Dubbo filter test expects it inside ZLRpcResult.
 */
package com.zl.bean;

import java.io.Serializable;

/**
 * 异常信息：异常码、英文信息及中文信息
 */
public class ExceptionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String enMsg;
    private String msg;

    public ExceptionBean(String code, String enMsg, String cnMsg) {
        this.code = code;
        this.enMsg = enMsg;
        // The cnMsg argument is stored as msg and read back through getMsg.
        this.msg = cnMsg;
    }

    public String getCode() {
        return code;
    }

    public String getEnMsg() {
        return enMsg;
    }

    public String getMsg() {
        return msg;
    }
}
