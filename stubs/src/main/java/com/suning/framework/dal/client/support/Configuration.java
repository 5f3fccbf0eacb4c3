/*
 * Stand-in for the sharded DAL client library, which no package registry serves. It holds only the
 * members this project calls, doing the work with Spring JDBC; it is compiled with the library and
 * left out of its jar.
 */
package com.suning.framework.dal.client.support;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The statements a client loaded, and the shard parameter that routes each registered one.
 */
public class Configuration {

    private final Map<String, MappedStatement> mappedStatements = new LinkedHashMap<String, MappedStatement>();

    final Map<String, String> shardMappings = new HashMap<String, String>();

    void addMappedStatement(MappedStatement statement) {
        mappedStatements.put(statement.getId(), statement);
    }

    public Collection<MappedStatement> getMappedStatements() {
        return mappedStatements.values();
    }

    public MappedStatement getMappedStatement(String id, boolean validateIncompleteStatements) {
        MappedStatement statement = mappedStatements.get(id);
        if (statement == null) {
            throw new IllegalArgumentException("Mapped Statements collection does not contain value for " + id);
        }
        return statement;
    }
}
