/*
 * Base runtime exception that carries an ExceptionBean resolved from a registered code, plus the
 * current system name and optional payload data. Its message is the bean's msg, and result() turns
 * the data into an error ZLResult.
 */
package com.jalrinex.exception;

import com.jalrinex.bean.ZLResult;
import com.jalrinex.util.CommonConfig;
import com.zl.bean.ExceptionBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceException extends AbstractServiceExceptionConfig {
    private static final Logger logger = LoggerFactory.getLogger(AbstractServiceException.class);
    private String system;
    private Object data;
    private ExceptionBean exceptionBean;

    public AbstractServiceException(String errorCode) {
        // The code is looked up twice, once for the message and once for the field; for an
        // unregistered code, each lookup builds a separate unknown bean.
        super(AbstractServiceExceptionConfig.getExceptionBean(errorCode).getMsg());
        system = CommonConfig.CURRENT_SYSTEM;
        this.exceptionBean = AbstractServiceExceptionConfig.getExceptionBean(errorCode);
    }

    public AbstractServiceException(ExceptionBean exceptionBean) {
        super(exceptionBean.getMsg());
        system = CommonConfig.CURRENT_SYSTEM;
        this.exceptionBean = exceptionBean;
    }

    public AbstractServiceException(String errorCode,Object data){
        this(errorCode);
        this.data = data;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ExceptionBean getExceptionBean() {
        return exceptionBean;
    }

    public void setExceptionBean(ExceptionBean exceptionBean) {
        this.exceptionBean = exceptionBean;
    }

    /**
     * Only data is copied into the result; the exception bean and system name are not.
     */
    public ZLResult result(){
        ZLResult result = ZLResult.Error();
        result.setData(getData());
        return result;
    }
}
