/*
 * Immutable pair of a statement key and its SQL text; XmlParser builds the key as namespace.id and
 * stores the element text as it was read.
 */
package com.jalrinex.dao;

/**
 * 一条SQL语句：id及内容
 */
public class SqlBean {

    private String id;
    private String content;

    public SqlBean(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
