/*
 * Cache operations over named keys: maps and lists of maps, plain strings with optional expiry
 * seconds, and existence checks, all implemented by RedisClient.
 */
package com.jalrinex.cache;

import java.util.List;
import java.util.Map;

public interface CacheHandler {

    void setMapToJedis(Map<String, Object> objMap, String mapName);

    Map<String, Object> getMapFromJedis(String mapName);

    void setListToJedis(List<Map<String, Object>> objList, String mapName);

    List<Map<String, Object>> getListFromJedis(String mapName);

    boolean exists(String key);

    void set(String key, String value, int seconds);

    String get(String key, int seconds);

    void set(String key, String value);

    String get(String key);
}
