/*
 * String keys for passing values between components. Every value is its constant's name in lower
 * case, and a value is found only when the writer and the reader use the exact same key.
 */
package com.cmcc.healthcare.android.independence.app.constants;

public class BoundKeyConstants {
	public static final String KEY_INPUT_VALIDATE_PHONE = "key_input_validate_phone";

	public static final String KEY_INPUT_VALIDATE_UID = "key_input_validate_uid";

	public static final String KEY_INPUT_VALIDATE_EMAIL = "key_input_validate_email";

	public static final String KEY_INPUT_VALIDATE_NOT_NULL = "key_input_validate_not_null";

	public static final String KEY_INPUT_TYPE = "key_input_type";

	public static final String KEY_INPUT_MIN_LINE = "key_input_min_line";

	public static final String KEY_INPUT_MAX_LINE = "key_input_max_line";

	public static final String KEY_INPUT_CONTENT_RESULT = "key_input_content_result";

	public static final String KEY_INPUT_WIDGET_ID = "key_input_widget_id";

	/**
	 * The stored key keeps exactly the spelling of the constant name, so code that types the key
	 * by hand must match it letter for letter; using the constant avoids that.
	 */
	public static final String KEY_INPUT_CONTENT_LENGHT = "key_input_content_lenght";

	public static final String KEY_SIGNATURE_CONTENT = "key_signature_content";

	public static final String KEY_TITLE_NAME = "key_title_name";

	public static final String KEY_TITLE_EMAIL = "key_title_email";

	public static final String APK_AUTO_UPLOAD_PARAM_OBJ = "apk_auto_upload_param_obj";

	/**
	 * H5_URL and H5_TITLE are separate keys, so reading one does not supply the other.
	 */
	public static final String H5_URL = "h5_url";

	public static final String H5_TITLE = "h5_title";
	

	

	// 发现 跳到搜索的button中的文字
	public static final String FIND_SEARCH_BTN_NAME = "find_search_btn_name";
	
	// 发现二级页菜单的title
	public static final String SECOND_LEVEL_PAGE_MENU_NAME = "second_level_page_menu_name";
	
	// 发现二级页的菜单类型
	public static final String SECOND_LEVEL_PAGE_MENU_TYPE = "second_level_page_menu_type";


}
