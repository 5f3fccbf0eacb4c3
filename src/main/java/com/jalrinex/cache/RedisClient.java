/*
 * Wraps a sharded Redis client with string, counter, hash and JSON-serialised map and list
 * operations. Each method hands a ShardedJedisAction callback to ShardedJedisClientImpl.execute,
 * which supplies the ShardedJedis that the callback runs its commands on. Writes through set get a
 * one-day expiry unless a time is given, and list reads renew the key for 30 minutes. A null or
 * empty collection is written as a delete, so readers see a missing key rather than an empty
 * value.
 */
package com.jalrinex.cache;

import com.jalrinex.redis.impl.ShardedJedisClientImpl;
import com.jalrinex.redis.intf.ShardedJedisAction;
import com.jalrinex.util.CommonConfig;
import com.jalrinex.util.JsonHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.ShardedJedis;

public class RedisClient implements CacheHandler {

    /**
     * 默认过期时间（秒）
     */
    private static final int REDIS_TIME_SECONDS = 60 * 60 * 24;
    /**
     * 读取列表时续期的时间（秒）
     */
    private static final int SESSION_TIME_SECONDS = 60 * 30;

    private ShardedJedisClientImpl shardedClient;

    public RedisClient(String key) {
        // The same string is passed as the client name and is also used to look up the shard
        // configuration through CommonConfig.
        this.shardedClient = new ShardedJedisClientImpl(key, CommonConfig.getConfigString(key));
    }

    public Long decr(final String key) {
        return shardedClient.execute(new ShardedJedisAction<Long>() {
            @Override
            public Long doAction(ShardedJedis shardedJedis) {
                return shardedJedis.decr(key);
            }
        });
    }

    public Long decr(final String key, final long delta) {
        return shardedClient.execute(new ShardedJedisAction<Long>() {
            @Override
            public Long doAction(ShardedJedis shardedJedis) {
                return shardedJedis.decrBy(key, delta);
            }
        });
    }

    public long incr(final String key) {
        return this.shardedClient.execute(new ShardedJedisAction<Long>() {
            @Override
            public Long doAction(ShardedJedis shardedJedis) {
                return shardedJedis.incr(key);
            }
        });
    }

    public long incr(final String key, final long delta) {
        return this.shardedClient.execute(new ShardedJedisAction<Long>() {
            @Override
            public Long doAction(ShardedJedis shardedJedis) {
                return shardedJedis.incrBy(key, delta);
            }
        });
    }

    public String get(final String key) {
        // A null or empty key returns null without contacting Redis.
        if (StringUtils.isEmpty(key)) {
            return null;
        } else {
            return this.shardedClient.execute(new ShardedJedisAction<String>() {
                @Override
                public String doAction(ShardedJedis shardedJedis) {
                    return shardedJedis.get(key);
                }
            });
        }
    }

    public String get(final String key, final int seconds) {
        if (StringUtils.isEmpty(key)) {
            return null;
        } else {
            return this.shardedClient.execute(new ShardedJedisAction<String>() {
                @Override
                public String doAction(ShardedJedis shardedJedis) {
                    // Reads first and then resets the expiry, so the value returned is the one
                    // seen before the expiry changed. On a missing key, Redis EXPIRE does nothing
                    // and null is returned.
                    String val = shardedJedis.get(key);
                    shardedJedis.expire(key, seconds);
                    return val;
                }
            });
        }
    }

    public void setMap(final Map<String, String> valueMap, final String key) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        shardedClient.execute(new ShardedJedisAction<String>() {
            @Override
            public String doAction(ShardedJedis shardedJedis) {
                // Writes all hash fields with HMSET and then gives the whole hash a one-day
                // expiry, replacing any earlier expiry on that key.
                String val = shardedJedis.hmset(key, valueMap);
                shardedJedis.expire(key, REDIS_TIME_SECONDS);
                return val;
            }
        });

    }

    public Map<String, String> getHash(final String mapKey) {
        return this.shardedClient.execute(new ShardedJedisAction<Map<String, String>>() {
            @Override
            public Map<String, String> doAction(ShardedJedis shardedJedis) {
                return shardedJedis.hgetAll(mapKey);
            }
        });
    }

    public void set(String key, String value) {
        this.set(key, value, REDIS_TIME_SECONDS);
    }

    public void set(final String key, final String value, final int seconds) {
        // An empty key is silently ignored, as in get, while the counter, expire, del and getHash
        // methods pass keys straight to Redis.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        this.shardedClient.execute(

                new ShardedJedisAction<String>() {
                    @Override
                    public String doAction(ShardedJedis shardedJedis) {
                        // SET clears any existing expiry, so the EXPIRE that follows is what
                        // bounds the key's life.
                        String ret = shardedJedis.set(key, value);
                        shardedJedis.expire(key, seconds);
                        return ret;
                    }
                });
    }

    public void expire(final String key, final int seconds) {
        this.shardedClient.execute(
                new ShardedJedisAction<Long>() {
                    @Override
                    public Long doAction(ShardedJedis shardedJedis) {
                        return shardedJedis.expire(key, seconds);
                    }
                });
    }

    public List<Map<String, Object>> getListFromJedis(String mapName) {

        // Uses the renewing read, so each list load extends the key by 30 minutes.
        String objListJson = get(mapName, SESSION_TIME_SECONDS);

        if (!StringUtils.isEmpty(objListJson)) {

            JSONArray jsonArray = JSONArray.fromObject(objListJson);

            // Each array element becomes a HashMap: the stored text [{"id":1},{"id":2}] yields a
            // list of two maps, while [] yields an empty collection and the method returns null.
            Collection<HashMap<String, Object>> sysCollection =
                    JSONArray.toCollection(jsonArray, HashMap.class);

            if (!sysCollection.isEmpty()) {

                List<Map<String, Object>> objList = new ArrayList<Map<String, Object>>();

                for (Iterator<HashMap<String, Object>> iterator = sysCollection.iterator(); iterator
                        .hasNext();) {
                    objList.add(iterator.next());
                }
                return objList;

            }
        }

        return null;
    }

    public void setListToJedis(List<Map<String, Object>> objList, String mapName) {

        // A null or empty list deletes the key instead of storing "[]", and getListFromJedis would
        // also report that as null.
        if (null == objList || objList.isEmpty()) {
            this.del(mapName);
            return;
        }
        JSONArray wareListJson = JSONArray.fromObject(objList);
        this.set(mapName, wareListJson.toString());

    }

    public Map<String, Object> getMapFromJedis(String mapName) {

        // Plain read: unlike the list read, loading a map does not renew its expiry.
        String objMapJson = get(mapName);
        return JsonHandler.getHashData(objMapJson);
    }

    public void setMapToJedis(Map<String, Object> objMap, final String mapName, int seconds) {

        // A null or empty map removes the key, so the cache never holds an empty JSON object.
        if (null == objMap || objMap.isEmpty()) {

            this.del(mapName);
            return;
        }

        JSONObject jsonObject = JSONObject.fromObject(objMap);

        this.set(mapName, jsonObject.toString(), seconds);
    }

    public void setMapToJedis(Map<String, Object> objMap, final String mapName) {


        if (null == objMap || objMap.isEmpty()) {
            this.del(mapName);
            return;
        }


        JSONObject jsonObject = JSONObject.fromObject(objMap);

        // Uses the one-day expiry of set(key, value).
        this.set(mapName, jsonObject.toString());
    }

    public void del(final String key) {
        shardedClient.execute(new ShardedJedisAction<Long>() {
            @Override
            public Long doAction(ShardedJedis shardedJedis) {
                return shardedJedis.del(key);
            }
        });
    }

    public void setListToJedis(List<Map<String, Object>> objList, final int seconds, final String key) {

        if (null == objList || objList.isEmpty()) {
            this.del(key);
            return;
        }
        JSONArray wareListJson = JSONArray.fromObject(objList);
        final String value = wareListJson.toString();

        shardedClient.execute(new ShardedJedisAction<String>() {
            @Override
            public String doAction(ShardedJedis shardedJedis) {
                // SETEX stores the value and its expiry in one command, unlike set, which issues
                // SET and EXPIRE separately.
                return shardedJedis.setex(key, seconds, value);
            }
        });
    }

    @Override
    public boolean exists(String key) {
        // Adapts the boxed Boolean from exist to the interface's primitive boolean.
        return exist(key);
    }

    public Boolean exist(final String key) {
        return shardedClient.execute(new ShardedJedisAction<Boolean>() {
            @Override
            public Boolean doAction(ShardedJedis shardedJedis) {
                return shardedJedis.exists(key);
            }
        });
    }
}
