/*
 * Pairs each mode with its ZLConstant key; getText returns that key.
 */
package com.jalrinex.util;

/** 智链模式枚举 */
public enum ZLMode {
	/** 商品模式 */
	COMMODITY(ZLConstant.LOGIN_USER_COMMODITY_MODE), 
	/** 会员模式*/
	MEMBER(ZLConstant.LOGIN_USER_MEMBER_MODE);
	
	private String text;
    
	private ZLMode(String text) {
        this.text = text;
    }

	public String getText(){
		return this.text;
	}
}
