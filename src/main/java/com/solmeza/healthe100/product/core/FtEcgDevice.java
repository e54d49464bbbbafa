/*
 * Implements Communicate for E100/B100 recorders on top of HEBluetoothManager. connect, disconnect
 * and send delegate to its static link, while recv appends each received chunk to a ReceiveBuffer
 * and cuts complete frames out of it. Each frame goes to FT_RJ_Protocol.Transmit_Layer. The
 * constructor fixes the data profile that getDataPro returns.
 */
package com.solmeza.healthe100.product.core;

import com.chinamobile.cmecg.core.Communicate;
import com.chinamobile.cmecg.core.EcgDataProFactory;
import com.chinamobile.cmecg.core.ReceiveBuffer;
import com.chinamobile.cmecg.core.RecvObj;
import com.solmeza.bluetooh.core.FT_RJ_Protocol;
import com.solmeza.bluetooh.core.HEBluetoothManager;

/**
 * 经典蓝牙单导联心电记录仪(E100/B100)：收到的字节按 FT_RJ 帧切开交给 FT_RJ_Protocol；
 * 数据为 250Hz、8 位、单导联。
 */
public class FtEcgDevice implements Communicate {
	public static final int DEVICE_TYPE_E100 = 1;
	public static final int DEVICE_TYPE_B100 = 2;

	/** 状态：0 未连接；1 已连接 */
	private int status;
	private final String deviceName;
	private final int deviceType;
	private Object dataPro;
	private ReceiveBuffer recvBuffer = new ReceiveBuffer();

	FtEcgDevice(String deviceName, int deviceType) {
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		// Describes the stream to users of getDataPro: 250 samples per second, one byte per
		// sample, one lead, full scale 255.
		EcgDataProFactory pro = new EcgDataProFactory();
		pro.setSampleRate(250);
		pro.setDataBytes((byte) 1);
		pro.setLeadsCount((byte) 1);
		byte[] leadDictionary = new byte[19];
		// Every lead slot except index 0 gets the value 19.
		for (int i = 0; i < leadDictionary.length; i++) {
			leadDictionary[i] = 19;
		}
		leadDictionary[0] = 0; // I
		pro.setLeadDictionary(leadDictionary);
		pro.setSaveDataOrder(new byte[] { 0, 1, 2, 3 });
		pro.setInterval(1);
		pro.setAdcMaxSampleVal(255);
		pro.setAdcRefVolVal(3300);
		pro.setHwGain(1000);
		pro.setSwGain(1);
		pro.setDataPolarity((byte) 0);
		pro.setEndian((byte) 0);
		dataPro = pro;
	}

	@Override
	public void init() {
		// A fresh buffer drops bytes from an earlier session, and the protocol's finish flag is
		// cleared for the new transfer.
		recvBuffer = new ReceiveBuffer();
		FT_RJ_Protocol.finish_flag = false;
		status = 0;
	}

	@Override
	public void finish() {
		disconnect();
		recvBuffer = new ReceiveBuffer();
	}

	@Override
	public void connect() {
		// Status mirrors the shared link; the receive timeout starts only when the link is already
		// up.
		status = HEBluetoothManager.IsBluetoothConnected() ? 1 : 0;
		if (status == 1) {
			HEBluetoothManager.Start_Timer_Out();
		}
	}

	@Override
	public void disconnect() {
		HEBluetoothManager.Close_Bluetooth_Server();
		status = 0;
	}

	/**
	 * 从缓冲中切出完整的帧：首字节高 4 位为 4 或 5，帧长为第 5 字节 + 6。不完整的尾部留到下次。
	 */
	@Override
	public boolean praseRecvData(ReceiveBuffer recvBuffer) {
		boolean parsed = false;
		int pos = 0;
		// Bytes before a header nibble are skipped and lost.
		while (pos < recvBuffer.Num) {
			int head = recvBuffer.buffer[pos] & 0xF0;
			if (head != 0x40 && head != 0x50) {
				pos++;
				continue;
			}
			// Fewer than 5 bytes means the length byte at pos+4 has not arrived.
			if (recvBuffer.Num - pos < 5) {
				break;
			}
			// Example: a header at pos 1 with buffer[5] = 0x02 gives an 8-byte frame ending at
			// index 8; with Num 7 the loop stops and bytes from index 1 on are kept.
			int frameLen = (recvBuffer.buffer[pos + 4] & 0xFF) + 6;
			if (recvBuffer.Num - pos < frameLen) {
				break;
			}
			byte[] frame = new byte[frameLen];
			System.arraycopy(recvBuffer.buffer, pos, frame, 0, frameLen);
			FT_RJ_Protocol.Transmit_Layer(frame);
			parsed = true;
			pos += frameLen;
		}
		// The unparsed tail from pos on becomes the whole buffer, so the next chunk is appended
		// after it.
		byte[] rest = new byte[recvBuffer.Num - pos];
		System.arraycopy(recvBuffer.buffer, pos, rest, 0, rest.length);
		recvBuffer.buffer = rest;
		recvBuffer.Num = rest.length;
		return parsed;
	}

	@Override
	public void send(byte[] data) {
		HEBluetoothManager.WriteToBluetoothDevice(data);
	}

	@Override
	public void recv(RecvObj data) {
		// Appending first lets a frame split across two reads be completed here.
		recvBuffer.AddToHistory(data.mData, data.mDataLength);
		praseRecvData(recvBuffer);
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public int getDeviceType() {
		return deviceType;
	}

	@Override
	public Object getDataPro() {
		return dataPro;
	}

	@Override
	public void setDataPro(Object data) {
		this.dataPro = data;
	}
}
