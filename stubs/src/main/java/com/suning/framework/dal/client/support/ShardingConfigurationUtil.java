/*
 * Stand-in for the sharded DAL client library, which no package registry serves. It holds only the
 * members this project calls, doing the work with Spring JDBC; it is compiled with the library and
 * left out of its jar.
 */
package com.suning.framework.dal.client.support;

public class ShardingConfigurationUtil {

    /**
     * Routes the statement by the parameter named shardMethod: "shardname" picks the data source of
     * that name, "shardshopcode" the one at floorMod(value, number of data sources).
     */
    public static void addSqlShardMapping(Configuration configuration, String sqlId, String shardMethod) {
        configuration.shardMappings.put(sqlId, shardMethod);
    }
}
