/*
 * These are the shared codes for Handler messages, Bundle keys and log tags, plus a helper that
 * packs comma-separated decimal codes into one base-36 string. State codes (0–9) and program codes
 * (1000–1007) both travel as arg1 under what=MESSAGE_STATE_CHANGE. Their ranges are kept apart so
 * a receiver can tell them apart.
 */
package com.dalnonor.ble.lib.utils;

public class Const {
	// 连接设备的状态
	// 蓝牙相关状态（0-9）
	public static final int STATE_NONE = 0; // Bluetooth未启动
	public static final int STATE_CONNECTING = 1; // 正在连接远程设备
	public static final int STATE_CONNECTED_SUCCESS = 2; // 成功连接，到远程设备（连接socket建立）
	public static final int STATE_CONNECTED_FAIL = 3; // 未成功连接，到远程设备（连接socket未建立）
	public static final int STATE_SEND_SUCCESS = 4; // 发送数据成功
	public static final int STATE_SEND_FAIL = 5; // 发送数据失败
	public static final int STATE_ACCEPTE_SUCCESS = 6; // 接收数据成功
	public static final int STATE_ACCEPTE_FAIL = 7; // 接收数据失败
	public static final int STATE_CONNECTED_LOST = 8; // 接收数据时，连接丢失
	public static final int STATE_NOT_SUPPORT_BLE = 9; // 该安卓系统不支持蓝牙低功耗搜索

	// 程序相关状态（1000-1007）
	public static final int MESSAGE_STATE_CHANGE = 1000; // 通知代码
	/**
	 * BluzStart sends this as arg1 when its twenty-second wait ends with no device found.
	 */
	public static final int NO_FOUND_ECG = 1001; // 没有找到ECG设备
	public static final int FOUND_TIMEOUT = 1002; // 连接心电设备超时
	public static final int MESSAGE_DEVICE_MAC = 1003;// 心电测量设置的蓝牙Mac
	public static final int MESSAGE_CH = 1004;// 心电仪描述code
	public static final int MESSAGE_ECG_INDEX = 1005;// 心电仪的心电数据数组索引
	public static final int MESSAGE_ECG_DATA = 1006;// 心电仪的心电数据
	public static final int PARI_FINISH = 1007;// 配对完毕

	// Message
	public static final String TOAST = "toast";
	public static final String DEVICE_MAC = "device_mac";
	public static final String DEVICE_CH = "device_chuanhao";
	public static final String ECG_INDEX = "ecg_index";// 存储的心电数组索引字符串
	public static final String ECG_DATA = "device_ecg";// 存储的心电数据字符串

	// Tag
	public static final String PAIRING_TAG = "com.bluetooth.lib.ecgMeasurement";
	public static final String PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	// 与蓝牙心电仪配对使用的字符串
	public static final String PAIRING_STRPSW = "1234";

	// 数据传入所需要的标签
	public static final String ECGMAC = "ecgmac";
	public static final String ECGCH = "ecgch";
	public static final String ECGDATA = "ecgdata";

	/**
	 * @Description 将10进制的数字转换为36进制的字符串
	 * @param codes
	 *            10进制的整型传感器描述码的拼接字符串 666,12,0,666
	 * @return 36进制的字符串
	 */
	public static String pareScxh(String codes) {
		String sbch_final = "";
		// Example: "666,12,0,666" gives "II", "C", "" then "II", with the empty zero becoming "0",
		// so the result is "IIC0II".
		String[] sbch = codes.split(",");
		if (sbch.length > 0) {
			for (int i = 0; i < sbch.length; i++) {
				// Each part must be a plain decimal integer; Integer.valueOf throws
				// NumberFormatException on spaces or other text.
				String tmp = baseString((Integer.valueOf(sbch[i])), 36);
				// baseString returns an empty string for zero, so a zero after the first part
				// becomes "0" to keep its place. A leading zero is dropped: "0,12" gives "C", but
				// "12,0" gives "C0".
				if (i > 0 && tmp.equals("")) {
					tmp = "0";
				}
				sbch_final += tmp;
			}
			return sbch_final;
		}
		return sbch_final;
	}

	public static String baseString(int num, int base) {
		String digit = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// The recursion emits higher digits first and stops at zero, with no padding. Example: 666
		// % 36 = 18 gives "I", then 666 / 36 = 18 gives "I", then 0 stops it, so the result is
		// "II".
		return (num == 0) ? "" : baseString(num / base, base)
				+ digit.charAt(num % base);
	}

}
