/*
 * Holds the details of one software release: version, publish and create times, QR-code picture,
 * description, developer, file, icon, name, status, update time and picture. It implements
 * Serializable with only String and long fields, so an instance can be serialized whole. The
 * accessors store and return values without any checks.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.io.Serializable;

public class Update  implements Serializable{
    /**
     * currentVersion is a String, so comparing versions needs parsing; plain string comparison
     * orders "1.10" before "1.9".
     */
    private String currentVersion;
    /**
     * The publish and create times are longs while updateTime below is a String, so comparing them
     * needs a conversion.
     */
    private long currentPublishTime;
    private long createTime;
    private String qrcodePic;
    private String softwareDesc;
    private String softwareDeveloper;
    private String softwareFile;
    private String softwareIcon;
    private String softwareName;
	private String softwareStatus;
    private String updateTime;
    private String softwarePic;

    public String getCurrentVersion() {
        return currentVersion;
    }
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
    /**
     * Returns 0 when the value was never set, and a caller cannot tell that apart from a real
     * zero.
     */
    public long getCurrentPublishTime() {
        return currentPublishTime;
    }
    public void setCurrentPublishTime(long currentPublishTime) {
        this.currentPublishTime = currentPublishTime;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public String getQrcodePic() {
        return qrcodePic;
    }
    public void setQrcodePic(String qrcodePic) {
        this.qrcodePic = qrcodePic;
    }
    public String getSoftwareDesc() {
        return softwareDesc;
    }
    public void setSoftwareDesc(String softwareDesc) {
        this.softwareDesc = softwareDesc;
    }
    public String getSoftwareDeveloper() {
        return softwareDeveloper;
    }
    public void setSoftwareDeveloper(String softwareDeveloper) {
        this.softwareDeveloper = softwareDeveloper;
    }
    public String getSoftwareFile() {
        return softwareFile;
    }
    public void setSoftwareFile(String softwareFile) {
        this.softwareFile = softwareFile;
    }
    public String getSoftwareIcon() {
        return softwareIcon;
    }
    public void setSoftwareIcon(String softwareIcon) {
        this.softwareIcon = softwareIcon;
    }
    public String getSoftwareName() {
        return softwareName;
    }
    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }
    public String getSoftwareStatus() {
        return softwareStatus;
    }
    public void setSoftwareStatus(String softwareStatus) {
        this.softwareStatus = softwareStatus;
    }
    public String getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    public String getSoftwarePic() {
        return softwarePic;
    }
    public void setSoftwarePic(String softwarePic) {
        this.softwarePic = softwarePic;
    }



}
