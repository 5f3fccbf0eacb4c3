/*
 * Business origins of a payment, each tied to an int code; valueOf(int) maps 0 and 1 back to their
 * constants and returns null for any other code.
 */
package com.jalrinex.util;

public enum PayBusinessOriginEnum {
	
	/** 业务来源：短信充值 */
	DCMS_SMS_RECHARGE(0),
	
	/** 业务来源：平台余额充值 */
	DCMS_PLATFORM_RECHARGE(1);
	
	private final int value;

	PayBusinessOriginEnum(int value) {
		this.value = value;
	}

	public static PayBusinessOriginEnum valueOf(int value) {
		switch (value) {
		case 0:
			return DCMS_SMS_RECHARGE;
		case 1:
			return DCMS_PLATFORM_RECHARGE;
		default:
			return null;
		}
	}
}
