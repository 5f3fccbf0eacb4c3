/*
 * Checks how DBUtil copies parameter maps into strings, how PageUtil cuts a list into pages, and
 * that settings are loaded from setting-web.properties.
 */
package com.jalrinex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrinex.dao.Page;
import com.jalrinex.rocketmq.utils.MQUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParamsAndSettingsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void paramsBecomeStringsOrNull() {
        Map<String, Object> params = new HashMap<>();
        params.put("n", 5);
        params.put("e", "");
        params.put("m", new HashMap<>());
        params.put("l", new ArrayList<>());
        // Numbers become strings, an empty string becomes null with its key kept, map and list
        // values are dropped, and null input gives an empty map.
        Map<String, Object> all = DBUtil.getParams(params);
        assertEquals("5", all.get("n"));
        assertTrue(all.containsKey("e") && all.get("e") == null);
        assertFalse(all.containsKey("m") || all.containsKey("l"));
        assertTrue(DBUtil.getParams(null).isEmpty());

        String[] keys = { "n", "x" };
        // Only the listed keys are copied; a key missing from the source, such as x, is still
        // present with a null value.
        Map<String, Object> picked = DBUtil.getParams(params, keys);
        assertEquals(2, picked.size());
        assertEquals("5", picked.get("n"));
        assertTrue(picked.containsKey("x") && picked.get("x") == null);
        // The array and list variants apply the same selection to each map and return the results
        // as an array.
        assertEquals(picked, DBUtil.getParams(new Map[] { params }, keys)[0]);
        assertEquals(picked, DBUtil.getParams(Collections.singletonList(params), keys)[0]);
        assertNull(DBUtil.getParams((List<Map<String, Object>>) null, keys));

        assertNull(DBUtil.getStringFromMap(params, "e"));
        assertEquals("5", DBUtil.getStringFromMap(params, "n"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsArePaged() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            rows.add(Collections.<String, Object>singletonMap("i", i));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", "3");
        // 25 rows with the page given as the string "3" and the default page size of 10 give rows
        // 20 to 24, so 5 rows.
        Page<?> page = PageUtil.getPageInfo(rows, params);
        assertEquals(5, page.getList().size());
        // The chosen page size is also written back into params under pageSize.
        assertEquals(20, ((Map<String, Object>) page.getList().get(0)).get("i"));
        assertEquals(10, page.getPageSize());
        assertEquals(10, params.get("pageSize"));
        assertEquals(10, PageUtil.getPageInfo(rows, null).getList().size());
        // Page 4 would start at row 30, past the 25 rows, so it is empty; page 0 is empty as well.
        params.put("page", 4);
        assertTrue(PageUtil.getPageInfo(rows, params).getList().isEmpty());
        params.put("page", 0);
        assertTrue(PageUtil.getPageInfo(rows, params).getList().isEmpty());

        // An empty source list gives a page whose list is null, and isEmpty treats that, like a
        // null page, as empty.
        Page<Map<String, Object>> empty = (Page<Map<String, Object>>) PageUtil.getPageInfo(new ArrayList<Map<String, Object>>(), null);
        assertNull(empty.getList());
        assertTrue(PageUtil.isEmpty(empty));
        assertTrue(PageUtil.isEmpty(null));
        assertFalse(PageUtil.isEmpty((Page<Map<String, Object>>) page));
    }

    @Test
    public void settingsComeFromSettingWebProperties() {
        assertEquals("testvalue", SettingWebProperties.testkey);
        assertEquals("127.0.0.1:9876", MQUtil.ROCKETMQ_NAMESRVADDR);
        assertEquals("jalrinex-consumer", MQUtil.ROCKETMQ_CONSUMERGROUP);
        assertEquals("jalrinex-producer", MQUtil.ROCKETMQ_PRODUCERGROUP);
        // 2097152 is 2 * 1024 * 1024, read as an int.
        assertEquals(2097152, MQUtil.getConfigInt("rocketmq.maxmessagesize"));
        // A properties file that cannot be found yields null, not an exception.
        assertNull(PropConfig.loadConfig("no-such-file.properties"));
    }
}
