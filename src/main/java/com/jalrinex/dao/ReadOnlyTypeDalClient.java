/*
 * Offers the sharding paging client through the read-only query interface.
 */
package com.jalrinex.dao;

public class ReadOnlyTypeDalClient extends BaseDalClient implements ReadOnlyDal {
}
