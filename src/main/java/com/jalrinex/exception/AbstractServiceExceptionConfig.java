/*
 * Keeps a static registry from error code to ExceptionBean that exception subclasses read and
 * extend. The static block seeds the shared codes. Subclasses add their own codes in their static
 * initializers, which run only when that subclass is first initialized, so before then those codes
 * resolve as unknown.
 */
package com.jalrinex.exception;

import com.zl.bean.ExceptionBean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceExceptionConfig extends RuntimeException {
    private static final Logger logger = LoggerFactory.getLogger(AbstractServiceExceptionConfig.class);

    private static Map<String, ExceptionBean> EXCEPTIONS_MAP = new HashMap<>();

    static {
        AddException("sys.error.network.failure", "system error", "系统异常！");
        AddException("com.error.session.timeout", "session timeout", "抱歉，您无权进行该操作，请先登录！");
        AddException("com.error.without.privilege", "session timeout", "抱歉，您没有访问该功能的权限！");
        AddException("com.error.opera.error", "opera error", "操作异常！");
        AddException("com.error.opera.timeout", "opera timeout", "操作过期，请刷新后重试！");
        AddException("com.error.param.missing", "param missing", "参数缺失！");
        AddException("com.error.param.error", "param error", "参数错误！");
        AddException("com.error.del.required", "del required", "系统内置数据,无法删除！");
        AddException("com.error.del.update.required", "del or update required", "系统内置数据,无法编辑或删除！");
        AddException("com.error.export.empty", "export empty", "请选择要导出的数据！");
        AddException("com.error.yzm.send.interval.short", "yzm send interval too short", "手机验证码发送过于频繁，请您稍后再试");
    }

    public AbstractServiceExceptionConfig(String msg) {
        super(msg);
    }

    /**
     * A null, empty or unregistered code is logged and answered with a fresh "sys.error.unknown"
     * bean, so callers never receive null.
     */
    public static ExceptionBean getExceptionBean(String code) {
        if (StringUtils.isNotEmpty(code)) {
            ExceptionBean exceptionBean = EXCEPTIONS_MAP.get(code);
            if (null != exceptionBean) {
                return exceptionBean;
            }
        }
        logger.error("unknown exception code : " + code);
        return getUnKnownExceptionBean();
    }

    private static ExceptionBean getUnKnownExceptionBean() {
        return new ExceptionBean("sys.error.unknown", "unknown exception", "未知异常");
    }

    /**
     * The first registration wins: a later call with the same code is ignored, so a subclass
     * cannot replace a seeded message.
     */
    public static void AddException(String code, String enMsg, String cnMsg) {
        if (!EXCEPTIONS_MAP.containsKey(code)) {
            EXCEPTIONS_MAP.put(code, new ExceptionBean(code, enMsg, cnMsg));
        }
    }
}
