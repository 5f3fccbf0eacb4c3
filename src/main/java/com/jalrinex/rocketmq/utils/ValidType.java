/*
 * Three constants whose getValidType returns 0, 1 or 2 respectively.
 */
package com.jalrinex.rocketmq.utils;

/**
 * <p>文件名称: ValidType.java </p>
 * <p>文件描述: XML报文中Body的第一个节点的valid属性</p>
 */
public enum ValidType {
	ZERO(0),
	ONE(1),
	TWO(2);
	
	private int validType;
	
	private ValidType(int validType) {
		this.validType = validType;
	}
	
	public int getValidType() {
		return validType;
	}
}
