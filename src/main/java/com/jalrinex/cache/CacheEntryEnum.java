/*
 * Chooses the Redis entry a cache lives on: default or passport.
 */
package com.jalrinex.cache;

public enum CacheEntryEnum {

    /**
     * 默认入口
     */
    DEFAULT,
    /**
     * passport入口
     */
    PASSPORT
}
