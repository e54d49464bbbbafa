/*
 * Static lists shared app-wide; their contents persist until other code clears them.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.util.ArrayList;

/**
 * 选图：tempSltBmp是相册中正在选的，按完成后并入tempSelectBitmap
 */
public class Bimp {

	public static ArrayList<ImageItem> tempSltBmp = new ArrayList<ImageItem>();
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
