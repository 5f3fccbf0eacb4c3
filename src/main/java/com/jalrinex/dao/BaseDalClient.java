package com.jalrinex.dao;

/**
 * 所有 DAO 的基类，方法均支持分库分表
 */
public class BaseDalClient extends ShardingDalPagingExtend {

}
