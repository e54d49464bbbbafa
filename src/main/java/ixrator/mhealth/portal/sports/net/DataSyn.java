/*
 * Holds the base address that the sports server's request paths are appended to.
 */
package ixrator.mhealth.portal.sports.net;

/**
 * 运动模块服务器接口的根地址（请求时经HttpClient.toHost换成设置的服务器）
 */
public class DataSyn {

    public static String strHttpURL = "http://portal.example/sports/";
}
