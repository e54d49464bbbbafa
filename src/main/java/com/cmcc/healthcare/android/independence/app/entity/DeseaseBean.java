/*
 * Holds a single disease name string, set and read through one accessor pair.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 疾病
 */
public class DeseaseBean {

	private String diseaseName;

	public String getDiseaseName() {
		return diseaseName;
	}

	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}
}
