package com.jalrinex.redis.intf;

/**
 * 读写分离策略
 */
public interface RwPolicy {

  /**
   * 把这个key标记为“已经写过”的。
   * 
   * @param key 已经被写过的key
   */
  void keyHasBeenWritten(String key);

  /**
   * 判断key是否可以被读slave。
   * 
   * @param key key list
   * @return if true
   */
  boolean canReadSlave(String... key);

  /**
   * 检查slave和master的数据一致性。
   */
  void check();

}
