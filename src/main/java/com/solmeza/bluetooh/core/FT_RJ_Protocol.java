/*
 * Parses incoming Bluetooth frames and builds the replies written back to the device.
 * Transmit_Layer sorts a frame by the high nibble of byte 0 and compares its checksum with the
 * last byte. It answers a 0x5F frame by storing the device ID, and passes other frames with a good
 * checksum to Command_Parse. Command_Parse turns the command in byte 7 into a JSON or heart-rate
 * message for HEBluetoothManager's receive list. ID, finish_flag and mbContinueWorkMode are shared
 * static state, and later replies echo whatever ID the last 0x5F frame stored.
 */
package com.solmeza.bluetooh.core;

import com.chinamobile.cmecg.utils.StringHelper;

// 发送蓝牙命令
public class FT_RJ_Protocol {

	/**
	 * Payload byte count of the current type-2 frame; reset to 0 once the payload is queued.
	 */
	private static int mRxDataLength;

	/**
	 * Set when a 0xFE command arrives; never cleared in this class.
	 */
	public static boolean finish_flag = false;

	/**
	 * Four device ID bytes taken from bytes 2, 3, 5 and 6 of a 0x5F frame, and echoed at the same
	 * positions in each reply.
	 */
	public static byte[] ID = new byte[4];
	/**
	 * True when a 0x5F frame with command 0xFC carries 0x02 in byte 8.
	 */
	public static boolean mbContinueWorkMode = false;

	public static void Transmit_Layer(byte[] BT_Data) {

		// Eight bytes is the shortest accepted frame, since the code reads up to byte 7
		// unconditionally.
		if (BT_Data == null || BT_Data.length < 8) {
			return;
		}

		boolean Response_Flag = false;
		// High nibble 0x4 marks a frame that may need a reply, 0x5 one that does not; any other
		// nibble drops the frame.
		if ((BT_Data[0] & 0xF0) == 0x40) {
			Response_Flag = true;
		} else if ((BT_Data[0] & 0xF0) == 0x50) {
			Response_Flag = false;
		} else {
			return;
		}

		// The last byte carries the checksum of the frame
		boolean Check_Flag = false;
		byte ORCheck = ORCheckout.GetORResult(BT_Data);
		if (ORCheck == BT_Data[BT_Data.length - 1])
			Check_Flag = true;
		else
			Check_Flag = false;

		// These frames are handled even if the checksum fails; their high nibble is 0x5, so the
		// reply block below is skipped for them.
		if ((BT_Data[0] == (byte) 0x5F) && (BT_Data[4] == (byte) 0x02)) {
			if ((byte) 0xFC == BT_Data[7]) {
				if (BT_Data.length > 8 && 0x02 == BT_Data[8]) {
					mbContinueWorkMode = true;
				} else {
					mbContinueWorkMode = false;
				}
			}
			ID[0] = BT_Data[2];
			ID[1] = BT_Data[3];
			ID[2] = BT_Data[5];
			ID[3] = BT_Data[6];
			HEBluetoothManager.AddTextToReceiveList("{\"type\":\"xindian\",\"command\":\"search_exist\"}", 0,
					null);
			// Nine-byte answer: header 0x4F, the ID bytes around byte 4 set to 0x03, command 0xFE,
			// then the checksum.
			byte Response_Data[] = new byte[9];
			Response_Data[0] = (byte) 0x4F;
			Response_Data[1] = (byte) 0x02;
			Response_Data[2] = ID[0];
			Response_Data[3] = ID[1];
			Response_Data[4] = (byte) 0x03;
			Response_Data[5] = ID[2];
			Response_Data[6] = ID[3];
			Response_Data[7] = (byte) 0xFE;
			Response_Data[8] = ORCheckout.GetORResult(Response_Data);
			HEBluetoothManager.WriteToBluetoothDevice(Response_Data);
		} else if (Check_Flag) {
			Command_Parse(BT_Data);
		}

		// Only reply-type frames whose low nibble is not 0xF are answered; for example header 0x43
		// is answered with 0x53, while 0x4F gets no answer.
		if (Response_Flag && (BT_Data[0] & 0xF) != (byte) 0x0F) {
			byte Response_Data[];
			// A good checksum gets the 0xFE acknowledgement; a bad one gets 0xFF with code 1,
			// which Command_Parse reads as check_fail.
			if (Check_Flag) {
				Response_Data = new byte[9];
				Response_Data[0] = (byte) ((BT_Data[0] & 0x0F) + 0x50);
				Response_Data[1] = 2;
				Response_Data[2] = ID[0];
				Response_Data[3] = ID[1];
				Response_Data[4] = 3;
				Response_Data[5] = ID[2];
				Response_Data[6] = ID[3];
				Response_Data[7] = (byte) 0xFE;
				Response_Data[8] = ORCheckout.GetORResult(Response_Data);
			} else {
				Response_Data = new byte[10];
				Response_Data[0] = (byte) ((BT_Data[0] & 0x0F) + 0x50);
				Response_Data[1] = 2;
				Response_Data[2] = ID[0];
				Response_Data[3] = ID[1];
				Response_Data[4] = 4;
				Response_Data[5] = ID[2];
				Response_Data[6] = ID[3];
				Response_Data[7] = (byte) 0xFF;
				Response_Data[8] = 1;
				Response_Data[9] = ORCheckout.GetORResult(Response_Data);
			}
			HEBluetoothManager.WriteToBluetoothDevice(Response_Data);
			// The sent frame is also logged to the receive list as hex.
			HEBluetoothManager.AddTextToReceiveList("发送：" + StringHelper.bytesToHexString(Response_Data), 0,
					null);
		}
	}

	public static void Command_Parse(byte[] BT_Data) {

		if (BT_Data == null || BT_Data.length < 8) {
			return;
		}

		String message = "";
		boolean DATA_Flag = false;

		int Heart_Beat = 0;
		// Byte 7 is the command: 0xFE ends the transfer, 0xFF is an error with its code in byte 8,
		// and 2 carries heart data; other values produce no message.
		switch (BT_Data[7]) {
		case (byte) 0xFE:
			message = "{\"type\":\"xindian\",\"command\":\"transmit_finish\"}";
			finish_flag = true;
			break;
		case (byte) 0xFF:
			if (BT_Data.length < 9)
				break;
			if (BT_Data[8] == 1)
				message = "{\"type\":\"xindian\",\"error\":\"check_fail\"}";
			else if (BT_Data[8] == 2)
				message = "{\"type\":\"xindian\",\"error\":\"transmit_fail\"}";
			else if (BT_Data[8] == 3)
				message = "{\"type\":\"xindian\",\"error\":\"unknow_command\"}";
			else if (BT_Data[8] == 6)
				message = "{\"type\":\"xindian\",\"error\":\"unknow_param\"}";
			else if (BT_Data[8] == 7)
				message = "{\"type\":\"xindian\",\"error\":\"invalid_addr\"}";
			else if (BT_Data[8] == 9)
				message = "{\"type\":\"xindian\",\"error\":\"busy\"}";
			break;
		case 2:
			if (BT_Data.length < 10)
				break;
			int BT_Length = BT_Data[8];
			// Byte 9 is the heart rate, read unsigned.
			Heart_Beat = BT_Data[9] & 0xFF;
			// Byte 4 is read unsigned, minus 5 and floored at 0; for (byte)0xC8 = -56 the count is
			// -56 + 256 - 5 = 195.
			if (BT_Data[4] >= 0) {
				if (5 <= BT_Data[4])
					mRxDataLength = BT_Data[4] - 5;
				else
					mRxDataLength = 0;
			} else
				mRxDataLength = BT_Data[4] + 256 - 5;
			// The count is clipped to the bytes present after offset 10, so a short frame yields
			// fewer samples instead of an index error.
			if (mRxDataLength > BT_Data.length - 10)
				mRxDataLength = BT_Data.length - 10;
			message = "___心率___";
			DATA_Flag = true;
			break;
		}
		// Unrecognised commands and unknown error codes leave the message empty, so nothing is
		// queued.
		if (!message.equals("")) {
			// A heart frame with no payload is queued as a plain message with no data.
			if (DATA_Flag && mRxDataLength > 0) {
				HeartDataType hd = new HeartDataType(mRxDataLength);
				hd.heartBeat = Heart_Beat;

				for (int i = 0; i < hd.ECG_Byte.length && 10 + i < BT_Data.length; i++) {
					hd.ECG_Byte[i] = BT_Data[10 + i];
				}

				HEBluetoothManager.AddTextToReceiveList(message, 1, hd);
				mRxDataLength = 0;
			} else {
				HEBluetoothManager.AddTextToReceiveList(message, 0, null);
			}
		}
	}
}
