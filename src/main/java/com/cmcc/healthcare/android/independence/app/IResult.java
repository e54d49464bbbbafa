/*
 * Callbacks for JSON HTTP replies: success, error with status and headers, or error with only the
 * body.
 */
package com.cmcc.healthcare.android.independence.app;

import org.apache.http.Header;
import org.json.JSONObject;

public interface IResult {
	void onSuccessJSONObject (int statusCode, Header[] headers, JSONObject response);
	void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response);
	void onErrorSkipJSONObject(JSONObject response);
}
