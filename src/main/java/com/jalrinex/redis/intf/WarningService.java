/*
 * Contract for sending a warning message string and for reading and setting a phones string.
 */
package com.jalrinex.redis.intf;

/**
 * 处理跟报警信息发送的Service
 */
public interface WarningService {
  
  void sendWarningMessage(String msg);
  
  void setPhones(String phones);
  
  String getPhones();
  
}
