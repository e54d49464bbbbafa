/*
 * Maps an HTTP status code through check: 200 and 206 come back unchanged, 404 throws a
 * RuntimeException, and any other code yields -1.
 */
package com.cmcc.healthcare.android.independence.app.http.downloads;

public class HttpStatus {
	public static int ok = 200;
	public static int Partial_Content=206;					   
	public static int Not_Found=404;
	
	public static int check(int check) {
		switch (check) {					   
		case 200:
			return 200;
		case 206:
			return 206;
		case 404:
			throw new RuntimeException("\u00fb\ufffd\ufffd\ufffd\u04b5\ufffd\ufffd\u013c\ufffd");
		default:
			return -1;
		}
	}
}
