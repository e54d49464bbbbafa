/*
 * Opens a partner's web page, or the ECG view for the YBF key, after getting session data for the
 * signed-in user. getSessionData checks the stored ticket first. If AuthenticationMethodUtils
 * accepts it, the session is requested at once; otherwise a new ticket is fetched and saved, and
 * its callback then requests the session. Both callbacks parse a nested JSON string under
 * jsonResult and report failures with short toasts.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.chinamobile.cmecg.controller.EcgCtronller;
import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.constants.ActivityRequestCode;
import com.cmcc.healthcare.android.independence.app.ui.activity.H5Activity;
import com.cmcc.healthcare.android.independence.app.ui.activity.SignInActivity;

/**
 * 打开合作方H5应用：用登录时得到的ticket换取sessionData(ticket过期则先换新ticket)，
 * 再在H5Activity中打开 url + sessionData；医百分(YBF)带sessionData打开心电部分
 */
public class GetSessionDataUtil {

	private Activity activity;
	private AppContext appContext;
	private SharedPreferences sp;

	public GetSessionDataUtil(Activity activity) {
		this.activity = activity;
		this.appContext = (AppContext) activity.getApplication();
		this.sp = appContext.preferences;
	}

	public void getSessionData(final String appName, final String remoteAppKey, final String url) {
		// Handles the session reply: resultCode 0 opens the target, and any other code either
		// shows resultMsg or sends the user to sign in.
		final IResult sessionHandler = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject object = new JSONObject(response.getString("jsonResult"));
					if (object.getInt("resultCode") == 0) {
						String sessionData = object.getString("data");
						// The YBF key skips the web page and passes the session data, together
						// with the user's phone number, to the ECG controller.
						if ("YBF".equals(remoteAppKey)) {
							// 医百分：打开心电部分(与慢病管理列表相同)
							EcgCtronller.getEcgCtroller().openECGView(activity, appContext.getUserTel(), sessionData, "180", "70");
							return;
						}
						Intent intent = new Intent(activity, H5Activity.class);
						// Appends sessionData with ? or & depending on whether the URL already has
						// a query: a.html becomes a.html?sessionData=X, and a.html?x=1 becomes
						// a.html?x=1&sessionData=X.
						intent.putExtra("h5_url", url + (url.contains("?") ? "&" : "?") + "sessionData=" + sessionData);
						intent.putExtra("h5_title", appName);
						activity.startActivity(intent);
					} else {
						String msg = object.getString("resultMsg");
						// Messages that mention permissions are shown as they are. Any other
						// failure is treated as an expired login and opens sign-in for a result.
						if (msg.contains("权限")) {
							toast(msg);
						} else {
							toast("连接超时，请您重新登录");
							activity.startActivityForResult(new Intent(activity, SignInActivity.class), ActivityRequestCode.ME_SIGNiN_RESULT_CODE);
						}
					}
				} catch (JSONException e) {
					toast("认证信息获取失败，请检查网络！");
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
				toast("认证信息获取失败，请检查网络！");
			}

			// Replies that the request layer routes here are parsed the same way as successes, so
			// their resultCode decides the outcome.
			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				onSuccessJSONObject(200, null, response);
			}
		};
		// Handles the new-ticket reply: stores the ticket and its expiry time, then requests the
		// session with the new ticket.
		IResult ticketHandler = new IResult() {
			@Override
			public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject object = new JSONObject(response.getString("jsonResult"));
					if (object.getInt("resultCode") == 0) {
						JSONObject dataMap = object.getJSONObject("dataMap");
						String ticketData = dataMap.getString("ticketData");
						// The ticket is saved under the same key that getSessionData reads it
						// from, alongside its expiry time.
						sp.edit().putString("TICKET_DATA", ticketData)
								.putString("TICKET_DATA_TIME", dataMap.getString("expiryTime")).commit();
						requestSession(remoteAppKey, ticketData, sessionHandler);
					} else {
						toast(object.getString("resultMsg"));
					}
				} catch (JSONException e) {
					toast("认证信息获取失败，请检查网络！");
				}
			}

			@Override
			public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
				toast("认证信息获取失败，请检查网络！");
			}

			@Override
			public void onErrorSkipJSONObject(JSONObject response) {
				onSuccessJSONObject(200, null, response);
			}
		};
		// Empty when no ticket has been saved. This stored value is also what is passed when
		// asking for a new ticket.
		String ticketData = sp.getString("TICKET_DATA", "");
		if (new AuthenticationMethodUtils(activity).checkTicketData()) {
			requestSession(remoteAppKey, ticketData, sessionHandler);
		} else {
			try {
				// Any exception thrown while starting the request is reported with the same
				// network toast.
				appContext.getNewTicketData(ticketData, ticketHandler, true);
			} catch (Exception e) {
				toast("认证信息获取失败，请检查网络！");
			}
		}
	}

	/**
	 * Used by both the direct path and the post-renewal path, so both send the request and report
	 * failures the same way.
	 */
	private void requestSession(String remoteAppKey, String ticketData, IResult handler) {
		try {
			appContext.getSessionDataByTicketData(remoteAppKey, ticketData, handler, true);
		} catch (Exception e) {
			toast("认证信息获取失败，请检查网络！");
		}
	}

	private void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
