/*
 * Immutable holder for one page of query results, built in a single constructor call and read
 * through getters.
 */
package com.jalrinex.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果：当前页数据、页数、每页条数及总记录数
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> list;
    private int page;
    private int pageSize;
    /**
     * Total matching rows across all pages, not the size of list.
     */
    private int count;

    public Page(List<T> list, int page, int pageSize, int count) {
        this.list = list;
        this.page = page;
        this.pageSize = pageSize;
        this.count = count;
    }

    public List<T> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCount() {
        return count;
    }
}
