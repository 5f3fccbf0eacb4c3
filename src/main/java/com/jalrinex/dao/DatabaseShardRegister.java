/*
 * Registers shard routing for SQL statements once each sharding DAL client bean has been
 * initialized. Each statement whose id contains, ignoring case, a shard method name followed by a
 * dot gets a mapping keyed by that name in lowercase. ShardHelper writes the same lowercase key
 * into parameter maps.
 */
package com.jalrinex.dao;

import com.suning.framework.dal.client.support.Configuration;
import com.suning.framework.dal.client.support.MappedStatement;
import com.suning.framework.dal.client.support.ShardingConfigurationUtil;
import com.suning.framework.dal.client.support.ShardingDalClient;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * 分库注册类：遍历 ShardingDalClient 中的所有 SQL，
 * 为 id 中含有 shardName. 或 shardShopCode. 的 SQL 注册分库映射
 */
@Component
public class DatabaseShardRegister implements BeanPostProcessor {
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		if (bean instanceof ShardingDalClient) {
			Configuration configuration = ((ShardingDalClient) bean).getConfiguration();
			for (MappedStatement mappedStatement : configuration.getMappedStatements()) {
				String statementId = mappedStatement.getId();
				for (ShardHelper.ShardMethod shardItem : ShardHelper.ShardMethod.values()) {
					String shardName = shardItem.toString().toLowerCase();
					// An id such as "shardShopCode.order.find" matches "shardshopcode.". An id
					// that contains both markers gets two mappings.
					if (statementId.toLowerCase().contains(shardName + ".")) {
						ShardingConfigurationUtil.addSqlShardMapping(configuration, statementId, shardName);
					}
				}
			}

		}
		return bean;
	}

}
