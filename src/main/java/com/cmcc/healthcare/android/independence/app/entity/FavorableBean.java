/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.cmcc.healthcare.android.independence.app.entity;

public class FavorableBean {
	
}
