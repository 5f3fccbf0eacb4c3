/*
 * Callback that receives the old and new master HostAndPort when a Redis master switchover
 * happens.
 */
package com.jalrinex.redis.intf;

import redis.clients.jedis.HostAndPort;

/**
 * redis主从发生切换时Listener
 */
public interface MasterChangedListener {

  public void onMasterChanged(HostAndPort oldMaster, HostAndPort newMaster);

}
