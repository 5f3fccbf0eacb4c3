/*
 * Exercises the cache client against a live Redis. A second, raw Jedis connection reads TTLs, and
 * one fixed key is deleted after each test.
 */
package com.jalrinex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Runs against the Redis on 127.0.0.1:6379 named in setting-web.properties.
 */
public class RedisClientTest {

    private static final String KEY = "jalrinex-test-redis-client";

    private final RedisClient client = RedisFactory.getDefaultClient();
    private final Jedis jedis = new Jedis("127.0.0.1", 6379);

    @After
    public void cleanUp() {
        // Runs after every test, so each test starts without the key; JUnit makes a new instance
        // per test, so each raw connection is closed here.
        jedis.del(KEY);
        jedis.close();
    }

    @Test
    public void factoryHandsOutBothClients() {
        assertSame(RedisFactory.getPassportClient(), RedisFactory.getRedisClient(CacheEntryEnum.PASSPORT));
        assertSame(client, RedisFactory.getRedisClient(CacheEntryEnum.DEFAULT));
        // A null entry is expected to give no client rather than an exception.
        assertNull(RedisFactory.getRedisClient(null));
    }

    @Test
    public void stringsExpireAfterADayOrTheGivenSeconds() {
        client.set(KEY, "v");
        assertEquals("v", client.get(KEY));
        // Without seconds, the value is expected to expire after about a day; 86000 leaves slack
        // under 86400.
        assertTrue(jedis.ttl(KEY) > 86000);
        client.set(KEY, "w", 100);
        assertEquals("w", client.get(KEY));
        assertTrue(jedis.ttl(KEY) <= 100);
        // get with seconds is expected to reset the TTL, raising it from at most 100 to above 400.
        assertEquals("w", client.get(KEY, 500));
        assertTrue(jedis.ttl(KEY) > 400);
        client.expire(KEY, 50);
        assertTrue(jedis.ttl(KEY) <= 50);
        assertTrue(client.exist(KEY));
        assertTrue(((CacheHandler) client).exists(KEY));
        client.del(KEY);
        assertFalse(client.exists(KEY));
        assertNull(client.get(""));
    }

    @Test
    public void countersStartFromZero() {
        // A missing key counts from 0: 0+1=1, 1+5=6, 6-1=5, 5-3=2. decr returns a boxed Long.
        assertEquals(1L, client.incr(KEY));
        assertEquals(6L, client.incr(KEY, 5));
        assertEquals(Long.valueOf(5), client.decr(KEY));
        assertEquals(Long.valueOf(2), client.decr(KEY, 3));
    }

    @Test
    public void hashesAndJsonMaps() {
        // setMap takes the map before the key and is expected to set the day-long TTL as well.
        client.setMap(Collections.singletonMap("f", "1"), KEY);
        assertEquals(Collections.singletonMap("f", "1"), client.getHash(KEY));
        assertTrue(jedis.ttl(KEY) > 86000);
        client.del(KEY);

        Map<String, Object> map = new HashMap<>();
        map.put("name", "n");
        map.put("inner", Collections.singletonMap("x", "y"));
        client.setMapToJedis(map, KEY);
        assertEquals(map, client.getMapFromJedis(KEY));
        // Saving an empty map is expected to leave no key, even though a map was just stored under
        // it.
        client.setMapToJedis(new HashMap<String, Object>(), KEY);
        assertFalse(client.exist(KEY));
    }

    @Test
    public void jsonListsInBothArgumentOrders() {
        List<Map<String, Object>> list = Collections.<Map<String, Object>>singletonList(Collections.<String, Object>singletonMap("a", "1"));
        client.setListToJedis(list, KEY);
        assertTrue(jedis.ttl(KEY) > 86000);
        assertEquals(list, client.getListFromJedis(KEY));
        // Reading a list back is expected to cut its TTL to at most 1800 seconds.
        assertTrue(jedis.ttl(KEY) <= 1800);

        client.setListToJedis(list, 100, KEY);
        assertTrue(jedis.ttl(KEY) <= 100);
        assertEquals(list, client.getListFromJedis(KEY));

        // An empty list is expected to remove the key, after which a read gives null.
        client.setListToJedis(Collections.<Map<String, Object>>emptyList(), 100, KEY);
        assertFalse(client.exist(KEY));
        assertNull(client.getListFromJedis(KEY));
    }
}
