/*
 * Whether a cached value is stored as a list or a map.
 */
package com.jalrinex.cache;

// 对应缓存的类型

public enum CacheEnum {
    LIST, MAP
}
