package com.chinamobile.cmecg.mod;

/**
 * 菜单项(详情页的菜单已不用)。
 */
public class MenuItemData {
}
