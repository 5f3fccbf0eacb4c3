package com.jalrinex.dao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * 只读的DAO接口
 *
 */
public interface ReadOnlyDal {
    //
    // query for single row
    //

    /**
     * Query for a single object of the required type for the given SQL id and arguments.
     * 
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @param requiredType the type of the result object
     * @return the result object
     */
    <T> T queryForObject(String sqlId, Map<String, Object> paramMap, Class<T> requiredType);

    /**
     * Query for a single object of the required type for the given SQL id and arguments.
     * 
     * @param sqlId SQL 的 id
     * @param param the named parameters
     * @param requiredType the type of the result object
     * @return the result object
     */
    <T> T queryForObject(String sqlId, Object param, Class<T> requiredType);

    /**
     * Query for a single object mapped by the row mapper for the given SQL id and arguments.
     * 
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @param rowMapper maps the row to the result object
     * @return the result object
     */
    <T> T queryForObject(String sqlId, Map<String, Object> paramMap, RowMapper<T> rowMapper);

    /**
     * Query for a single object mapped by the row mapper for the given SQL id and arguments.
     * 
     * @param sqlId SQL 的 id
     * @param param the named parameters
     * @param rowMapper maps the row to the result object
     * @return the result object
     */
    <T> T queryForObject(String sqlId, Object param, RowMapper<T> rowMapper);

    /**
     * Query for the row as a Map for the given SQL id and arguments.
     * 
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @return the result Map (one entry for each column)
     */
    Map<String, Object> queryForMap(String sqlId, Map<String, Object> paramMap);

    /**
     * Query for the row as a Map for the given SQL id and arguments.
     * 
     * @param sqlId SQL 的 id
     * @param param the named parameters
     * @return the result Map (one entry for each column)
     */
    Map<String, Object> queryForMap(String sqlId, Object param);

    //
    // query for list of rows
    //

    /**
     * Query for a list of objects of the required type for the given SQL id and
     * arguments.
     * 
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @param requiredType the type of the result objects
     * @return a List with one object per row
     */
    <T> List<T> queryForList(String sqlId, Map<String, Object> paramMap, Class<T> requiredType);

    /**
     * Query for a list of objects of the required type for the given SQL id and
     * arguments.
     * 
     * @param sqlId SQL 的 id
     * @param param the named parameters
     * @param requiredType the type of the result objects
     * @return a List with one object per row
     */
    <T> List<T> queryForList(String sqlId, Object param, Class<T> requiredType);

    /**
     * Query for a list of rows as a List of Maps for the given SQL id and
     * arguments.
     * 
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @return a List of Maps(one entry for each column), with one Map per row
     */
    List<Map<String, Object>> queryForList(String sqlId, Map<String, Object> paramMap);

    /**
     * Query for a list of rows as a List of Maps for the given SQL id and
     * arguments.
     * 
     * @param sqlId SQL 的 id
     * @param param the named parameters
     * @return a List of Maps(one entry for each column), with one Map per row
     */
    List<Map<String, Object>> queryForList(String sqlId, Object param);

    /**
     * Query for a list of objects mapped by the row mapper for the given SQL id and
     * arguments.
     * 
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @param rowMapper maps each row to a result object
     * @return a List with one object per row
     */
    <T> List<T> queryForList(String sqlId, Map<String, Object> paramMap, RowMapper<T> rowMapper);

    /**
     * Query for a list of objects mapped by the row mapper for the given SQL id and
     * arguments.
     * 
     * @param sqlId SQL 的 id
     * @param param the named parameters
     * @param rowMapper maps each row to a result object
     * @return a List with one object per row
     */
    <T> List<T> queryForList(String sqlId, Object param, RowMapper<T> rowMapper);

    /**
     * 普通分页方法
     *
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @return {@link Page}
     */
    Page<?> queryForListPage(String sqlId, Map<String, Object> paramMap);

    /**
     * 下推优化的分页方法，即先生成分页SQL，再根据分库路由规则执行。
     *
     * @param sqlId SQL 的 id
     * @param paramMap a map containing named parameters
     * @param count 总记录数，这个自己按需传递。
     * @return {@link Page}
     */
    Page<?> queryForListPage(String sqlId, Map<String, Object> paramMap, int count);

}
