/*
 * Keeps the SQL XML resources and a map from SQL id to parsed SqlBean; parseResource fills the map
 * and getSQL reads it.
 */
package com.jalrinex.dao;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * SQL XML 资源及解析后的 SQL 容器
 */
public class XmlResource {

    private Map<String, SqlBean> sqlContainer = new HashMap<String, SqlBean>();

    private Resource[] resources;

    public synchronized Resource[] getResources() {
        return resources;
    }

    public synchronized void setResources(Resource[] resources) {
        this.resources = resources;
    }

    /**
     * 解析xml文件并将SQL放入容器中。
     */
    protected void parseResource() {
        XmlParser xmlParser = XmlParser.getInstance();
        // Parses into the existing container, so it must run before getSQL is used.
        xmlParser.parse(getResources(), this.sqlContainer);
    }

    /**
     * 根据sqlId从Sql容器中提取sql对象，内容为空时抛出异常
     */
    protected SqlBean getSQL(String sqlId) {
        SqlBean sqlBean = sqlContainer.get(sqlId);
        // A missing id, null content and empty content all end in the same exception.
        if (sqlBean != null && sqlBean.getContent() != null && !"".equals(sqlBean.getContent())) {
            return sqlBean;
        }

        throw new RuntimeException("SQL must be not null.");
    }

}
