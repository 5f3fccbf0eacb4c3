/*
 * Builds the uniform response envelope for API calls: static factories create either a success
 * result carrying data, or a failure with success set to "0" plus an error code and message.
 * Success is encoded as the string "1" or "0", not a boolean. Fields that are never set keep
 * empty-string or zero defaults.
 */
package com.jalrinex.bean;

import com.jalrinex.exception.ServiceException;
import com.jalrinex.util.ApiUtil;

import java.io.Serializable;

public class ZLResult implements Serializable {

    private Object data = "";
    private String success = "1";
    private int errorCode = 0;
    private String errorMsg = "";

    private ZLResult() {
    }

    /**
     * A null argument leaves data at its empty-string default, but the argument is still passed to
     * ApiUtil.formatObjectForApi first.
     */
    private ZLResult(Object data) {
        ApiUtil.formatObjectForApi(data);
        if (data != null) {
            this.data = data;
        }
    }

    private ZLResult(String errorMsg) {
        success = "0";
        this.errorMsg = errorMsg;
    }

    private ZLResult(int errorCode) {
        success = "0";
        this.errorCode = errorCode;
        this.errorMsg = ServiceException.getMsg(errorCode);
    }

    private ZLResult(int errorCode, String errorMsg) {
        success = "0";
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static ZLResult Success() {
        return new ZLResult();
    }

    public static ZLResult Success(Object data) {
        return new ZLResult(data);
    }

    /**
     * The "" argument picks the String constructor, so the result has success "0", code 0 and an
     * empty message.
     */
    public static ZLResult Error() {
        return new ZLResult("");
    }

    public static ZLResult Error(String errorMsg) {
        return new ZLResult(errorMsg);
    }

    public static ZLResult Error(int errorCode) {
        return new ZLResult(errorCode);
    }

    public static ZLResult Error(ServiceException ex) {

        return new ZLResult(ex.getCode(), ex.getMsg());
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
     * Setting an error message or code also marks the result as failed, while setSuccess changes
     * only the flag and leaves both error fields as they are.
     */
    public void setErrorMsg(String errorMsg) {
        this.success = "0";
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.success = "0";
        this.errorCode = errorCode;
    }
}
