package ixrator.mhealth.portal.sports.device;

/**
 * 设备回调（由使用设备的界面实现并通过setCallBack交给设备）
 */
public interface BaseCallBack {
}
