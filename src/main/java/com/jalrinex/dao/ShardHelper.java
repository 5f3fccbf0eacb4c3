/*
 * Defines the shard names and shard methods, and writes shard routing values into query parameter
 * maps under the lowercase method name, "shardname" or "shardshopcode".
 */
package com.jalrinex.dao;

import java.util.Map;

/**
 * 此类主要是为了分片用的，跟业务无关
 */
public class ShardHelper {
    /**
     * 业务维度分库参数名称
     */
    public static final String BUSINESS_SHARD_PARAM = "shopcode";

    /**
     * 分库的库名字
     */
    public enum ShardName {
        SHARD_DEFAULT,

        // 每次增加店铺库，增加一个枚举
        SHARD1
        , SHARD2

    }

    /**
     * 分库的方式 1. 自定义的字符串 , 2. 业务维度
     */
    public enum ShardMethod {
        /**
         * Lowercased to "shardname", this is both the marker looked for in SQL ids (followed by a
         * dot) and the parameter key that holds the shard name.
         */
        SHARDNAME,

        SHARDSHOPCODE;
    }

    /**
     * 按店铺编码分库
     * 
     * @param params
     *            参数Map
     * @param value
     *            店铺编码
     */

    public static void shardByShopCode(Map<String, Object> params, int value) {

        params.put(ShardMethod.SHARDSHOPCODE.toString().toLowerCase(), value);
    }

    /**
     * 按店铺编码分库，无法解析为数字时使用 -1
     * 
     * @param params
     *            参数Map
     * @param value
     *            店铺编码
     */

    public static void shardByShopCode(Map<String, Object> params, String value) {

        // Falls back to -1 when the text is not a valid int, for example "12a", null or a value
        // beyond int range. The text "0012" becomes 12.
        int supplierCode = -1;

        try {

            supplierCode = Integer.valueOf(value);

        } catch (Exception ex) {

        }

        params.put(ShardMethod.SHARDSHOPCODE.toString().toLowerCase(), supplierCode);

    }

    /**
     * 自定义维度分库
     * 
     * @param params
     *            参数Map
     * @param shardName
     *            {@link com.jalrinex.dao.ShardHelper.ShardName}
     */

    public static void shardByName(Map<String, Object> params, ShardName shardName) {

        // 分库名称，约定使用小写
        params.put(ShardMethod.SHARDNAME.toString().toLowerCase(), shardName.toString().toLowerCase());
    }

    /**
     * 分库总数
     * 
     * @return
     */
    public static int getTotalShardNum() {

        // Counts every ShardName constant, SHARD_DEFAULT included, so the current constants give
        // three.
        return ShardName.values().length;

    }

}
