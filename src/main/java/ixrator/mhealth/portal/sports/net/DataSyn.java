package ixrator.mhealth.portal.sports.net;

/**
 * 运动模块服务器接口的根地址
 */
public class DataSyn {

    public static String strHttpURL = "http://portal.example/sports/";
}
