/*
 * Holds the fixed request addresses the app's HTTP layer reads when it calls the server. Most are
 * built by joining a base host from StaticField (HOST_GUOWU, SITE_CUSTOMS, or HOST_HTML for the
 * integral page) with a path, which comes either from another StaticField constant or from a
 * literal written here. The CMCC department, disease and disease-detail paths at the top start
 * with "s/" and carry no host, so a caller must prefix a base itself. The department path goes
 * with CMCC_DEPARTMENT_PARAMS, whose dictTypeCode key matches the getDictListByDictTypeCode path.
 * Every field is static final, so each value is fixed once and cannot be reassigned.
 */
package com.cmcc.healthcare.android.independence.app.http;

/**
 * Has only static constants and no instance state, so callers read the fields through the class
 * name and never need an object.
 */
public class URLs {

	// ###################### CMCC Version ###########################

	public final static String CMCC_DEPARTMENT_PARAMS = "{dictTypeCode:'DEPARTMENT_DICT'}";
	/**
	 * 获取科室接口
	 */
	public final static String CMCC_DEPARTMENT_URL = "s/sysDict/getDictListByDictTypeCode";// 获取科室接口
	/**
	 * 疾病列表接口
	 */
	public final static String CMCC_DESEASE_URL = "s/diseaseInformation/getDiseaseInfoList";// 疾病列表接口
	/**
	 * 具体某个疾病的信息
	 */
	public final static String CMCC_DESEASE_DETEILS_URL = "s/diseaseInformation/getDiseaseInformationByDiseaseName";// 具体某个疾病的信息
	/**
	 * These four addresses are complete literals rather than StaticField joins, so changing a
	 * StaticField base host does not move them. The first three share one service path prefix and
	 * differ only in their last segment.
	 */
	public static final String URL_GET_SESSIONDATA = "http://203.0.113.10:81/healthcare_service_restful/s/auth/getSessionDataByTicketData";
	public static final String URL_GET_UID = "http://203.0.113.10:81/healthcare_service_restful/s/auth/getUidBySessionData";
	public static final String URL_LOGIN_DOLOGIN_H5 = "http://203.0.113.10:81/healthcare_service_restful/s/auth/verifyLogin";
	/**
	 * Differs from the three lines above in path root as well as in the final segment, since it
	 * does not go through the same service prefix.
	 */
	public static final String URL_UPDATE_SESSIONDATA = "http://203.0.113.10:81/user/getNewTicketData";

	// 登录
	public static final String URL_LOGIN_DOLOGIN = StaticField.LOGIN_URL;
	/**
	 * Joins SITE_CUSTOMS to a literal path ending in ".action", unlike the login address above,
	 * which is taken whole from StaticField with no join.
	 */
	public static final String LOGIN_SUCCESS = StaticField.SITE_CUSTOMS
			+ "/p/space/userLoginLog.action";

	/**
	 * These three GUOWU fields copy full addresses from StaticField without adding any path,
	 * giving the counterparts of the literal login, session-data and session-update addresses.
	 */
	public static final String URL_LOGIN_DOLOGIN_GUOWU = StaticField.LOGIN_URL_GUOWU;
	public static final String URL_GET_SESSIONDATA_GUOWU = StaticField.SESSIONDATA_URL_GUOWU;
	public static final String URL_UPDATE_SESSIONDATA_GUOWU = StaticField.UPDATE_SESSIONDATA_URL_GUOWU;

	// 提醒消息
	public static final String REMIND_LIST = StaticField.HOST_GUOWU + StaticField.REMIND_LIST;
	/**
	 * Each reminder variant joins HOST_GUOWU with the StaticField path of the same name, so
	 * editing that one StaticField path moves only this endpoint.
	 */
	public static final String REMIND_LIST1 = StaticField.HOST_GUOWU + StaticField.REMIND_LIST1;
	public static final String REMIND_LIST2 = StaticField.HOST_GUOWU + StaticField.REMIND_LIST2;
	public static final String UNREAD_NUMBER = StaticField.HOST_GUOWU + StaticField.UNREAD_NUMBER;
	// 更新读取状态
	public static final String UPDATE_READ_STATUS = StaticField.HOST_GUOWU + StaticField.UPDATE_READ_STATUS;
	// 删除提醒项
	public static final String DELETE_REMIND_ITEM = StaticField.HOST_GUOWU + StaticField.DELETE_REMIND_ITEM;

	// H5 注册
	public static final String URL_REGISTER_SUBMIT_H5 = StaticField.SITE_CUSTOMS + StaticField.REGISTER;
	/**
	 * The H5 registration group uses SITE_CUSTOMS as its host, whereas the plain registration
	 * group below joins the same path constants to HOST_GUOWU.
	 */
	public static final String URL_REGISTER_SENDSMS_H5 = StaticField.SITE_CUSTOMS + StaticField.SEND_SMS_CODE_REG;
	/**
	 * Produces the same string as URL_REGISTER_CHECKUSERNAME and URL_REGISTER_CHECKUSERNAME_TEST,
	 * because all three join SITE_CUSTOMS and VERIFY_USERUID.
	 */
	public static final String URL_REGISTER_CHECKUSERNAME_H5 = StaticField.SITE_CUSTOMS + StaticField.VERIFY_USERUID;

	// 注册
	public static final String URL_REGISTER_SUBMIT = StaticField.HOST_GUOWU + StaticField.REGISTER;
	/**
	 * Shares its path constant with URL_REGISTER_SENDSMS_H5 and differs only in host, HOST_GUOWU
	 * instead of SITE_CUSTOMS.
	 */
	public static final String URL_REGISTER_SENDSMS = StaticField.HOST_GUOWU + StaticField.SEND_SMS_CODE_REG;
	/**
	 * Unlike the other two fields in this group, this check stays on SITE_CUSTOMS, so it shares
	 * its host with the H5 version.
	 */
	public static final String URL_REGISTER_CHECKUSERNAME = StaticField.SITE_CUSTOMS + StaticField.VERIFY_USERUID;
	// 测试环境的验证接口
	public static final String URL_REGISTER_CHECKUSERNAME_TEST = StaticField.SITE_CUSTOMS + StaticField.VERIFY_USERUID;
	// 验证手机号码是否重复
	public static final String VERIFY_TELEPHONE = StaticField.HOST_GUOWU + StaticField.VERIFY_TELEPHONE;

	// 找回密码
	public static final String URL_LOGIN_CHECKUSERNAMEANDPHONE = StaticField.SITE_CUSTOMS + StaticField.VALIDATE_UID_AND_TEL;

	/**
	 * The password-recovery fields from here through the SMS sender use SITE_CUSTOMS; the
	 * contact-change and code fields after them switch to HOST_GUOWU.
	 */
	public static final String URL_LOGIN_FINDPWD = StaticField.SITE_CUSTOMS + StaticField.VALIDATE_SMSCODE;

	/**
	 * Joins SITE_CUSTOMS with the NEW_PWD path. URL_LOGIN_SUBMIT_SETNEWPWD below uses a different
	 * host and a different path constant, SET_NEW_PWD.
	 */
	public static final String URL_LOGIN_SUBMIT_NEWPWD = StaticField.SITE_CUSTOMS + StaticField.NEW_PWD;

	/**
	 * Takes its path from SEND_SMS_CODE, while the registration SMS fields use SEND_SMS_CODE_REG,
	 * so the two SMS senders can be pointed at different paths.
	 */
	public static final String URL_FINDPWD_SENDSMS = StaticField.SITE_CUSTOMS + StaticField.SEND_SMS_CODE;

	/**
	 * From here the account-check, code and contact-modification addresses all use HOST_GUOWU,
	 * each joined with its own named StaticField path.
	 */
	public static final String URL_LOGIN_CHECKGETUSERINFO = StaticField.HOST_GUOWU + StaticField.VALIDATE_GET_USER_INFO;

	/**
	 * Three code-sending fields follow: this one uses GET_SMS_CODE, the next GET_EMAIL_CODE, and
	 * URL_GET_SMS_CODE uses GET_PHONE_CODE, so one path can be changed without touching the
	 * others.
	 */
	public static final String URL_GET_SENDSMS = StaticField.HOST_GUOWU + StaticField.GET_SMS_CODE;

	/**
	 * Joins HOST_GUOWU with GET_EMAIL_CODE, which is a different path constant from the
	 * GET_EMAIL_VERIFY_CODE used by URL_GET_VERIFY_COSDE.
	 */
	public static final String URL_GET_SENDEMAIL = StaticField.HOST_GUOWU + StaticField.GET_EMAIL_CODE;

	/**
	 * Despite a name close to URL_GET_SENDSMS, this field is built from GET_PHONE_CODE and not
	 * from GET_SMS_CODE.
	 */
	public static final String URL_GET_SMS_CODE = StaticField.HOST_GUOWU + StaticField.GET_PHONE_CODE;

	/**
	 * Joins HOST_GUOWU with the StaticField UPDATE_NAME path.
	 */
	public static final String URL_UPDATE_NAME = StaticField.HOST_GUOWU + StaticField.UPDATE_NAME;

	/**
	 * The field name is kept exactly as spelled here; any renaming has to cover every place that
	 * reads it.
	 */
	public static final String URL_GET_VERIFY_COSDE = StaticField.HOST_GUOWU + StaticField.GET_EMAIL_VERIFY_CODE;

	/**
	 * This mobile-change field and the email-change field below are built the same way, each
	 * joining HOST_GUOWU with its own DETERMINE_MODIFY path.
	 */
	public static final String URL_DETERMINE_MODIFY_MOBILE = StaticField.HOST_GUOWU + StaticField.DETERMINE_MODIFY_MOBILE;

	/**
	 * Joins HOST_GUOWU with DETERMINE_MODIFY_EMAIL, mirroring the mobile version above.
	 */
	public static final String URL_DETERMINE_MODIFY_EMAIL = StaticField.HOST_GUOWU + StaticField.DETERMINE_MODIFY_EMAIL;

	/**
	 * Joins HOST_GUOWU with the VERIFY_CODE_IS_RIGHT path.
	 */
	public static final String URL_VERIFY_CODE_RIGHT = StaticField.HOST_GUOWU + StaticField.VERIFY_CODE_IS_RIGHT;

	// 重设登录密码
	public static final String URL_LOGIN_SUBMIT_SETNEWPWD = StaticField.HOST_GUOWU + StaticField.SET_NEW_PWD;

	// 基础信息
	public static final String URL_USER_BASE_INFO = StaticField.SITE_CUSTOMS + StaticField.PROFILE_INFO;
	// 查询字典
	public static final String GET_USER_INFO_DICT = StaticField.SITE_CUSTOMS + StaticField.GET_DICT;
	// 修改基础信息
	public static final String EDIT_USER_INFO = StaticField.SITE_CUSTOMS + StaticField.EDIT_PROFILE;
	// 修改头像
	public static final String UPLOAD_USER_ICON = StaticField.SITE_CUSTOMS + StaticField.MODIFY_ICON;

	/**
	 * The GUOWU counterpart of URL_USER_BASE_INFO differs in host and in path constant,
	 * PROFILE_INFO_GUOWU instead of PROFILE_INFO.
	 */
	public static final String URL_USER_BASE_INFO_GUOWU = StaticField.HOST_GUOWU + StaticField.PROFILE_INFO_GUOWU;
	// 修改基础信息
	public static final String EDIT_USER_INFO_GUOWU = StaticField.HOST_GUOWU + StaticField.EDIT_PROFILE_GUOWU;
	// 修改头像
	public static final String UPLOAD_USER_ICON_GUOWU = StaticField.HOST_GUOWU + StaticField.MODIFY_ICON_GUOWU;

	/**
	 * The literal path has no ".action" suffix, unlike the LOGIN_SUCCESS path, so each literal is
	 * sent exactly as written.
	 */
	public static final String VERIFY_USER_ROLE = StaticField.SITE_CUSTOMS + "/p/space/verifyUserRole";

	/**
	 * The archive indicator, health-log and advice addresses all join SITE_CUSTOMS with mixed-case
	 * StaticField names, which are used as they stand.
	 */
	public static final String URL_HEALTH_INDICATOR = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_KEY_Indicator;
	/**
	 * Joins SITE_CUSTOMS with the ARCHIVE_HEALTH_LOG path.
	 */
	public static final String URL_HEALTH_LOG = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_HEALTH_LOG;

	/**
	 * Joins SITE_CUSTOMS with the ARCHIVE_Analyze_Content path.
	 */
	public static final String URL_HEALTH_ADVICE = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_Analyze_Content;

	// 获取应用列表
	public static final String URL_COMMON_APPLIST = StaticField.SITE_CUSTOMS + StaticField.APP_LIST;
	/**
	 * The ad-picture and second app-list fields use HOST_GUOWU, while URL_COMMON_APPLIST just
	 * above uses SITE_CUSTOMS.
	 */
	public static final String URL_AD_PIC = StaticField.HOST_GUOWU + StaticField.AD_PIC;
	/**
	 * Joins HOST_GUOWU with APP_LIST_SECOND, a separate path constant from the APP_LIST used by
	 * URL_COMMON_APPLIST.
	 */
	public static final String URL_COMMON_SECOND_APPLIST = StaticField.HOST_GUOWU + StaticField.APP_LIST_SECOND;

	// 血压列表
	public static final String URL_GET_BLOOD_PRESSURE = StaticField.HOST_GUOWU + StaticField.GET_BLOOD_PRESSURE;
	// 资讯列表
	public static final String URL_HOME_NEWSLIST = StaticField.HOST_GUOWU + StaticField.HOME_NES_LIST;
	// 资讯详情
	public static final String URL_HOME_NEWS_CONTENT = StaticField.HOST_GUOWU + StaticField.HOME_NES_CONTENT;

	// 基本信息
	public static final String URL_ARCHIVE_PROFILE = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_PROFILE;

	// 新接口：基本信息
	public static final String URLARCHIVE_PROFILE_NEW = StaticField.HOST_GUOWU + StaticField.ARCHIVE_PROFILE_NEW;

	// 获取个人既往史
	public static final String URL_HEALTH_MEDICAL_HISTORY = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_GET_Medical_History;

	// 修改个人档案基础信息
	public static final String URL_ARCHIVE_USER_UPDATE = StaticField.SITE_CUSTOMS + StaticField.UPDATE_USER_INFO;

	// 新接口修改个人档案基础信息
	public static final String URL_ARCHIVE_USER_UPDATE_NEW = StaticField.HOST_GUOWU + StaticField.UPDATE_USER_INFO_NEW;

	// 得最新健康数据
	public final static String URL_LATEST_HEALTH_DATA = StaticField.SITE_CUSTOMS + "/p/ehr/getLatestHealthData";
	// 个人既往史新增
	public static final String URL_ARCHIVE_HISTORY_ADD = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_ADD_Medical_History;

	// 既往史列表
	public static final String mMedicalHistoryUrl = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_GET_Medical_History; // 查询
	// 测试环境的既往史列表
	public static final String mMedicalHistoryUrl_Test = StaticField.SITE_CUSTOMS + StaticField.ARCHIVE_GET_Medical_History; // 查询

	// 新既往史
	public static final String URL_GET_EHR_MEDICAL_HISTORY = StaticField.HOST_GUOWU + "/basedata/getEhrMedicalHistory";

	/**
	 * Shares the literal "/basedata" prefix and HOST_GUOWU host with URL_GET_EHR_MEDICAL_HISTORY,
	 * giving a read and add pair that differ only in their last segment.
	 */
	public static final String ADD_EHR_MEDICAL_HISTORY = StaticField.HOST_GUOWU + "/basedata/addEhrMedicalHistory";

	// 消息中心模块

	// 获取提醒
	public static final String GET_SYS_NOTES = StaticField.SITE_CUSTOMS + StaticField.NOTE_LIST;

	// 删除提醒
	public static final String DELETE_NOTE = StaticField.SITE_CUSTOMS + StaticField.DELETE_NOTE;

	// 获取未读取提醒消息
	public static final String UNREAD_NOTES = StaticField.SITE_CUSTOMS + StaticField.UNREAD_NOTE_LIST;

	// 更新提醒状态
	public static final String UPDATE_NOTE_STATUS = StaticField.SITE_CUSTOMS + StaticField.UPDATE_NOTE_STATUS;

	// 端设备管理模块

	// 获取终端设备列表
	public static final String GET_DEVICE_LIST = StaticField.SITE_CUSTOMS + StaticField.DEVICE_LIST;

	// 删除终端设备
	public static final String DELETE_DEVICE = StaticField.SITE_CUSTOMS + StaticField.DELETE_DEVICE;

	// 终端设备添加
	public static final String ADD_DEVICE = StaticField.SITE_CUSTOMS + StaticField.ADD_DEVICE;

	// 终端设备类型
	public static final String DEVICE_TYPE = StaticField.SITE_CUSTOMS + StaticField.DEVICE_TYPE;

	// 链接运营平台

	// 修改密码
	public static final String MODIFY_PWD = StaticField.SITE_CUSTOMS + StaticField.MODIFY_PASSWORD;
	/**
	 * Differs from MODIFY_PWD in both host and path constant, so each password-change address can
	 * be repointed on its own.
	 */
	public static final String MODIFY_PWD_GUOWU = StaticField.HOST_GUOWU + StaticField.MODIFY_PASSWORD_GUOWU;

	// 脉搏波检测
	public static final String URL_STATISTIC = StaticField.SITE_CUSTOMS + "/p/ehr/getStatisticalAnalyzeData.action";

	// 申请接口
	public static final String URL_APPLY_APP = StaticField.SITE_CUSTOMS + StaticField.ACCESS_APPLY;

	// 用户反馈信息
	public static final String UPLOAD_FEEDBACK = StaticField.SITE_CUSTOMS + StaticField.UPLOAD_FEEDBACK;
	// 用户反馈信息类型
	public static final String FEEDBACK_TYPE = StaticField.SITE_CUSTOMS + StaticField.FEEDBACK_TYPE;

	// 获取所有反馈列表
	public static final String FEEDBACK_LIST = StaticField.SITE_CUSTOMS + StaticField.FEEDBACK_LIST;

	// 删除反馈列表
	public static final String DELETE_FEEDBACK = StaticField.SITE_CUSTOMS + StaticField.DELETE_FEEDBACK;

	// 获取更新版本信息
	public static final String VERSION_UPDATE = StaticField.SITE_CUSTOMS + StaticField.UPDATE_VERSION;

	// 下载次数
	public static final String DOWNLOAD_TIMES_SUBMIT = StaticField.SITE_CUSTOMS + "/p/space/updateSoftwareDownloadNum.action";

	// 获取用户未读信息数量
	public static final String UNREAD_NUM = StaticField.SITE_CUSTOMS + "/p/space/unreadMessage";

	/**
	 * CMCC版本更新
	 */
	public static final String CMCC_VERSION_UPDATE = StaticField.HOST_GUOWU + "/c/management/version/checkversion";

	/**
	 * CMCC添加用户反馈
	 */
	public static final String CMCC_ADD_FEEDBACK = StaticField.HOST_GUOWU + "/app/feedback";

	/**
	 * CMCC 添加我的设备
	 */
	public static final String CMCC_ADD_MYDEVICE = StaticField.HOST_GUOWU + "/device/addDevice";

	/**
	 * CMCC 添加我的设备-西门子版本
	 */
	public static final String CMCC_ADD_MYDEVICE_XIMEN = StaticField.HOST_GUOWU + "/device/addDeviceForSiemens";

	/**
	 * CMCC 获取我的设备列表
	 */
	public static final String CMCC_MYDEVICE_LIST = StaticField.HOST_GUOWU + "/device/getMydevice";

	/**
	 * CMCC 获取终端设备列表
	 */
	public static final String CMCC_DEVICE_LIST = StaticField.HOST_GUOWU + "/device/getDevicesNew";

	/**
	 * CMCC 修改设备信息
	 */
	public static final String CMCC_UPDATE_MYDEVICE = StaticField.HOST_GUOWU + "/device/updateDevice";

	/**
	 * CMCC 获取积分详情列表
	 */
	public static final String CMCC_INTEGRA_LIST = StaticField.HOST_GUOWU + "/score/scoredetail";

	/**
	 * CMCC 签到
	 */
	public static final String CMCC_CHECK_IN_IS_SUCCESS = StaticField.HOST_GUOWU + "/score/scoresign";

	/**
	 * CMCC 获取积分签到界面信息
	 */
	public static final String CMCC_CHECK_NUM = StaticField.HOST_GUOWU + "/score/signpage";

	/**
	 * CMCC 积分说明
	 */
	public static final String CMCC_INTEGRA_STATE = StaticField.HOST_HTML + "/h5/static/integral.html";

	/**
	 * CMCC 获取任务列表
	 */
	public static final String CMCC_INTEGRA_GAIN_LIST = StaticField.HOST_GUOWU + "/score/getTask";

	/**
	 * CMCC 邀请好友
	 */
	public static final String CMCC_INVITE_FRIENDS = StaticField.HOST_GUOWU + "/invitation/y/getInvitation";

	/**
	 * CMCC 获取上报时需要使用的腕带清单
	 */
	public static final String CMCC_GET_LIST_URL = StaticField.HOST_GUOWU + "/prop/settingList";

	/**
	 * CMCC 查找手机号对应用户
	 */
	public static final String CMCC_SEARCH_USER = StaticField.HOST_GUOWU + "/circle/finduser";

	/**
	 * CMCC 创建圈子
	 */
	public static final String CMCC_CREATE_CIRCLE = StaticField.HOST_GUOWU + "/circle/creat";

	/**
	 * CMCC 加入圈子
	 */
	public static final String CMCC_JOIN_CIRCLE = StaticField.HOST_GUOWU + "/circle/joincircle";

	/**
	 * CMCC 聊天界面的信息发送和发送图片
	 */
	public static final String CMCC_CHAT_CIRCLE = StaticField.HOST_GUOWU + "/circle/chat";

	/**
	 * CMCC 获取圈子列表
	 */
	public static final String CMCC_GET_CIRCLE_BY_UID = StaticField.HOST_GUOWU + "/circle/findcirclebyuid";

	/**
	 * CMCC 修改圈子名称
	 */
	public static final String CMCC_CHANGE_CIRCLE_NAME = StaticField.HOST_GUOWU + "/circle/changecirclename";

	/**
	 * CMCC 根据id查找圈子
	 */
	public static final String CMCC_FIND_CIRCLE_BY_ID = StaticField.HOST_GUOWU + "/circle";

	/**
	 * CMCC 根据id退出圈子
	 */
	public static final String CMCC_QUITE_CIRCLE_BY_ID = StaticField.HOST_GUOWU + "/circle/quite";

	/**
	 * CMCC 根据id查找圈子成员
	 */
	public static final String CMCC_FIND_MEMBER_BY_ID = StaticField.HOST_GUOWU + "/circle/findmemberinfo";

	/**
	 * CMCC 根据id获取成员
	 */
	public static final String CMCC_ADD_MEMBER_BY_ID = StaticField.HOST_GUOWU + "/circle/invite";

	/**
	 * CMCC 健康话题、服务推介
	 */
	public static final String CMCC_REPORT_TOPIC = StaticField.HOST_GUOWU + "/topic/addtopics";

	/**
	 * CMCC 家庭圈 健康话题、服务推介
	 */
	public static final String CMCC_REPORT_FAMILYCIRCLE = StaticField.HOST_GUOWU + "/topic/fcircleaddtopic";

	/**
	 * CMCC 家庭圈 分享健康数据至家庭圈
	 */
	public static final String CMCC_SHARE_HEALTH = StaticField.HOST_GUOWU + "/circle/button1";

	/**
	 * CMCC 家庭圈提交按钮2
	 */
	public static final String CMCC_SHARE_SERVICE = StaticField.HOST_GUOWU + "/circle/button2";

	/**
	 * CMCC 每个企业的服务推介
	 */
	public static final String CMCC_REPORT_COMPANYCIRCLE = StaticField.HOST_GUOWU + "/topic/caddtopic";

	/**
	 * CMCC 查找企业所属圈子
	 */
	public static final String CMCC_GET_COMPANYEDETAILS_BY_ID = StaticField.HOST_GUOWU + "/topic/companylist";

	/**
	 * CMCC 圈子消息提醒
	 */
	public static final String CMCC_TOPIC_NOTICE = StaticField.HOST_GUOWU + "/topic/topicredpoint";

	/**
	 * CMCC 获取科室列表
	 */
	public static final String CMCC_DEPARTMENT_LIST = StaticField.HOST_GUOWU + "/common/y/request";

	/**
	 * CMCC 上报用户的使用时长、启动及功能点收持
	 */
	public static final String CMCC_APP_STATISTICS = StaticField.HOST_GUOWU + "/c/operationStatistics/addStatistics";

	/**
	 * CMCC 发现详情
	 */
	public static final String CMCC_FIND_INFORMATION = StaticField.HOST_GUOWU + "/search/list/appsearch";
}
