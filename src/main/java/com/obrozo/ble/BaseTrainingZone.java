/*
 * Collects heart-rate training-zone samples into a per-instance list and packages them with a day
 * stamp taken from the latest sample time.
 */
package com.obrozo.ble;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseTrainingZone 
{
	public void setTrainingZone(int trainingZone, int heartRate, Date dt) 
	{
		BaseTrainingZone tz=new BaseTrainingZone();
		tz.trainingZone = trainingZone;
		tz.heartRate = heartRate;
		tz.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);

		lastTrainingTS = dt;//记录一下出现训练区间的时间，每次更新
		data.add(tz);
	}
	
	public TrainingData getTrainingData() 
	{
		TrainingData td=new TrainingData();
		
		// Uses the shared timestamp as yyyyMMdd; before any setTrainingZone call it is null and
		// format throws.
		td.createTime = new SimpleDateFormat("yyyyMMdd").format(lastTrainingTS);
		// Hands out the live list itself, so samples added later also show up in an earlier
		// TrainingData.
		td.trainData = data;
		return td;
	}
	
	private List<BaseTrainingZone> data = new ArrayList< BaseTrainingZone>();
	public int trainingZone=0;
	public int heartRate=0;
	public String date=null;
	public class TrainingData
	{
		public List<BaseTrainingZone> trainData;
		public String createTime;
	}
	/**
	 * Static, so every instance shares it: the most recent setTrainingZone call on any instance
	 * decides the stamp.
	 */
	private static Date lastTrainingTS;
}
