/*
 * Maps numeric indicator ids, given as strings, to display names for body and blood measurements.
 * The static map is filled only by the private constructor, so getInstance must run once before
 * getName is used.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import java.util.HashMap;
import java.util.Map;

public class StaticIndicatorMap {
     static StaticIndicatorMap instance;
     static Map<String, String> map;
    private StaticIndicatorMap() {
        map = new HashMap<String, String>();
        map.put("2", "身高");
        map.put("4", "体重");
        map.put("5", "BMI指数");
        map.put("7", "心率");
        map.put("50", "收缩压");
        map.put("51", "舒张压");
        map.put("52", "空腹血糖");
        map.put("127", "总胆固醇");
        map.put("56", "红细胞数");
        map.put("57", "白细胞数");
        map.put("58", "甘油三酯");
    }

    public static StaticIndicatorMap getInstance() {
        if (instance == null)
            instance = new StaticIndicatorMap();
        return instance;
    }

    public static String getName(String id) {
        // Checking containsKey first means an unknown id such as "3" yields an empty string rather
        // than null.
        if (!map.containsKey(id))
            return "";
        return map.get(id);
    }



}
