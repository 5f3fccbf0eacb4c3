/*
 * Stand-in for the sharded DAL client library, which no package registry serves. It holds only the
 * members this project calls, doing the work with Spring JDBC; it is compiled with the library and
 * left out of its jar.
 */
package com.suning.framework.dal.client.support;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One statement of a sqlMap file, under the id NS.ID.
 */
public class MappedStatement {

    private static final Pattern PASTED = Pattern.compile("\\$\\{(\\w+)\\}");

    private final String id;
    private final String sql;

    public MappedStatement(String id, String sql) {
        this.id = id;
        this.sql = sql;
    }

    public String getId() {
        return id;
    }

    /**
     * The SQL with each ${name} replaced by the text of that parameter; :name parameters stay.
     */
    @SuppressWarnings("unchecked")
    public String getBoundSql(Object params) {
        Matcher matcher = PASTED.matcher(sql);
        StringBuffer bound = new StringBuffer();
        while (matcher.find()) {
            Object value = params == null ? null : ((Map<String, Object>) params).get(matcher.group(1));
            matcher.appendReplacement(bound, Matcher.quoteReplacement(String.valueOf(value)));
        }
        return matcher.appendTail(bound).toString();
    }
}
