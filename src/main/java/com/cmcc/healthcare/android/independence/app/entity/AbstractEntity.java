/*
 * Base for serializable entities. It holds a numeric key marked for the project's database
 * mapping, plus an error code and a description that toString reports. key() returns that number
 * as an Object, and buildSubFields is an empty hook that subclasses may override.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import com.cmcc.healthcare.android.independence.app.db.Column;

import java.io.Serializable;

import org.json.JSONException;

public abstract class AbstractEntity implements Serializable {
	
	/**
	 * id主键
	 */
	@Column
	public long identity;

	private String ErrorCode;
	private String desc;
	
    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String ErrorCode) {
        this.ErrorCode = ErrorCode;
    }
    
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
	
	public Object key(){
		return this.identity;
	}
	
    public void buildSubFields() throws JSONException{
    }
    
    @Override
    public String toString() {
        return "AbstractEntity [ErrorCode=" + ErrorCode
                + ", desc=" + desc + "]";
    }
	
}
