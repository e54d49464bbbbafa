/*
 * Holds the check-existence reply as raw strings, with no parsing or checks of its own.
 */
package com.chinamobile.cmecg.packets;

/**
 * GET_DATASERVICE 的应答：这次测量是否已在服务器上(isEixst)，其记录号和判读申请状态。
 */
public class HeartIsExist {
	/**
	 * Every field is kept as text just as received, including the error code.
	 */
	private String errorCode;
	private String isEixst;
	private String dataId;
	private String ifTranslation;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getIsEixst() {
		return isEixst;
	}

	public void setIsEixst(String isEixst) {
		this.isEixst = isEixst;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getIfTranslation() {
		return ifTranslation;
	}

	public void setIfTranslation(String ifTranslation) {
		this.ifTranslation = ifTranslation;
	}
}
