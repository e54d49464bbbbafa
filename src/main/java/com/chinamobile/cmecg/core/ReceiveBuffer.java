/*
 * Accumulates incoming bytes: each AddToHistory call allocates a larger array, copies the old
 * contents into it, appends the new bytes and updates Num.
 */
package com.chinamobile.cmecg.core;

public class ReceiveBuffer
{
    public byte[] buffer = null;
    public int Num = 0;

    public void AddToHistory(byte[] GetBuffer, int num)
    {
  	   int Offset = 0;
  	   int i;
  	   if (num > 0)
  	   {
  	      // For example, Num 3 and num 2 give a 5-byte array and Num ends at 5. GetBuffer must
  	      // hold at least num bytes, and a num of zero or less changes nothing.
  	      byte[] tmpData = new byte[Num + num];
  	      if (Num > 0)
  	      {	
  	         System.arraycopy(buffer, 0, tmpData, 0, Num);
  	      }

  	      Offset += Num;

  	      if (Offset >= 0)
  	      {
  	         for (i = 0; i < num; i++)
  	         {
  	             tmpData[Offset++] = GetBuffer[i];
  	         }
  	      }
  	      
  	      buffer = tmpData;
  	      
  	      Num = Offset;
  	   }
    }
}
