/*
 * Int codes, numbered upward from 100, that a caller can compare against to tell which request or
 * result it is handling. Interface fields are implicitly public, static and final, so any
 * implementing class can name them without the interface prefix.
 */
package com.cmcc.healthcare.android.independence.app.constants;

public interface ActivityRequestCode {

	/**
	 * 编辑 发布 回复
	 */
	public static final int INPUT_CONTENT_ACTIVITY = 100;

	public static final int LEAVE_MESSAGE_OBJECT_LIST_ACTIVITY = 101;

	/**
	 * The INPUT_PERSON_INFO_ codes are not contiguous (102–105, 108–113, 118), so a numeric range
	 * check across them would also match 106, 107 and 114–117.
	 */
	public static final int INPUT_PERSON_INFO_PHONE = 102;

	public static final int INPUT_PERSON_INFO_SIGN = 103;

	public static final int INPUT_PERSON_INFO_ADDRESS = 104;

	public static final int INPUT_PERSON_INFO_EMAIL = 105;

	public static final int DELETE_PICTURE = 106;

	public static final int REQUEST_REGISTER = 107;

	public static final int INPUT_PERSON_INFO_NAME = 108;

	public static final int INPUT_PERSON_INFO_CLASS = 109;

	public static final int INPUT_PERSON_INFO_WORK_UNIT = 110;

	public static final int INPUT_PERSON_INFO_DUTY = 111;

	public static final int INPUT_PERSON_INFO_HEIGHT = 112;

	public static final int INPUT_PERSON_INFO_WEIGHT = 113;

	public static final int ME_SIGNiN_RESULT_CODE = 114;
	
	public static final int ME_EDIT_RESULT_CODE = 115;
	
	public static final int NOTICE_RESULT_CODE = 116;
	
	public static final int REMIND_RESULT_CODE = 117;
	
	public static final int INPUT_PERSON_INFO_BLOOD = 118;
	
	public static final int CHOOSE_FILE_CODE = 119;
	
	public static final int WEBVIEW_LOGIN_CODE = 120;
	
	public static final int SCAN_CODE = 121;
	
	public static final int UNREAD_MSG_CODE = 121;


}
