package com.jalrinex.util;

/**
 * 内容服务-SMS 常量类
 */
public class SmsConstants {
	
	/** 模板ID：活动消息 */
	public static final String SMS_69285054 = "SMS_69285054";
	
	/** 模板ID：到款短信  */
	public static final String SMS_69285055 = "SMS_69285055";
	
	/** 模板ID：验证码 */
	public static final String SMS_67035040 = "SMS_67035040";
	
	/** 模板ID：会员注册  */
	public static final String SMS_67100539 = "SMS_67100539";
	
	/** 模板ID：会员积分获取短信 */
	public static final String SMS_67130522 = "SMS_67130522";
	
	/** 模板ID：会员运营-优惠券到期 */
	public static final String SMS_67310423 = "SMS_67310423";
	
	/** 模板ID：会员运营-兑换号短信 */
	public static final String SMS_67200454 = "SMS_67200454";
	
}
