/*
 * Scope a cache belongs to: system, shop or branch level.
 */
package com.jalrinex.cache;

public enum CacheTypeEnum {
    
    /**
     * 系统级别缓存
     */
    SYSTEM,
    /**
     * 酒商级别缓存
     */
    SHOP,
    /**
     * keyId_分支code级别缓存
     */
    BRANCH
}
