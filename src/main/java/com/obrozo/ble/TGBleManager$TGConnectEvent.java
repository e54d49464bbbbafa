package com.obrozo.ble;

public enum TGBleManager$TGConnectEvent
{
	   Connect_Event_FailedSecurityNotInPlace(0),
	   Connect_Event_Connected               (1),
	   Connect_Event_Bonded                  (2);

	   /**
	    * The number is discarded. ordinal() gives the same 0-2 value as the listed codes.
	    */
	   TGBleManager$TGConnectEvent(int i) {}
}
