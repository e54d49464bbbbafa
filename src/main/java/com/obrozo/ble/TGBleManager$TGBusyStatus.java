package com.obrozo.ble;

/**
 * Which operation currently holds the manager. ManagerPollThread starts periodic work only when
 * the status is BUSY_STATUS_FREE.
 */
public enum TGBleManager$TGBusyStatus
{
	   BUSY_STATUS_FREE        (0x00),
	   BUSY_STATUS_CONNECT     (0x01),
	   BUSY_STATUS_BOND        (0x02),
	   BUSY_STATUS_PROFILE     (0x03),
	   BUSY_STATUS_GOALS       (0x04),
	   BUSY_STATUS_BATTERY     (0x05),
	   BUSY_STATUS_SYNC        (0x06),
	   BUSY_STATUS_REALTIME    (0x07),
	   BUSY_STATUS_SPORTS      (0x08),
	   BUSY_STATUS_CURRENTCOUNT(0x09),
	   BUSY_STATUS_FIRMWARE    (0x0A),
	   BUSY_STATUS_ERASE       (0x0B);
	
	   private int status;
	   TGBleManager$TGBusyStatus(int status) {
           this.status = status;
       }
	   public final int getStatus(){
		   return status;
	   }   
}
