/*
 * Extends the sharding DAL client so that every query, execute, batch and call passes its
 * parameter map through handleParam first. handleParam fills in or checks the shard routing key
 * before the parent runs the statement. Paging is built on top: getPageParams binds the caller's
 * SQL into text stored as sqlForPage, and page statements in a fixed namespace then count and
 * fetch rows using minRow and maxRow. The shard-name namespace is used when the id contains
 * "shardname."; otherwise the shop-code namespace is used, unmarked ids included. Parameter maps
 * are changed in place, so callers see the added keys.
 */
package com.jalrinex.dao;

import com.suning.framework.dal.client.support.MappedStatement;
import com.suning.framework.dal.client.support.ShardingDalClient;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;

public class ShardingDalPagingExtend extends ShardingDalClient {
    /**
     * 默认分页大小
     */
    private final static int DEFAULT_PAGESIZE = 10;
    /**
     * 参数每页条数
     */
    private static final String PAGESIZE = "pageSize";
    /**
     * 参数页数
     */
    private static final String PAGE = "page";
    /**
     * Any statement under these namespaces contains a shard marker, so the register bean maps it
     * in the same way as the caller's own marked ids.
     */
    private static final String SHOPCODE_NAMESPACE = "shardShopCode.com.wgb.service.impl.BaseDalClient";

    private static final String SHARDNAME_NAMESPACE = "shardName.com.wgb.service.impl.BaseDalClient";
    private static final Logger LOGGER = LoggerFactory.getLogger(ShardingDalPagingExtend.class);

    /**
     * 普通分页方法
     *
     * @param sqlId
     *            SQL 的 id
     * @param paramMap
     *            map containing named parameters
     * @return page list
     */
    public Page<?> queryForListPage(final String sqlId, final Map<String, Object> paramMap) {
        // add Mapper namespace;
        boolean isShardName = sqlId.toLowerCase()
                .contains(ShardHelper.ShardMethod.SHARDNAME.toString().toLowerCase() + ".");
        String sqlNameSpace = isShardName ? SHARDNAME_NAMESPACE : SHOPCODE_NAMESPACE;
        final Map<String, Object> map = getPageParams(sqlId, paramMap);
        String sqlCnt = sqlNameSpace + ".PageSqlCount";
        // The count query goes straight to the parent, because the map already carries the shard
        // key and sqlForPage from getPageParams.
        Map<String, Object> cntMap = super.queryForMap(sqlCnt, map);
        if (MapUtils.isEmpty(cntMap)) {
            LOGGER.debug("Page TOTALCOUNT exception ");
            return null;
        }
        // The count column's Java type varies, so Integer, BigDecimal and Long are each narrowed
        // to int. BigDecimal drops any fraction, and Long keeps only its low 32 bits. Any other
        // type, or a missing column, makes the method return null, the same as an empty count row.
        final Object totalCount = cntMap.get("TOTALCOUNT");
        int count;
        if (totalCount instanceof Integer) {
            count = (int) totalCount;
        } else if (totalCount instanceof BigDecimal) {
            count = ((BigDecimal) totalCount).intValue();
        } else if (totalCount instanceof Long) {
            count = ((Long) totalCount).intValue();
        } else {
            LOGGER.debug("Page TOTALCOUNT exception ");
            return null;
        }
        // With a zero count no page query runs. The Page that comes back holds a null list, page 1
        // and size 10, whatever the caller asked for.
        int page = 1, pageSize = DEFAULT_PAGESIZE;
        List<Map<String, Object>> list = null;
        if (count > 0) {
            page = MapUtils.getIntValue(map, PAGE, 1);
            pageSize = MapUtils.getIntValue(map, PAGESIZE, DEFAULT_PAGESIZE);
            // For page 3 with pageSize 20, minRow is 40 and maxRow is 60. Both go into the map
            // that the page statement receives.
            final int minRow = (page - 1) * pageSize;
            final int maxRow = page * pageSize;
            map.put("minRow", minRow);
            map.put("maxRow", maxRow);
            // pageSize is written back as the int that was read, so a string "20" in the map
            // becomes 20.
            map.put(PAGESIZE, pageSize);
            try {
                list = super.queryForList(sqlNameSpace + ".PageSql", map);
            } catch (RuntimeException e) {
                LOGGER.error(
                        "BaseDalClient.queryForListPage1 Exception:\n" + e.getMessage() + "\nSql is:" + map.get("sqlForPage"));
                throw e;
            }
        }
        return new Page<Map<String, Object>>(list, page, pageSize, count);
    }

    /**
     * 下推优化分页方法
     *
     * @param sqlId
     *            SQL 的 id
     * @param paramMap
     *            map containing named parameters
     * @param count
     *            总记录数
     * @return page list
     */
    public Page<?> queryForListPage(final String sqlId, final Map<String, Object> paramMap, final int count) {

        // The caller's count replaces the count query, so the Page's total is whatever was passed
        // in. A count of zero or below skips the row query altogether.
        boolean isShardName = sqlId.toLowerCase()
                .contains(ShardHelper.ShardMethod.SHARDNAME.toString().toLowerCase() + ".");

        String sqlNameSpace = isShardName ? SHARDNAME_NAMESPACE : SHOPCODE_NAMESPACE;
        // Shard handling and default page values come from getPageParams exactly as in the
        // two-argument form.
        final Map<String, Object> map = getPageParams(sqlId, paramMap);
        int page = 1, pageSize = DEFAULT_PAGESIZE;
        List<Map<String, Object>> list = null;
        if (count > 0) {
            page = MapUtils.getIntValue(map, PAGE, 1);
            pageSize = MapUtils.getIntValue(map, PAGESIZE, DEFAULT_PAGESIZE);
            final int minRow = (page - 1) * pageSize;
            final int maxRow = page * pageSize;
            map.put("minRow", minRow);
            map.put("maxRow", maxRow);
            map.put(PAGESIZE, pageSize);
            try {
                // The parent method is called, as in the form without a count: getPageParams has
                // already handled the shard key, and unmarked ids have none.
                list = super.queryForList(sqlNameSpace + ".PageSql", map);
            } catch (RuntimeException e) {
                LOGGER.error(
                        "BaseDalClient.queryForListPage2 Exception:\n" + e.getMessage() + "\nSql is:" + map.get("sqlForPage"));
                throw e;
            }
        }
        return new Page<Map<String, Object>>(list, page, pageSize, count);
    }

    /**
     * 获取分页的参数包括：page, pageSize和sqlForPage
     * 
     * @param params
     * @return
     */
    private Map<String, Object> getPageParams(String sqlId, Map<String, Object> params) {

        // Shard keys are added before binding, so the bound SQL and the later page queries see the
        // same map.
        params = handleParam(sqlId, params);

        // 获取动态生成的分页SQL
        MappedStatement stmt = super.configuration.getMappedStatement(sqlId, true);
        // getBoundSql turns the caller's statement and parameters into SQL text. That text is kept
        // under sqlForPage for the page statements and the error logs.
        String sql = stmt.getBoundSql(params);
        Map<String, Object> map = null;
        // A non-null map is used as it is, so page, pageSize and sqlForPage are added to the
        // caller's own map.
        if (params == null) {
            map = new HashMap<String, Object>();
        } else {
            map = params;
        }
        // Defaults apply only when the key is absent. A key that is present with a null value is
        // kept, and getIntValue later falls back to the default when it reads it.
        if (!map.containsKey(PAGE)) {
            map.put(PAGE, 1);
        }
        if (!map.containsKey(PAGESIZE)) {
            map.put(PAGESIZE, DEFAULT_PAGESIZE);
        }
        map.put("sqlForPage", sql);
        return map;
    }

    /**
     * 进一步处理参数
     * 
     * @param paramMap
     */
    private Map<String, Object> handleParam(String sqlId, Map<String, Object> paramMap) {
        // With the shop-code marker, a non-empty "shopcode" value is converted by shardByShopCode,
        // so {"shopcode":"0012"} adds shardshopcode=12 and "abc" adds -1. An empty or absent value
        // leaves the key unset unless the caller set it directly.
        if (sqlId.toLowerCase().contains(ShardHelper.ShardMethod.SHARDSHOPCODE.toString().toLowerCase() + ".")) {
            if (paramMap.containsKey(ShardHelper.BUSINESS_SHARD_PARAM)) {
                String shardParam = MapUtils.getString(paramMap, ShardHelper.BUSINESS_SHARD_PARAM);

                if (StringUtils.isNotEmpty(shardParam)) {
                    ShardHelper.shardByShopCode(paramMap, shardParam);
                }
            }
        }
        // With the shard-name marker and no key given, the map defaults to "shard_default", so
        // this marker never triggers the check below.
        if (sqlId.toLowerCase().contains(ShardHelper.ShardMethod.SHARDNAME.toString().toLowerCase() + ".")) {
            if (!paramMap.containsKey(ShardHelper.ShardMethod.SHARDNAME.toString().toLowerCase())) {
                ShardHelper.shardByName(paramMap, ShardHelper.ShardName.SHARD_DEFAULT);
            }
        }
        // The check fails only for a marked id whose key is still missing. Ids without a marker
        // pass through untouched, even with a null map.
        for (ShardHelper.ShardMethod shardItem : ShardHelper.ShardMethod.values()) {
            String shardName = shardItem.toString().toLowerCase();
            if (sqlId.toLowerCase().contains(shardName + ".") && !paramMap.containsKey(shardName)) {
                throw new RuntimeException(
                        "分库参数缺失，请指定分库参数！使用方法：ShardHelper.shardByName(params, ShardHelper.ShardName.SHARD_DEFAULT);或ShardHelper.shardByShopCode(params, value);");
            }
        }
        return paramMap;
    }

    @Override
    public <T> T queryForObject(String sqlId, Map<String, Object> paramMap, Class<T> requiredType) {
        paramMap = handleParam(sqlId, paramMap);

        return super.queryForObject(sqlId, paramMap, requiredType);
    }

    @Override
    public <T> T queryForObject(String sqlId, Object param, Class<T> requiredType) {

        // Because of the cast, the Object overloads accept only a Map or null; the same holds for
        // every Object overload below.
        param = handleParam(sqlId, (Map<String, Object>) param);

        return super.queryForObject(sqlId, param, requiredType);
    }

    @Override
    public <T> T queryForObject(String sqlId, Map<String, Object> paramMap, RowMapper<T> rowMapper) {
        paramMap = handleParam(sqlId, paramMap);

        return super.queryForObject(sqlId, paramMap, rowMapper);
    }

    @Override
    public <T> T queryForObject(String sqlId, Object param, RowMapper<T> rowMapper) {
        param = handleParam(sqlId, (Map<String, Object>) param);

        return super.queryForObject(sqlId, param, rowMapper);
    }

    @Override
    public Map<String, Object> queryForMap(String sqlId, Map<String, Object> paramMap) {
        paramMap = handleParam(sqlId, paramMap);

        return super.queryForMap(sqlId, paramMap);
    }

    @Override
    public Map<String, Object> queryForMap(String sqlId, Object param) {
        param = handleParam(sqlId, (Map<String, Object>) param);

        return super.queryForMap(sqlId, param);
    }

    @Override
    public <T> List<T> queryForList(String sqlId, Map<String, Object> paramMap, Class<T> requiredType) {
        paramMap = handleParam(sqlId, paramMap);

        return super.queryForList(sqlId, paramMap, requiredType);
    }

    @Override
    public <T> List<T> queryForList(String sqlId, Object param, Class<T> requiredType) {
        param = handleParam(sqlId, (Map<String, Object>) param);

        return super.queryForList(sqlId, param, requiredType);
    }

    @Override
    public List<Map<String, Object>> queryForList(String sqlId, Map<String, Object> paramMap) {
        paramMap = handleParam(sqlId, paramMap);

        return super.queryForList(sqlId, paramMap);
    }

    @Override
    public List<Map<String, Object>> queryForList(String sqlId, Object param) {
        param = handleParam(sqlId, (Map<String, Object>) param);
        return super.queryForList(sqlId, param);
    }

    @Override
    public <T> List<T> queryForList(String sqlId, Map<String, Object> paramMap, RowMapper<T> rowMapper) {
        paramMap = handleParam(sqlId, paramMap);
        return super.queryForList(sqlId, paramMap, rowMapper);
    }

    @Override
    public <T> List<T> queryForList(String sqlId, Object param, RowMapper<T> rowMapper) {
        param = handleParam(sqlId, (Map<String, Object>) param);
        return super.queryForList(sqlId, param, rowMapper);
    }

    @Override
    public int execute(String sqlId, Map<String, Object> paramMap) {
        paramMap = handleParam(sqlId, paramMap);
        return super.execute(sqlId, paramMap);
    }

    @Override
    public Number execute4PrimaryKey(String sqlId, Map<String, Object> param) {
        param = handleParam(sqlId, param);
        return super.execute4PrimaryKey(sqlId, param);
    }

    @Override
    public int execute(String sqlId, Object param) {
        param = handleParam(sqlId, (Map<String, Object>) param);
        return super.execute(sqlId, param);
    }

    @Override
    public int[] batchUpdate(String sqlId, Map<String, Object>[] batchValues) {
        // Each batch entry is checked on its own and replaced in the caller's array before the
        // parent runs the batch.
        for (int i = 0; i < batchValues.length; i++) {
            batchValues[i] = handleParam(sqlId, batchValues[i]);
        }
        return super.batchUpdate(sqlId, batchValues);
    }

    @Override
    public Map<String, Object> call(String sqlId, Map<String, Object> paramMap, List<SqlParameter> sqlParameters) {

        paramMap = handleParam(sqlId, paramMap);

        return super.call(sqlId, paramMap, sqlParameters);
    }
}
