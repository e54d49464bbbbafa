/*
 * Holds one disease-library department as a dictionary name and its description, both strings with
 * plain accessors.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * 疾病库科室
 */
public class DepartmentBean {

	private String dictName;
	private String dictDescription;

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public String getDictDescription() {
		return dictDescription;
	}

	public void setDictDescription(String dictDescription) {
		this.dictDescription = dictDescription;
	}
}
