/*
 * Holds one application's registration record as plain strings with getters and setters and no
 * validation, on top of the inherited identity key, error code and description. toString prints
 * every field declared here by name, in declaration order.
 */
package com.cmcc.healthcare.android.independence.app.entity;

/**
 * The inherited numeric identity is what key() returns, not applicationId.
 */
public class ApplicationEntity  extends AbstractEntity{
	private String applicationAudit;
	private String applicationAuditDict;
	private String applicationContact;
	private String applicationContactPhone;
	private String applicationDescription;
	/**
	 * Kept as text, so comparing two values as strings puts "10" before "9"; parse to a number
	 * before sorting.
	 */
	private String applicationDisplayOrder;
	private String applicationDomainUrl;
	private String applicationExtensions;
	private String applicationIcon;
	private String applicationId;
	/**
	 * The three invoke IP slots and three invoke key slots are independent strings; nothing here
	 * ties an IP to the key with the same suffix.
	 */
	private String applicationInvokeIp;
	private String applicationInvokeIp2;
	private String applicationInvokeIp3;
	private String applicationInvokeKey;
	private String applicationInvokeKey2;
	private String applicationInvokeKey3;
	private String applicationKey;
	private String applicationName;
	private String applicationRemark;
	/**
	 * Separate from status below; both are free strings and no code here keeps them consistent.
	 */
	private String applicationStatus;
	private String applicationTag;
	private String applicationUrl;
	private String createUserId;
	private String registerFalg;
	private String status;
	private String tenementId;
	private String updateUserId;

	@Override
	public String toString() {
		// Does not call the base toString, so the inherited identity, error code and description
		// are left out of the output.
		return "ApplicationEntity{" +
				"applicationAudit='" + applicationAudit + '\'' +
				", applicationAuditDict='" + applicationAuditDict + '\'' +
				", applicationContact='" + applicationContact + '\'' +
				", applicationContactPhone='" + applicationContactPhone + '\'' +
				", applicationDescription='" + applicationDescription + '\'' +
				", applicationDisplayOrder='" + applicationDisplayOrder + '\'' +
				", applicationDomainUrl='" + applicationDomainUrl + '\'' +
				", applicationExtensions='" + applicationExtensions + '\'' +
				", applicationIcon='" + applicationIcon + '\'' +
				", applicationId='" + applicationId + '\'' +
				", applicationInvokeIp='" + applicationInvokeIp + '\'' +
				", applicationInvokeIp2='" + applicationInvokeIp2 + '\'' +
				", applicationInvokeIp3='" + applicationInvokeIp3 + '\'' +
				", applicationInvokeKey='" + applicationInvokeKey + '\'' +
				", applicationInvokeKey2='" + applicationInvokeKey2 + '\'' +
				", applicationInvokeKey3='" + applicationInvokeKey3 + '\'' +
				", applicationKey='" + applicationKey + '\'' +
				", applicationName='" + applicationName + '\'' +
				", applicationRemark='" + applicationRemark + '\'' +
				", applicationStatus='" + applicationStatus + '\'' +
				", applicationTag='" + applicationTag + '\'' +
				", applicationUrl='" + applicationUrl + '\'' +
				", createUserId='" + createUserId + '\'' +
				", registerFalg='" + registerFalg + '\'' +
				", status='" + status + '\'' +
				", tenementId='" + tenementId + '\'' +
				", updateUserId='" + updateUserId + '\'' +
				'}';
	}

	/**
	 * The setters below store whatever they are given, including null or empty strings, and the
	 * getters return the stored reference.
	 */
	public String getApplicationAudit() {
		return applicationAudit;
	}

	public void setApplicationAudit(String applicationAudit) {
		this.applicationAudit = applicationAudit;
	}

	public String getApplicationAuditDict() {
		return applicationAuditDict;
	}

	public void setApplicationAuditDict(String applicationAuditDict) {
		this.applicationAuditDict = applicationAuditDict;
	}

	public String getApplicationContact() {
		return applicationContact;
	}

	public void setApplicationContact(String applicationContact) {
		this.applicationContact = applicationContact;
	}

	public String getApplicationContactPhone() {
		return applicationContactPhone;
	}

	public void setApplicationContactPhone(String applicationContactPhone) {
		this.applicationContactPhone = applicationContactPhone;
	}

	public String getApplicationDescription() {
		return applicationDescription;
	}

	public void setApplicationDescription(String applicationDescription) {
		this.applicationDescription = applicationDescription;
	}

	public String getApplicationDisplayOrder() {
		return applicationDisplayOrder;
	}

	public void setApplicationDisplayOrder(String applicationDisplayOrder) {
		this.applicationDisplayOrder = applicationDisplayOrder;
	}

	public String getApplicationDomainUrl() {
		return applicationDomainUrl;
	}

	public void setApplicationDomainUrl(String applicationDomainUrl) {
		this.applicationDomainUrl = applicationDomainUrl;
	}

	public String getApplicationExtensions() {
		return applicationExtensions;
	}

	public void setApplicationExtensions(String applicationExtensions) {
		this.applicationExtensions = applicationExtensions;
	}

	public String getApplicationIcon() {
		return applicationIcon;
	}

	public void setApplicationIcon(String applicationIcon) {
		this.applicationIcon = applicationIcon;
	}

	/**
	 * Kept as text and independent of the inherited identity field.
	 */
	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationInvokeIp() {
		return applicationInvokeIp;
	}

	public void setApplicationInvokeIp(String applicationInvokeIp) {
		this.applicationInvokeIp = applicationInvokeIp;
	}

	public String getApplicationInvokeIp2() {
		return applicationInvokeIp2;
	}

	public void setApplicationInvokeIp2(String applicationInvokeIp2) {
		this.applicationInvokeIp2 = applicationInvokeIp2;
	}

	public String getApplicationInvokeIp3() {
		return applicationInvokeIp3;
	}

	public void setApplicationInvokeIp3(String applicationInvokeIp3) {
		this.applicationInvokeIp3 = applicationInvokeIp3;
	}

	public String getApplicationInvokeKey() {
		return applicationInvokeKey;
	}

	public void setApplicationInvokeKey(String applicationInvokeKey) {
		this.applicationInvokeKey = applicationInvokeKey;
	}

	public String getApplicationInvokeKey2() {
		return applicationInvokeKey2;
	}

	public void setApplicationInvokeKey2(String applicationInvokeKey2) {
		this.applicationInvokeKey2 = applicationInvokeKey2;
	}

	public String getApplicationInvokeKey3() {
		return applicationInvokeKey3;
	}

	public void setApplicationInvokeKey3(String applicationInvokeKey3) {
		this.applicationInvokeKey3 = applicationInvokeKey3;
	}

	public String getApplicationKey() {
		return applicationKey;
	}

	public void setApplicationKey(String applicationKey) {
		this.applicationKey = applicationKey;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationRemark() {
		return applicationRemark;
	}

	public void setApplicationRemark(String applicationRemark) {
		this.applicationRemark = applicationRemark;
	}

	public String getApplicationStatus() {
		return applicationStatus;
	}

	public void setApplicationStatus(String applicationStatus) {
		this.applicationStatus = applicationStatus;
	}

	public String getApplicationTag() {
		return applicationTag;
	}

	public void setApplicationTag(String applicationTag) {
		this.applicationTag = applicationTag;
	}

	public String getApplicationUrl() {
		return applicationUrl;
	}

	public void setApplicationUrl(String applicationUrl) {
		this.applicationUrl = applicationUrl;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getRegisterFalg() {
		return registerFalg;
	}

	public void setRegisterFalg(String registerFalg) {
		this.registerFalg = registerFalg;
	}

	/**
	 * Returned exactly as set; a caller needing a number must parse it, and Integer.parseInt
	 * throws NumberFormatException for null or non-digits.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTenementId() {
		return tenementId;
	}

	public void setTenementId(String tenementId) {
		this.tenementId = tenementId;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}
}
