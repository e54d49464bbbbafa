/*
 * Describes one device with string fields for product name, parameters, bind time, serial, type
 * tag, app list and image URL. It also holds a list of App entries, each pairing an application
 * key with a name. It extends AbstractEntity and adds only plain accessors and a toString. Nothing
 * fills appArr from productAppList or the other way round.
 */
package com.cmcc.healthcare.android.independence.app.entity;

import java.util.ArrayList;

public class Devices extends AbstractEntity{
	private String productName;
	private String productPara;
	private String bindTime;
	private String deviceSerial;
	private String productTypeTag;
	private String productAppList;
	private String productImageUrl;
	/**
	 * Null until setAppArr runs; the getter returns this same list, so adding to it changes the
	 * device.
	 */
	private ArrayList<App> appArr;//应用数组
	
	
	/**
	 * App is an inner class, not a static one, so creating one in code needs an existing Devices
	 * instance, as in device.new App().
	 */
	public class App{
		private String applicationKey;
		private String applicationName;
		public String getApplicationKey() {
			return applicationKey;
		}
		public void setApplicationKey(String applicationKey) {
			this.applicationKey = applicationKey;
		}
		public String getApplicationName() {
			return applicationName;
		}
		public void setApplicationName(String applicationName) {
			this.applicationName = applicationName;
		}
	}
	
	
	
	
	/**
	 * Shows only the product name, parameters, bind time and serial; the type tag, app list, image
	 * URL and appArr are left out of the output.
	 */
	@Override
	public String toString() {
		return "Devices{" +
				"productName='" + productName + '\'' +
				", productPara='" + productPara + '\'' +
				", bindTime='" + bindTime + '\'' +
				", deviceSerial='" + deviceSerial + '\'' +
				'}';
	}

	public ArrayList<App> getAppArr() {
		return appArr;
	}
	public void setAppArr(ArrayList<App> appArr) {
		this.appArr = appArr;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductPara() {
		return productPara;
	}
	public void setProductPara(String productPara) {
		this.productPara = productPara;
	}
	public String getBindTime() {
		return bindTime;
	}
	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}
	public String getDeviceSerial() {
		return deviceSerial;
	}
	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}
	public String getProductTypeTag() {
		return productTypeTag;
	}
	public void setProductTypeTag(String productTypeTag) {
		this.productTypeTag = productTypeTag;
	}
	public String getProductAppList() {
		return productAppList;
	}
	public void setProductAppList(String productAppList) {
		this.productAppList = productAppList;
	}
	public String getProductImageUrl() {
		return productImageUrl;
	}
	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}
	
}
