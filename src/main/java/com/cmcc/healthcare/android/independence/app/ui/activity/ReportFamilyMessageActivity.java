/*
 * Posts a topic to the family circle's address, with the circle id taken from the "fcircleId"
 * extra.
 */
package com.cmcc.healthcare.android.independence.app.ui.activity;

import java.util.HashMap;

import com.cmcc.healthcare.android.independence.app.http.URLs;

/**
 * 在家庭圈(extra "fcircleId")发布话题
 */
public class ReportFamilyMessageActivity extends ReportMessageActivity {

	@Override
	protected String getReportUrl() {
		return URLs.CMCC_REPORT_FAMILYCIRCLE;
	}

	@Override
	protected void putParams(HashMap<String, String> params) {
		// Replaces the base class's topicId parameter with circleId; a missing extra puts null
		// into the map.
		params.put("circleId", getIntent().getStringExtra("fcircleId"));
	}
}
