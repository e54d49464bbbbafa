/*
 * Declares an empty class with no fields or methods.
 */
package com.cmcc.healthcare.android.independence.app.http;

public class HttpUtil {
}
