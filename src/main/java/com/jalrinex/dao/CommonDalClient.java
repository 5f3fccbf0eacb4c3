/*
 * Holds a sharding paging DAL client and a read-only DAL side by side, so callers can fetch either
 * one through plain getters and setters.
 */
package com.jalrinex.dao;

/**
 * 公共Dao对象
 *
 */
public class CommonDalClient {
	private ShardingDalPagingExtend dalClient;
	private ReadOnlyDal readOnlyDalClient;

	public ShardingDalPagingExtend getDalClient() {
		return dalClient;
	}

	public void setDalClient(ShardingDalPagingExtend dalClient) {
		this.dalClient = dalClient;
	}

	public ReadOnlyDal getReadOnlyDalClient() {
		return readOnlyDalClient;
	}

	public void setReadOnlyDalClient(ReadOnlyDal readOnlyDalClient) {
		this.readOnlyDalClient = readOnlyDalClient;
	}

}
