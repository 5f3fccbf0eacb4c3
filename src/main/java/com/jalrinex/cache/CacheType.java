/*
 * Describes one cache: the key it is stored under, whether its value is a list or a map, the bean
 * name it relates to, the level (system, shop or branch) it is scoped at, and which Redis entry
 * holds it. The entry value matches RedisFactory.getRedisClient, which turns DEFAULT or PASSPORT
 * into a client. All fields stay mutable through setters after construction.
 */
package com.jalrinex.cache;

public class CacheType {

    /**
     * 缓存key
     */
    private String key;
    /**
     * 用map还是list
     */
    private CacheEnum cacheEnum;
    /**
     * 对应bean
     */
    private String beanName;
    /**
     * 对应缓存service
     */
    private CacheTypeEnum cacheTypeEnum;
    /**
     * 缓存入口
     */
    private CacheEntryEnum cacheEntryEnum;
    /**
     * 使用默认缓存入口
     *
     * @param key                key
     * @param cacheEnum          缓存enum
     * @param beanName           bean名称
     * @param cacheTypeEnum      缓存service
     */
    public CacheType(String key, CacheEnum cacheEnum, String beanName, CacheTypeEnum cacheTypeEnum) {
        // The four-argument form fixes the entry to DEFAULT, so a cache can be put on the passport
        // client only through the five-argument constructor or setCacheEntryEnum.
        this(key, cacheEnum, beanName, cacheTypeEnum, CacheEntryEnum.DEFAULT);
    }

    /**
     * @param key                   key
     * @param cacheEnum             map或者list
     * @param beanName              bean名称
     * @param cacheTypeEnum         缓存	 service
     * @param cacheEntryEnum        缓存入口
     */
    public CacheType(String key, CacheEnum cacheEnum, String beanName, CacheTypeEnum cacheTypeEnum, CacheEntryEnum cacheEntryEnum) {
        // No argument is checked, and nulls are stored as given.
        this.key = key;
        this.cacheEnum = cacheEnum;
        this.beanName = beanName;
        this.cacheTypeEnum = cacheTypeEnum;
        this.cacheEntryEnum = cacheEntryEnum;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CacheEnum getCacheEnum() {
        return cacheEnum;
    }

    public void setCacheEnum(CacheEnum cacheEnum) {
        this.cacheEnum = cacheEnum;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public CacheTypeEnum getCacheTypeEnum() {
        return cacheTypeEnum;
    }

    public void setCacheTypeEnum(CacheTypeEnum cacheTypeEnum) {
        this.cacheTypeEnum = cacheTypeEnum;
    }

    public CacheEntryEnum getCacheEntryEnum() {
        return cacheEntryEnum;
    }

    public void setCacheEntryEnum(CacheEntryEnum cacheEntryEnum) {
        this.cacheEntryEnum = cacheEntryEnum;
    }
	
}
