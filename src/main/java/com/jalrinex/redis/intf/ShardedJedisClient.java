/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.jalrinex.redis.intf;

public interface ShardedJedisClient {

}
