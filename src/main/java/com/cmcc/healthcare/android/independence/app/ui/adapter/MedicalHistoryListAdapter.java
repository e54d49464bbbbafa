package com.cmcc.healthcare.android.independence.app.ui.adapter;

/**
 * 病史列表的适配器(MedicalHistoryManageFragment只声明了这个字段)
 */
public class MedicalHistoryListAdapter {
}
