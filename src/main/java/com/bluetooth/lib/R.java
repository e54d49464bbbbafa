package com.bluetooth.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class color {
		public static final int white = 2131361886;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131427365;
		public static final int activity_vertical_margin = 2131427366;
		public static final int actionbar_size = 2131427367;
		public static final int slipbutton_width = 2131427368;
		public static final int popupwindow_item_size = 2131427369;
		public static final int titleview_text_size = 2131427370;
		public static final int titleview_button_size = 2131427371;
		public static final int personal_textview_size = 2131427372;
		public static final int personal_edittext_size = 2131427373;
		public static final int personal_imageview_size = 2131427374;
		public static final int personal_ll_padding_size = 2131427375;
		public static final int button_text_size = 2131427376;
		public static final int input_height_size = 2131427377;
		public static final int margin_left = 2131427378;
		public static final int margin_right = 2131427379;
		public static final int image_margin_top = 2131427380;
		public static final int image_top = 2131427381;
		public static final int exam_margin_lr = 2131427382;
		public static final int exam_image_top = 2131427383;
		public static final int line = 2131427384;
		public static final int exam_iv_height = 2131427385;
		public static final int send_msg_top_distance = 2131427386;
		public static final int send_msg_bottom_distance = 2131427387;
		public static final int send_msg_left_distance = 2131427388;
		public static final int send_msg_right_distance = 2131427389;
		public static final int comment_wedgit_distance = 2131427390;
		public static final int emotion_size = 2131427391;
		public static final int emotion_bg_size = 2131427392;
		public static final int viewpager_expression_height = 2131427393;
		public static final int expression_list_item_iv_wh = 2131427394;
		public static final int chat_gv_padding_lr = 2131427395;
		public static final int chat_gv_padding_bt = 2131427396;
		public static final int chat_gv_spacing = 2131427397;
		public static final int chat_dot_wh = 2131427398;
		public static final int chat_dot_margin_lr = 2131427399;
		public static final int picture_cache_size = 2131427400;
		public static final int picture_text_size = 2131427401;
		public static final int topic_gridview_picture_size = 2131427402;
		public static final int topic_avatar_image_size = 2131427403;
		public static final int topic_item_MyGirdView_width = 2131427404;
		public static final int topic_content_textsize = 2131427405;
		public static final int topic_title_textsize = 2131427406;
		public static final int topic_showtime_textsize = 2131427407;
		public static final int topic_authorname_textsize = 2131427408;
		public static final int paddingright = 2131427409;
	}

	public static final class drawable {
		public static final int actionbar_home = 2130837591;
		public static final int actionbar_leftbutton = 2130837592;
		public static final int bg = 2130837632;
		public static final int bg_f = 2130837641;
		public static final int bg_n = 2130837649;
		public static final int ecgline = 2130837848;
		public static final int gplus_search_args = 2130838003;
		public static final int ic_launcher = 2130838097;
		public static final int readme = 2130838368;
		public static final int scanm = 2130838372;
		public static final int startm = 2130838423;
		public static final int startm1 = 2130838424;
		public static final int translatebg = 2130838481;
	}

	public static final class id {
		public static final int action_settings = 2131297777;
		public static final int right_imgbtn = 2131297247;
		public static final int myView = 2131296689;
		public static final int title_text = 2131297244;
		public static final int left_btn = 2131297245;
		public static final int right_btn = 2131297248;
		public static final int relativelayout = 2131297243;
		public static final int titleView = 2131296409;
		public static final int start_ecg = 2131296411;
		public static final int left_imgbtn = 2131297246;
		public static final int userid = 2131296410;
	}

	public static final class layout {
		public static final int activity_ecg_start = 2130903070;
		public static final int ecgtest = 2130903133;
		public static final int title_view = 2130903271;
		public static final int activity_main = 2130903085;
	}

	public static final class menu {
		public static final int main = 2131689478;
	}

	public static final class string {
		public static final int app_name = 2131165587;
		public static final int action_settings = 2131165588;
		public static final int hello_world = 2131165589;
		public static final int ecg_show = 2131165591;
		public static final int xindian = 2131165590;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131558462;

		public static final int AppTheme = 2131558463;
	}
}
