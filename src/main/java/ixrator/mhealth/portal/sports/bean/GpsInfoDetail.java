/*
 * A plain holder for one location fix: coordinates, altitude, speed and time.
 */
package ixrator.mhealth.portal.sports.bean;

/**
 * 一个GPS定位点
 */
public class GpsInfoDetail {
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public long time;
}
