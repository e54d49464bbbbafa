/*
 * Posts a topic to the company circle's address, adding no parameters beyond the base uid,
 * nickname and content.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.HashMap;

import com.cmcc.healthcare.android.independence.app.http.URLs;

/**
 * 在企业圈发布话题
 */
public class ReportCompanyMessageActivity extends ReportMessageActivity {

	@Override
	protected String getReportUrl() {
		return URLs.CMCC_REPORT_COMPANYCIRCLE;
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
	}
}
