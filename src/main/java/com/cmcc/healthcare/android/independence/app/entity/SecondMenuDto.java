/*
 * Carries one second-level menu entry that describes an application: its id, type, first-release
 * time, level and name. It also holds a subscription flag, usage count, stars, abstract, link URL,
 * remote and local icons, native markers and last-use time. Every field is set and read through
 * plain accessors. Numeric-looking values such as usedNum and stars stay strings, and no method
 * parses or validates them.
 */
package com.cmcc.healthcare.android.independence.app.entity;

public class SecondMenuDto {
    private String appId;
    private String appType;// 应用类型
    private String appIsSueTime; // 首发时间
    private String appLevel; // 应用等级
    private String name;
    private String isSubscribed; // 用户是否订阅
    private String usedNum;
    private String stars;
    private String menuAbstract;
    private String linkUrl;
    private String remoteIcon; // 远程下载图标的 URL
    /**
     * An int, unlike the remote icon URL above; nothing here picks between the two, so callers
     * decide which one to use.
     */
    private int localIcon;
    /**
     * The boolean isNative and the String nativeFlag are separate fields, and setting one never
     * updates the other.
     */
    private boolean isNative;// 是否原生应用
    private String nativeFlag;
    private String lastuseTime;

    public int getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(int localIcon) {
        this.localIcon = localIcon;
    }

    public String getRemoteIcon() {
        return remoteIcon;
    }

    public void setRemoteIcon(String remoteIcon) {
        this.remoteIcon = remoteIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(String usedNum) {
        this.usedNum = usedNum;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getMenuAbstract() {
        return menuAbstract;
    }

    public void setMenuAbstract(String menuAbstract) {
        this.menuAbstract = menuAbstract;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isNative() {
        return isNative;
    }

    /**
     * setIsNative and setNative both assign isNative and can be used interchangeably.
     */
    public void setIsNative(boolean isNative) {
        this.isNative = isNative;
    }

    /**
     * Despite the is prefix, it returns the nativeFlag String and gives the same result as
     * getNativeFlag.
     */
    public String isNativeFlag() {
        return nativeFlag;
    }

    public void setNativeFlag(String nativeFlag) {
        this.nativeFlag = nativeFlag;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppIsSueTime() {
        return appIsSueTime;
    }

    /**
     * Spelled setAppIssueTime while the getter is getAppIsSueTime; both use the same field.
     */
    public void setAppIssueTime(String appIsSueTime) {
        this.appIsSueTime = appIsSueTime;
    }

    public String getAppLevel() {
        return appLevel;
    }

    public void setAppLevel(String appLevel) {
        this.appLevel = appLevel;
    }

    public String getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(String isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getLastuseTime() {
        return lastuseTime;
    }

    public void setLastuseTime(String lastuseTime) {
        this.lastuseTime = lastuseTime;
    }

    public String getNativeFlag() {
        return nativeFlag;
    }

    public void setNative(boolean isNative) {
        this.isNative = isNative;
    }
}
