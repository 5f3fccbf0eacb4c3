/*
 * Keeps one shared RedisClient per Redis entry and hands them out by name or by CacheEntryEnum.
 * Both clients are created once, when the class loads, from the default and passport shard
 * configuration keys.
 */
package com.jalrinex.cache;

import java.util.HashMap;
import java.util.Map;

public class RedisFactory {

    private static Map<String, RedisClient> redisClientMap = new HashMap<String, RedisClient>();

    private static final String DEFAULT = "default";
    private static final String PASSPORT = "passport";

    static {
        redisClientMap.put(DEFAULT, new RedisClient("default.redis.shardConfig"));
        redisClientMap.put(PASSPORT, new RedisClient("passport.redis.shardConfig"));
    }

    public static RedisClient getDefaultClient() {
        return redisClientMap.get(DEFAULT);
    }

    public static RedisClient getPassportClient() {
        return redisClientMap.get(PASSPORT);
    }

    public static RedisClient getRedisClient(CacheEntryEnum cacheEntryEnum) {
        if (cacheEntryEnum == CacheEntryEnum.PASSPORT) {
            return redisClientMap.get(PASSPORT);
        } else if (cacheEntryEnum == CacheEntryEnum.DEFAULT) {
            return redisClientMap.get(DEFAULT);
        }
        // Only a null argument gets here, since the enum has just the two values tested above.
        return null;
    }
}
