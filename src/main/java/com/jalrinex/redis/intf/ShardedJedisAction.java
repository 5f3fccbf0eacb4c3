/*
 * Callback that runs one operation on a supplied ShardedJedis and returns a result of type T.
 */
package com.jalrinex.redis.intf;

import redis.clients.jedis.ShardedJedis;

/**
 * ShardedJedis分布式操作
 */
public interface ShardedJedisAction<T> {

  T doAction(ShardedJedis shardedJedis);

}
