/*
 * Contract for a device link: lifecycle, connect and disconnect, sending bytes, receiving into
 * RecvObj, parsing a ReceiveBuffer, status, device identity and an attached data object.
 */
package com.chinamobile.cmecg.core;

public interface Communicate
{
	abstract void init();
	
	abstract void finish();
	
	abstract void connect(); //连接
	
	abstract void disconnect(); //断开连接

	abstract boolean praseRecvData(ReceiveBuffer recvBuffer);
	
	abstract void send(byte[] data);
	
	abstract void recv(RecvObj data);
	
	abstract int getStatus();
	
	abstract void setStatus(int status);
	
	abstract String getDeviceName();
	
	abstract int getDeviceType();
	
	abstract Object getDataPro();
	
	abstract void setDataPro(Object data);
}
