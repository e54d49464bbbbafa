/*
 * Keeps a fixed catalogue of eight HomeButton entries and builds the user's chosen subset from a
 * comma-separated list of catalogue indexes saved in the application preferences under userConfig.
 * The constructor fills fullDataList. initDataList reads the indexes through getUserSelected and
 * copies the matching entries, in saved order, into dataList. setUserSelected writes a new index
 * list, so it has to run before initDataList for a change to show. lastMoreBtn is built separately
 * and belongs to neither list.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import android.content.Context;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independences.R;

import java.util.ArrayList;
import java.util.List;

public class HomeButtonManager {

    List<HomeButton> fullDataList = null;
    List<HomeButton> dataList = null;

    HomeButton lastMoreBtn = null;

    public HomeButtonManager() {

        fullDataList = new ArrayList<HomeButton>();
        dataList = new ArrayList<HomeButton>();
        lastMoreBtn = new HomeButton("10", "用药助手", "", R.drawable.btn_yuyue_guahao, 0);
        initFullList();
    }

    /**
     * Falls back to "0,1,2,3,4,5,6" both when the key is absent and when it holds an empty string,
     * so the default selects the first seven catalogue entries. The context's application object
     * must be an AppContext, or the cast throws ClassCastException.
     */
    public static String[] getUserSelected(Context context) {

        String userConfig = ((AppContext)context.getApplicationContext()).preferences.getString("userConfig", "0,1,2,3,4,5,6");
        if(userConfig.equals("")) {
            userConfig = "0,1,2,3,4,5,6";
        }
        return userConfig.split(",");
    }

    /**
     * Joins the entries with commas, e.g. {"3","0","5"} becomes "3,0,5". An empty array stores "",
     * which getUserSelected reads back as the default list.
     */
    public static void setUserSelected(Context context, String[] config) {
        String tempString = "";
        for (String temp : config) {
            if (tempString.equals("")) {
                tempString = temp;
            } else {
                tempString += ("," + temp);
            }
        }
        ((AppContext)context.getApplicationContext()).preferences.edit().putString("userConfig", tempString).commit();
    }

    /**
     * Each saved string is parsed as a position in fullDataList. "7" picks the entry whose first
     * argument is "10", a non-number throws NumberFormatException, and a value above 7 throws
     * IndexOutOfBoundsException. The same dataList object is cleared and refilled on each call, so
     * a list already handed out by getDataList changes too. Repeated indexes give repeated
     * entries.
     */
    public List<HomeButton> initDataList(Context context) {
        String[] array = getUserSelected(context);
        dataList.clear();
        for (int i = 0; i < array.length; i++) {
            int tempIndex = Integer.valueOf(array[i]);
            HomeButton tempMap = fullDataList.get(tempIndex);
            dataList.add(tempMap);
        }

        return dataList;
    }

    /**
     * Adds entries at positions 0 to 7. Saved configurations refer to these positions, so
     * inserting or reordering entries changes which buttons existing saved values select.
     */
    void initFullList() {
        HomeButton homeButton = new HomeButton("0", "综合问诊", "-", R.drawable.btn_search_doctor, 0);
        fullDataList.add(homeButton);
        HomeButton homeButton1 = new HomeButton("1", "慢病管理", "-", R.drawable.btn_slow_manag, 0);
        fullDataList.add(homeButton1);
        HomeButton homeButton2 = new HomeButton("2", "中医中药", "-", R.drawable.btn_chinese_ask, 0);
        fullDataList.add(homeButton2);
        HomeButton homeButton3 = new HomeButton("3", "妇幼保健", "-", R.drawable.btn_female_child, 0);
        fullDataList.add(homeButton3);
        HomeButton homeButton4 = new HomeButton("4", "运动健身", "-", R.drawable.btn_health_sport, 0);
        fullDataList.add(homeButton4);
        HomeButton homeButton5 = new HomeButton("5", "体检服务", "-", R.drawable.btn_physical_examination, 0);
        fullDataList.add(homeButton5);
        HomeButton homeButton6 = new HomeButton("6", "疾病查询", "-", R.drawable.btn_psychology_consultation, 0);
        fullDataList.add(homeButton6);
        HomeButton homeButton7 = new HomeButton("10", "用药助手", "-", R.drawable.btn_yuyue_guahao, 0);
        fullDataList.add(homeButton7);
    }

    public List<HomeButton> getDataList() {
        return dataList;
    }

    public void setDataList(List<HomeButton> dataList) {
        this.dataList = dataList;
    }

    public List<HomeButton> getFullDataList() {
        return fullDataList;
    }

    public HomeButton getLastMoreBtn() {
        return lastMoreBtn;
    }

    public void setLastMoreBtn(HomeButton lastMoreBtn) {
        this.lastMoreBtn = lastMoreBtn;
    }

}
