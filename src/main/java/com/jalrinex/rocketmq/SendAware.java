/*
 * Single-method contract for sending a message given as a String.
 */
package com.jalrinex.rocketmq;

public interface SendAware {
	
	public void send(String msg);
}
