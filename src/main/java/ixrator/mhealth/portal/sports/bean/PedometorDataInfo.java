/*
 * A plain record of steps, distance and cal for one device on one date.
 */
package ixrator.mhealth.portal.sports.bean;

/**
 * 一条计步记录
 */
public class PedometorDataInfo {
    public String deviceId;
    public String date;
    public int stepNum;
    public int distance;
    public int cal;
}
