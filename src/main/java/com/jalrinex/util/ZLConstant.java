/*
 * String keys for attributes of the logged-in user, namely id, full name, shop code, branch code,
 * branch name and whether the branch is the head office, plus the keys for the commodity and
 * member modes and the two commodity mode codes SSM and CSM. ZLMode reuses the two mode keys.
 */
package com.jalrinex.util;

public class ZLConstant {
	public static final String LOGIN_USER_ID = "loginuserid";
	public static final String LOGIN_USER_FULL_NAME = "loginuserfullname";
	public static final String LOGIN_USER_SHOP_CODE = "shopcode";
	
	public static final String LOGIN_USER_BRANCH_CODE = "loginuserbranchcode";
	public static final String LOGIN_USER_BRANCH_NAME = "loginuserbranchname";
	public static final String LOGIN_USER_BRANCH_ISHEAD = "loginuserbranchishead";
	
	/** 会员所属商品模式 **/
	public static final String LOGIN_USER_COMMODITY_MODE = "commoditymode";

	/** 会员所属会员模式 **/
	public static final String LOGIN_USER_MEMBER_MODE = "membermode";
	
	/** 智链商品模式类型 **/
	/** 1. SSM 仅销售订制礼品 */
	public static final String ZL_MODE_SSM = "SSM";
	/** 2. CSM 仅终端零售品类 */
	public static final String ZL_MODE_CSM = "CSM";
}
