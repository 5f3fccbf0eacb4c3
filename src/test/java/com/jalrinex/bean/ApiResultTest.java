/*
 * Checks the response envelopes and exception lookup: the ZLResult success and error forms,
 * DemoException beans carried into ZLResultTmp, and the fallback bean for unknown codes.
 */
package com.jalrinex.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jalrinex.exception.AbstractServiceExceptionConfig;
import com.jalrinex.exception.DemoException;
import com.zl.bean.ExceptionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ApiResultTest {

    @Test
    public void successTurnsNullValuesIntoEmptyStringsAtEveryDepth() {
        Map<String, Object> inner = new HashMap<>();
        inner.put("b", null);
        List<Object> list = new ArrayList<>();
        list.add(inner);
        Map<String, Object> data = new HashMap<>();
        data.put("a", null);
        data.put("list", list);
        data.put("n", 1);

        // Success is expected to keep the same data object and blank its null map values at every
        // depth, including inside the list. Non-null values such as the Integer 1 stay.
        ZLResult result = ZLResult.Success(data);

        assertEquals("1", result.getSuccess());
        assertSame(data, result.getData());
        assertEquals("", data.get("a"));
        assertEquals("", inner.get("b"));
        assertEquals(1, data.get("n"));
        // A null payload is expected to come back as the empty string.
        assertEquals("", ZLResult.Success(null).getData());
    }

    @Test
    public void errorCodeCarriesItsMessage() {
        // 100010 is one of the codes registered in ServiceException, so its registered message is
        // expected in the result.
        ZLResult result = ZLResult.Error(100010);
        assertEquals("0", result.getSuccess());
        assertEquals(100010, result.getErrorCode());
        assertEquals("请选择要导出的数据！", result.getErrorMsg());
    }

    @Test
    public void businessExceptionCarriesItsBeanIntoTheEnvelope() {
        // The exception's message is expected to be the Chinese text of its bean, and its system
        // to be api.
        DemoException ex = new DemoException("biz.addmember.phonenum.exist");
        assertEquals("新建会员失败，输入的手机号已经存在！", ex.getMessage());
        assertEquals("api", ex.getSystem());

        ZLResultTmp result = ZLResultTmp.Error(ex.getExceptionBean());
        assertEquals("0", result.getSuccess());
        assertEquals("biz.addmember.phonenum.exist", result.getErrorCode());
        assertEquals("新建会员失败，输入的手机号已经存在！", result.getErrorMsg());
        assertEquals("add member fail,phone num already exist", result.getErrorMsgEn());
    }

    @Test
    public void unknownCodeGivesTheUnknownBean() {
        // An unregistered code falls back to a bean coded sys.error.unknown, and an exception
        // built from that code takes the bean's message.
        ExceptionBean bean = AbstractServiceExceptionConfig.getExceptionBean("no.such.code");
        assertEquals("sys.error.unknown", bean.getCode());
        assertEquals("未知异常", new DemoException("no.such.code").getMessage());
    }
}
