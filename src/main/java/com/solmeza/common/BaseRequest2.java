/*
 * Carries the user sequence number and service number that request bodies share; both constructors
 * start userSeq at 0, and only the String constructor sets serviceNo.
 */
package com.solmeza.common;

import android.content.Context;

public class BaseRequest2 {
	
	public int userSeq;
	public String serviceNo;
	
	public int getUserSeq() {
		return userSeq;
	}
	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}
	public String getServiceNo() {
		return serviceNo;
	}
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}
	
	public BaseRequest2(String serviceNo) {
		super();
		this.serviceNo = serviceNo;
		this.userSeq = 0;
	}
	public BaseRequest2(Context ctx) {
		super();
		this.userSeq = 0;
	}
	
}
