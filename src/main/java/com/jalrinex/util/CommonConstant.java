package com.jalrinex.util;

/**
 * <p>文件名称: CommonConstant.java<br>
 *
 */
public class CommonConstant {
    /** 子列表key */
    public static final String CHILD_LIST_KEY = "childList";
    /** 父列表key */
    public static final String PARENT_LIST_KEY = "parentList";

    /**-------------------menu_info begin--------------------**/
    /** 菜单信息tree_id字段:根id=1，其他为字典编码 */
    public static final String MENU_ROOT_ID   = "1";
    /** 菜单类型:0-后台 */
    public static final String MENU_TYPE_COMMON   = "0";
    /** 菜单类型:1-POS*/
    public static final String MENU_TYPE_POS   = "1";
    /** 菜单类型:2-价格 */
    public static final String MENU_TYPE_PRICE   = "2";
    /**-------------------menu_info end----------------------------*/

    /**团队编码:001-总部*/
    public static final String GROUP_CODE_HEADQUARTERS = "001";
    /**团队编码:002-自营商*/
    public static final String GROUP_CODE_OWN_STORES = "002";
    /**团队编码:003-加盟商*/
    public static final String GROUP_CODE_FRANCHISEE = "003";


}
