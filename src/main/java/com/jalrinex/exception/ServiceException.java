/*
 * Unchecked exception carrying an int code and a message; the code-only constructor looks the
 * message up in a static table.
 */
package com.jalrinex.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务异常：错误码及对应的提示信息
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 错误码对应的提示信息
     */
    private static final Map<Integer, String> MSG_MAP = new HashMap<Integer, String>();

    static {
        MSG_MAP.put(100003, "系统异常！");
        MSG_MAP.put(100010, "请选择要导出的数据！");
    }

    private int code;
    private String msg;

    /**
     * Leaves code at its default of 0.
     */
    public ServiceException(String msg) {
        super(msg);
        this.msg = msg;
    }

    /**
     * An unregistered code gives a null message, because the lookup returns null for a missing
     * key.
     */
    public ServiceException(int code) {
        this(getMsg(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static String getMsg(int code) {
        // Also called by the code-only constructor before code is assigned; the int is boxed to an
        // Integer for the lookup.
        return MSG_MAP.get(code);
    }
}
