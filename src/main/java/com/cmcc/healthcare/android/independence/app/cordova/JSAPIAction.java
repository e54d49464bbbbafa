/*
 * Action name strings passed between web page script and the Cordova plugin layer. A comparison
 * with equals is exact and case-sensitive, so each value must equal what the page sends, character
 * for character.
 */
package com.cmcc.healthcare.android.independence.app.cordova;

public class JSAPIAction {

	public static final String SHOWDIALOG = "showDialog";
	public static final String SHOWALERT = "showAlert";
	public static final String UPLOADPHOTO = "uploadPhoto";
	public static final String GETBLOODPRESSURE = "getBloodPressure";
	public static final String GET_SESSIONDATA = "getSessionData";
	public static final String WEIXINSHARED = "weixinShare";
	public static final String WEIXINSHAREDTOFRIEND = "weixinShareToFriend";

	/**
	 * SHOW_ALERT and SHOWALERT hold the same "showAlert" string, so they are interchangeable, and
	 * a switch that lists both as cases will not compile.
	 */
	public static final String SHOW_ALERT = "showAlert";
	public static final String ADD_ALERT = "addAlert";
	public static final String UPDATE_ALERT = "updateAlert";
	public static final String DELETE_ALERT = "deleteAlert";
	public static final String SCAN_BAR_CODE = "scanBarCode";
	public static final String GET_USER_INFO = "getUserInfo";
	public static final String UPLOAD_PDF_FILE = "uploadPdfFile";
	public static final String SHARE_DIALOG = "shareDialog";
	public static final String CLOSE_WEBVIEW = "closeWebview";

	public static final String GET_USER_UID = "getUserUid";
	/**
	 * The value is "showToast", and that is what a page must send, whatever the spelling of the
	 * constant.
	 */
	public static final String SHOW_TAOST = "showToast";
	public static final String SHOW_APPLY_DIALOG = "showApplyDialog";
	public static final String CLOSE_BLE = "closeBle";
	public static final String MEASURE_DATA_FROM_BLE = "measureDataFromBLE";
	public static final String GET_DATA_FROM_BLE = "getDataFromBLE";
	public static final String SEND_COMMAND_TO_XUEYA = "sendCommandToXueya";
	public static final String MEASURE_DATA_FROM_BLE_ADDRESS = "measureDataFromBLEAddress";

	/**
	 * These actions cover scanning for, opening, connecting, sending to and reading from a BLE
	 * device, each as its own string command.
	 */
	public static final String START_SCAN_BLE_DEVICE = "startScanBLEDevice";
	public static final String STOP_SCAN_BLE_DEVICE = "stopScanBLEDevice";
	public static final String OPEN_BLE_DEVICE = "openBLEDevice";
	public static final String CLOSE_BLE_DEVICE = "closeBLEDevice";
	public static final String CONNECT_BLE_DEVICE = "connectBLEDevice";
	public static final String DISCONNECT_BLE_DEVICE = "disconnectBLEDevice";
	public static final String SEND_DATA_TO_BLE_DEVICE = "sendDataToBLEDevice";
	public static final String GET_BLE_DATA = "getBleData";
	public static final String START_MEASURE = "startMeasure";
}
