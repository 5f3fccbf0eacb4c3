/*
 * Stand-in for the sharded DAL client library, which no package registry serves. It holds only the
 * members this project calls, doing the work with Spring JDBC; it is compiled with the library and
 * left out of its jar.
 */
package com.suning.framework.dal.client.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.CallableStatementCreatorFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Runs the statements of its sqlMap files on the data source that the routing picks; the first
 * entry of dataSources is the default.
 */
public class ShardingDalClient implements InitializingBean {

    private Map<String, DataSource> dataSources;

    private Resource[] sqlMapLocations;

    protected Configuration configuration = new Configuration();

    public void setDataSources(Map<String, DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public void setSqlMapLocations(Resource[] sqlMapLocations) {
        this.sqlMapLocations = sqlMapLocations;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        for (Resource resource : sqlMapLocations) {
            Element root = new SAXReader().read(resource.getInputStream()).getRootElement();
            for (Object sql : root.elements("sql")) {
                String id = root.attributeValue("namespace") + "." + ((Element) sql).attributeValue("id");
                configuration.addMappedStatement(new MappedStatement(id, ((Element) sql).getText()));
            }
        }
    }

    private interface Work<T> {
        T run(NamedParameterJdbcTemplate template, String sql, Map<String, Object> params);
    }

    @SuppressWarnings("unchecked")
    private <T> T run(String sqlId, Object param, Work<T> work) {
        Map<String, Object> params = param == null ? new HashMap<String, Object>() : (Map<String, Object>) param;
        String sql = configuration.getMappedStatement(sqlId, true).getBoundSql(params);
        return work.run(new NamedParameterJdbcTemplate(route(sqlId, params)), sql, params);
    }

    private DataSource route(String sqlId, Map<String, Object> params) {
        String shardMethod = configuration.shardMappings.get(sqlId);
        Object value = shardMethod == null ? null : params.get(shardMethod);
        List<DataSource> all = new ArrayList<DataSource>(dataSources.values());
        if (value == null) {
            return all.get(0);
        }
        if ("shardname".equals(shardMethod)) {
            DataSource dataSource = dataSources.get(value.toString());
            if (dataSource == null) {
                throw new IllegalArgumentException("No data source named " + value);
            }
            return dataSource;
        }
        return all.get(Math.floorMod(Integer.parseInt(value.toString()), all.size()));
    }

    public <T> T queryForObject(String sqlId, Map<String, Object> paramMap, Class<T> requiredType) {
        return run(sqlId, paramMap, (template, sql, params) -> template.queryForObject(sql, params, requiredType));
    }

    public <T> T queryForObject(String sqlId, Object param, Class<T> requiredType) {
        return run(sqlId, param, (template, sql, params) -> template.queryForObject(sql, params, requiredType));
    }

    public <T> T queryForObject(String sqlId, Map<String, Object> paramMap, RowMapper<T> rowMapper) {
        return run(sqlId, paramMap, (template, sql, params) -> template.queryForObject(sql, params, rowMapper));
    }

    public <T> T queryForObject(String sqlId, Object param, RowMapper<T> rowMapper) {
        return run(sqlId, param, (template, sql, params) -> template.queryForObject(sql, params, rowMapper));
    }

    public Map<String, Object> queryForMap(String sqlId, Map<String, Object> paramMap) {
        return run(sqlId, paramMap, (template, sql, params) -> template.queryForMap(sql, params));
    }

    public Map<String, Object> queryForMap(String sqlId, Object param) {
        return run(sqlId, param, (template, sql, params) -> template.queryForMap(sql, params));
    }

    public <T> List<T> queryForList(String sqlId, Map<String, Object> paramMap, Class<T> requiredType) {
        return run(sqlId, paramMap, (template, sql, params) -> template.queryForList(sql, params, requiredType));
    }

    public <T> List<T> queryForList(String sqlId, Object param, Class<T> requiredType) {
        return run(sqlId, param, (template, sql, params) -> template.queryForList(sql, params, requiredType));
    }

    public List<Map<String, Object>> queryForList(String sqlId, Map<String, Object> paramMap) {
        return run(sqlId, paramMap, (template, sql, params) -> template.queryForList(sql, params));
    }

    public List<Map<String, Object>> queryForList(String sqlId, Object param) {
        return run(sqlId, param, (template, sql, params) -> template.queryForList(sql, params));
    }

    public <T> List<T> queryForList(String sqlId, Map<String, Object> paramMap, RowMapper<T> rowMapper) {
        return run(sqlId, paramMap, (template, sql, params) -> template.query(sql, params, rowMapper));
    }

    public <T> List<T> queryForList(String sqlId, Object param, RowMapper<T> rowMapper) {
        return run(sqlId, param, (template, sql, params) -> template.query(sql, params, rowMapper));
    }

    public int execute(String sqlId, Map<String, Object> paramMap) {
        return run(sqlId, paramMap, (template, sql, params) -> template.update(sql, params));
    }

    public int execute(String sqlId, Object param) {
        return run(sqlId, param, (template, sql, params) -> template.update(sql, params));
    }

    public Number execute4PrimaryKey(String sqlId, Map<String, Object> paramMap) {
        return run(sqlId, paramMap, (template, sql, params) -> {
            KeyHolder keyHolder = new GeneratedKeyHolder();
            template.update(sql, new MapSqlParameterSource(params), keyHolder);
            return keyHolder.getKey();
        });
    }

    /**
     * The whole batch runs on the data source that its first element routes to.
     */
    public int[] batchUpdate(String sqlId, Map<String, Object>[] batchValues) {
        Object first = batchValues.length == 0 ? null : batchValues[0];
        return run(sqlId, first, (template, sql, params) -> template.batchUpdate(sql, batchValues));
    }

    /**
     * Calls a stored procedure: the :name parameters become ? in the order of sqlParameters, and the
     * result map holds the out parameters by name.
     */
    public Map<String, Object> call(String sqlId, Map<String, Object> paramMap, List<SqlParameter> sqlParameters) {
        return run(sqlId, paramMap, (template, sql, params) -> {
            String callString = NamedParameterUtils.substituteNamedParameters(sql, new MapSqlParameterSource(params));
            return template.getJdbcTemplate().call(
                    new CallableStatementCreatorFactory(callString, sqlParameters).newCallableStatementCreator(params),
                    sqlParameters);
        });
    }
}
