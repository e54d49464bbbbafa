/*
 * Short string codes, grouped as top-level pairs and nested classes, that callers compare by
 * value. The nested classes are inner classes, yet they can hold these static fields because each
 * one is a compile-time constant.
 */
package com.cmcc.healthcare.android.independence.app.constants;

/**
 * TOP and NOTICE_TYPE share "0", and BOTTOM and REMIND_TYPE share "1", so a value alone does not
 * say which group it belongs to.
 */
public class Const {
	
	//置顶
	public static final String TOP = "0";
	//普通
	public static final String BOTTOM = "1";
	
	//公告
	public static final String NOTICE_TYPE = "0";
	//提醒
	public static final String REMIND_TYPE = "1";
	
	//分享类型
	public class ShareType{
		public static final String SHARE_URL = "0";
		public static final String SHARE_PIC = "1";
	}
	
	/*推送开关状态*/
	public class  SwitchConstants{
		/**
		 * Here "1" means on, whereas among the top-level pairs "1" is the ordinary, non-pinned
		 * value.
		 */
		public static final String ON = "1";
		public static final String OFF = "0";
	}
	
	public class  FromActivityConstants{
		public static final String FROM_ACTIVITY_FLAG = "fromActivityFlag";
		public static final String ACTIVITY_FINISH = "activityFinish";
		public static final String ACTIVITY_TO_MAIN = "activityToMain";
	}
	
	
	/*发现二级页各个模块分类*/
	public class SecondLevelPageType{
		public static final String JIAN_KANG_ZI_CE = "jian_kang_zi_ce";
		public static final String ZHONG_YI_WEN_ZHEN = "zhong_yi_wen_zhen";
		public static final String TI_JIAN_FU_WU = "ti_jian_fu_wu";
		public static final String FU_YOU_BAO_JIAN = "fu_you_bao_jian";
		public static final String XUN_YI_WEN_YAO = "xun_yi_wen_yao";
		public static final String XIN_LI_ZI_XUN = "xin_li_zi_xun";
		public static final String YUN_DONG_JIAN_SHEN = "yun_dong_jian_shen";
		public static final String MAN_BING_GUAN_LI = "man_bing_guan_li";
	}
}
