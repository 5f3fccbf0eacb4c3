/*
 * Redis client over several shards that builds one connection pool when it is constructed. It runs
 * each caller action on a connection borrowed from that pool.
 */
package com.jalrinex.redis.impl;

import com.jalrinex.redis.intf.ShardedJedisAction;
import com.jalrinex.redis.intf.ShardedJedisClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * 基于 ShardedJedisPool 的分片客户端，shardConfig 形如 host:port[,host:port...]
 */
public class ShardedJedisClientImpl implements ShardedJedisClient {

  private final ShardedJedisPool pool;

  public ShardedJedisClientImpl(String name, String shardConfig) {
    List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
    // Each comma-separated entry is trimmed and split on the colon, so "h1:6379, h2:6380" gives
    // two shards. An entry without a port throws ArrayIndexOutOfBoundsException, and a non-numeric
    // port throws NumberFormatException; either one stops construction.
    for (String hostAndPort : shardConfig.split(",")) {
      String[] parts = hostAndPort.trim().split(":");
      shards.add(new JedisShardInfo(parts[0], Integer.parseInt(parts[1])));
    }
    // Pool limits are the commons-pool defaults.
    this.pool = new ShardedJedisPool(new GenericObjectPoolConfig(), shards);
  }

  /**
   * 从池中借一个连接执行操作，执行后总是归还
   */
  public <T> T execute(ShardedJedisAction<T> action) {
    ShardedJedis shardedJedis = pool.getResource();
    try {
      return action.doAction(shardedJedis);
    } finally {
      // close hands the connection back to the pool. Without the finally, an exception from the
      // action would keep it borrowed and drain the pool.
      shardedJedis.close();
    }
  }
}
