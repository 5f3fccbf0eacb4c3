/*
 * Loads SQL statements from XML resources into a map supplied by the caller, one entry per sql
 * element under the root. A single shared instance does the work, and it keeps no state between
 * calls.
 */
package com.jalrinex.dao;

import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;

/**
 * SQL XML 解析器：&lt;sqlMap namespace="NS"&gt;&lt;sql id="ID"&gt;SQL&lt;/sql&gt;&lt;/sqlMap&gt;，
 * 每条 SQL 以 NS.ID 为 key 放入容器
 */
public class XmlParser {

    private static final XmlParser INSTANCE = new XmlParser();

    private XmlParser() {
    }

    public static XmlParser getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void parse(Resource[] resources, Map<String, SqlBean> container) {
        // Resources are read in array order, so a later statement with the same namespace.id
        // replaces an earlier one in the container.
        for (Resource resource : resources) {
            try {
                Document document = new SAXReader().read(resource.getInputStream());
                Element root = document.getRootElement();
                String namespace = root.attributeValue("namespace");
                for (Element sql : (List<Element>) root.elements("sql")) {
                    // A root without a namespace attribute yields keys such as null.ID, because
                    // the null is concatenated as text.
                    String id = namespace + "." + sql.attributeValue("id");
                    // getText keeps the whitespace and line breaks around the SQL body untrimmed.
                    container.put(id, new SqlBean(id, sql.getText()));
                }
            } catch (Exception e) {
                // Any failure ends the whole call. Entries already put stay in the container,
                // including earlier ones from the file that failed.
                throw new RuntimeException("parse sql xml " + resource + " error: " + e.getMessage(), e);
            }
        }
    }
}
