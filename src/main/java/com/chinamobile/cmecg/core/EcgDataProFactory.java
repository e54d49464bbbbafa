/*
 * Holds ECG sampling parameters and can fill them by parsing a fixed 43-byte descriptor. The
 * byte-array constructor advances startPos field by field and stores each value through its
 * setter, and the setters copy the array fields. checkAllIsValid then reports whether every
 * required parameter holds a usable value. It returns false after a null or wrong-length
 * descriptor, because the fields keep their zero or null defaults.
 */
package com.chinamobile.cmecg.core;

import com.solmeza.common.DataUtil;

public class EcgDataProFactory
{
	private int sampleRate;
	private int maxValue;
	private int hardWareGain;
	private int softWareGain;
	private int refVoltage;
	
	private byte dataBytes;
	private byte leadsCount;
	private byte leadDictionary[] = null;
	private byte saveDataOrder[] = null;
	private int interval;
	private byte dataPolarity;
	private byte endian;
	
	public EcgDataProFactory()
	{
	}
	
	public EcgDataProFactory(byte[] ecgDataPro)
	{
		if (null != ecgDataPro)
		{
			// Any length other than 43 leaves every field at its default. Layout: 0-1 sample rate,
			// 2 data bytes, 3 leads count, 4-22 lead dictionary, 23-26 save order, 27-30 interval,
			// 31-34 ADC max, 35-36 reference voltage, 37-38 hardware gain, 39-40 software gain, 41
			// polarity, 42 endian.
			if (43 == ecgDataPro.length)
			{
				int startPos = 0;
				// Multi-byte fields pass their bytes to DataUtil with the highest offset first,
				// here byte 1 and then byte 0.
				setSampleRate(DataUtil.getU16Value(ecgDataPro[1], ecgDataPro[0]));
				
				startPos += 2;
				setDataBytes(ecgDataPro[startPos]);
				
				startPos += 1;
				setLeadsCount(ecgDataPro[startPos]);
				
				startPos += 1;
				// This 19-byte copy and the 4-byte order copy below take 23 of the 43 bytes, so
				// changing either size shifts every later offset.
				byte[] leadDictionary = new byte[19]; 
		        System.arraycopy(ecgDataPro, startPos, leadDictionary, 0, 19);
		        setLeadDictionary(leadDictionary);
				
		        startPos += 19;
		        byte[] dataOrder = new byte[4];
		        System.arraycopy(ecgDataPro, startPos, dataOrder, 0, 4);
		        setSaveDataOrder(dataOrder);
		        
		        startPos += 4;
		        setInterval(DataUtil.getU32Value(ecgDataPro[startPos + 3], 
		        								 ecgDataPro[startPos + 2], 
		        								 ecgDataPro[startPos + 1], 
		        								 ecgDataPro[startPos]));
				
				startPos += 4;
		        setAdcMaxSampleVal(DataUtil.getU32Value(ecgDataPro[startPos + 3], 
		        								 		ecgDataPro[startPos + 2], 
		        								 		ecgDataPro[startPos + 1], 
		        								 		ecgDataPro[startPos]));
				
		        startPos += 4;
		        setAdcRefVolVal(DataUtil.getU16Value(ecgDataPro[startPos + 1], ecgDataPro[startPos]));
		        
		        startPos += 2;
		        setHwGain(DataUtil.getU16Value(ecgDataPro[startPos + 1], ecgDataPro[startPos]));
		        
		        startPos += 2;
		        setSwGain(DataUtil.getU16Value(ecgDataPro[startPos + 1], ecgDataPro[startPos]));
		        
		        startPos += 2;
		        setDataPolarity(ecgDataPro[startPos]);
		        
		        startPos += 1;
		        setEndian(ecgDataPro[startPos]);
			}
		}
	}
	
	public int getSampleRate() 
	{
		return sampleRate;
	}
	
	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public int getAdcMaxSampleVal()
	{
		return maxValue;
	}

	public void setAdcMaxSampleVal(int adcMaxSampleVal)
	{
		this.maxValue = adcMaxSampleVal;
	}

	public int getHwGain() 
	{
		return hardWareGain;
	}

	public void setHwGain(int hwGain)
	{
		this.hardWareGain = hwGain;
	}

	public int getSwGain()
	{
		return softWareGain;
	}

	public void setSwGain(int swGain)
	{
		this.softWareGain = swGain;
	}

	public int getAdcRefVolVal()
	{
		return refVoltage;
	}

	public void setAdcRefVolVal(int adcRefVolVal)
	{
		this.refVoltage = adcRefVolVal;
	}

	public byte getDataBytes()
	{
		return dataBytes;
	}

	public void setDataBytes(byte dataBytes)
	{
		this.dataBytes = dataBytes;
	}

	public byte getLeadsCount() 
	{
		return leadsCount;
	}

	public void setLeadsCount(byte leadsCount) 
	{
		this.leadsCount = leadsCount;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public byte[] getLeadDictionary() 
	{
		return leadDictionary;
	}

	public void setLeadDictionary(byte[] leadDictionary)
	{
		 // A null or empty argument keeps whatever array was already stored. Otherwise the
		 // caller's array is copied, so later edits to it do not reach this object.
		 if ((null == leadDictionary) || (0 == leadDictionary.length))
		 {
			 //nothing to do
		 }
		 else
		 {
			 this.leadDictionary = new byte[leadDictionary.length];
			 System.arraycopy(leadDictionary, 0, this.leadDictionary, 0, leadDictionary.length);
		 }
	}

	public byte[] getSaveDataOrder() {
		return saveDataOrder;
	}

	public void setSaveDataOrder(byte[] saveDataOrder)
	{
		if ((null == saveDataOrder) || (0 == saveDataOrder.length))
		{
			//nothing to do
		}
		else
		{
			this.saveDataOrder = new byte[saveDataOrder.length];
			System.arraycopy(saveDataOrder, 0, this.saveDataOrder, 0, saveDataOrder.length);
		}
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) 
	{
		this.interval = interval;
	}

	public byte getDataPolarity() 
	{
		return dataPolarity;
	}

	public void setDataPolarity(byte dataPolarity) 
	{
		this.dataPolarity = dataPolarity;
	}

	public byte getEndian() 
	{
		return endian;
	}

	public void setEndian(byte endian) 
	{
		this.endian = endian;
	}
	
	/**
	 * True only when all numeric fields are nonzero, dataBytes is at most 4, both arrays are
	 * non-null and non-empty, and polarity and endian are at most 1. The byte fields are compared
	 * as signed values.
	 */
	public boolean checkAllIsValid()
	{
		boolean bRet = false;
		
		if (    (0 != sampleRate) 
			 && (0 != maxValue) 
			 && (0 != hardWareGain) 
			 && (0 != softWareGain) 
			 && (0 != refVoltage) 
			 && (0 != dataBytes)
			 && (4 >= dataBytes) 
			 && (0 != leadsCount)
			 && (null != leadDictionary) 
			 && (0 != leadDictionary.length)
			 && (null != saveDataOrder) 
			 && (0 != saveDataOrder.length)
			 && (1 >= dataPolarity)
			 && (1 >= endian))
		{
			bRet = true;
		}
		
		return bRet;
	}
}
