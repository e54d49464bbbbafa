/*
 * Static holder for a shared, mutable list of Activity instances and an int set to 6.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 6;
}
