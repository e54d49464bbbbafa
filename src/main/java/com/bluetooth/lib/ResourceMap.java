/*
 * Each static getter returns one constant from R unchanged, grouped by kind: layouts, view ids,
 * strings and drawables. Callers read these ids through method calls rather than R fields. A
 * getter holds no state and does no lookup.
 */
package com.bluetooth.lib;

/**
 * 工具类，将本项目中的资源ID对外开放。
 */
public class ResourceMap {
	/**
	 * The value always equals R.layout.activity_ecg_start, so it follows R when the resource ids
	 * are regenerated.
	 */
	public static int getLayout_activity_ecg_start() {
		return R.layout.activity_ecg_start;
	}

	public static int getLayout_ecgtest() {
		return R.layout.ecgtest;
	}

	public static int getLayout_title_view() {
		return R.layout.title_view;
	}

	/**
	 * The view id getters pair with the layouts above: a caller inflates the layout and then finds
	 * views by these ids.
	 */
	public static int getId_titleView() {
		return R.id.titleView;
	}

	public static int getId_myView() {
		return R.id.myView;
	}

	public static int getId_title_text() {
		return R.id.title_text;
	}

	public static int getId_left_btn() {
		return R.id.left_btn;
	}

	public static int getId_right_btn() {
		return R.id.right_btn;
	}

	public static int getId_right_imgbtn() {
		return R.id.right_imgbtn;
	}

	public static int getId_relativelayout() {
		return R.id.relativelayout;
	}

	public static int getId_start_ecg() {
		return R.id.start_ecg;
	}

	public static int getId_left_imgbtn() {
		return R.id.left_imgbtn;
	}

	/**
	 * These return string resource ids, not text; the caller resolves them through its Resources.
	 */
	public static int getString_xindian() {
		return R.string.xindian;
	}

	public static int getString_ecg_show() {
		return R.string.ecg_show;
	}

	public static int getDrawable_actionbar_home() {
		return R.drawable.actionbar_home;
	}

	public static int getDrawable_startm1() {
		return R.drawable.startm1;
	}

	public static int getDrawable_startm() {
		return R.drawable.startm;
	}

	public static int getDrawable_scanm() {
		return R.drawable.scanm;
	}

	public static int getDrawable_gplus_search_args() {
		return R.drawable.gplus_search_args;
	}

	public static int getDrawable_translatebg() {
		return R.drawable.translatebg;
	}

	public static int getDrawable_ecgline() {
		return R.drawable.ecgline;
	}
}
