package com.jalrinex.util;

/**
 *	系统名称枚举值
 */
public enum SystemEnum {
	/**  分销商管理系统  */
	dcms,
	/**  客户端接口群 */
	acts,
	/** 微信管理系统*/
	wxms,
	/** 用户和权限管理系统*/
	urms,
	/** 微官网管理系统*/
	mbms,	
	/** 支付管理系统*/
	pays,
	/** 供应链系统*/
	fms,
	/** 短信平台*/
	sms, 
    /** 物流快递管理系统*/
    stms,
    /** 销售市场管理系统*/
    salems,
    /** 接口 */
    api,
    /** 基础信息 */
    basic,
    /** 导购历史服务信息管理系统 */
    wsms,
    /** CRM后台系统 */
    srvms,
    /** CRM供应商结算管理系统 */
    cms,
    /** BUG管理系统 */
    bugms,
    /** CRM业务运营管理系统 */
    bosms,
    /** CRM用户任务管理系统 */
    jobms,
    /** btrip */
    osrms
}
