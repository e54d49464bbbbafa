/*
 * Wraps two ticket-based authentication requests made through AppContext, plus a local expiry
 * check, around the ticket and expiry time saved in SharedPreferences under TICKET_DATA and
 * TICKET_DATA_TIME. The constructor reads both keys once into fields, so later calls on the same
 * instance keep using that snapshot even after getNewTicketData saves a renewed ticket. Each
 * request passes an IResult handler that unwraps the response's jsonResult string, checks
 * resultCode for zero, and then either stores the result or shows resultMsg in a toast.
 * checkTicketData compares the stored expiry with the current time as digit strings.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.IResult;
import com.cmcc.healthcare.android.independence.app.ui.wiget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodUtils {
    AppContext appContext;
    SharedPreferences sp;
    String ticketData;
    String ticketDataTime;
    Context context;
    /**
     * Written by the handler in getSessionDataByTicketData when the server returns resultCode 0.
     */
    String sessionData;
    /**
     * Only ever dismissed here, so every path checks it for null first.
     */
    LoadingDialog dialog;
    String response;

    public AuthenticationMethodUtils(Context context) {
        this.context = context;
        // The application context must be an AppContext, or this cast throws ClassCastException.
        appContext = (AppContext) context.getApplicationContext();
        sp = appContext.preferences;
        ticketData = sp.getString("TICKET_DATA", "");
        ticketDataTime = sp.getString("TICKET_DATA_TIME", "");

    }

    /**
     * 根据ticket换取sessionData
     */
    public String getSessionDataByTicketData(String remoteAppKey) {
        IResult hanlder = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The payload is nested: jsonResult is a string that holds another JSON object
                    // with resultCode, resultMsg and data.
                    String result = response.getString("jsonResult");
                    JSONObject obj = new JSONObject(result);
                    int resultCode = obj.getInt("resultCode");
                    String resultMsg = obj.getString("resultMsg");
                    if (resultCode == 0) {
                        sessionData = obj.getString("data");

                    } else {
                        // On a non-zero code sessionData keeps its previous value and the server's
                        // message is shown as a toast.
                        Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject error) {
                // Error-skip payloads go through the same parsing as success, with a fake status
                // 200, so they can still set sessionData or show a toast.
                onSuccessJSONObject(200, null, error);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        };
        try {
            appContext.getSessionDataByTicketData(remoteAppKey, ticketData, hanlder, true);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Dismisses the dialog first, then rethrows any failure from the request wrapped in an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        // Returns the field as it stands when the request call returns; it is null if no
        // successful response has been handled on this instance yet.
        return sessionData;

    }

    /**
     * 根据旧ticket换取新ticket
     */
    public String getNewTicketData() {
        IResult hanlder = new IResult() {

            @Override
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("jsonResult");

                    JSONObject obj = new JSONObject(result);
                    int resultCode = obj.getInt("resultCode");
                    String resultMsg = obj.getString("resultMsg");
                    if (resultCode == 0) {
                        // Both the new ticket and its expiry are read from the dataMap object, not
                        // from data.
                        String ticketDataNew = obj.getJSONObject("dataMap").getString("ticketData");
                        String expiryTimeNew = obj.getJSONObject("dataMap").getString("expiryTime");
                        // 保存ticket
                        sp.edit().putString("TICKET_DATA", ticketDataNew).commit();
                        // Each key is saved with its own commit. The expiry must use digits in the
                        // "yyyy-MM-dd HH:mm:ss" layout, or checkTicketData's Long.valueOf throws
                        // NumberFormatException.
                        sp.edit().putString("TICKET_DATA_TIME", expiryTimeNew).commit();
                        System.out.println("expiryTimeNew-->" + expiryTimeNew);

                    } else {
                        Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onErrorSkipJSONObject(JSONObject error) {
                onSuccessJSONObject(200, null, error);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        try {
            // Sends the ticket read at construction time, not a newer one saved after this
            // instance was created.
            appContext.getNewTicketData(ticketData, hanlder, true);
        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            throw new RuntimeException(e);
        }
        return sessionData;

    }

    /**
     * ticket值是否在有效期内
     */
    @SuppressLint("SimpleDateFormat")
    public boolean checkTicketData() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = df.format(date);
        long ticketDataTimeLong = 0;
        // An empty stored expiry leaves 0, so the check returns false.
        if (!StringUtils.isEmpty(ticketDataTime)) {
            // Removing '-', whitespace and ':' turns "yyyy-MM-dd HH:mm:ss" into the 14 digits
            // yyyyMMddHHmmss. The fields have fixed width and the largest unit comes first, so
            // numeric order matches time order.
            ticketDataTimeLong = Long.valueOf(ticketDataTime.replaceAll("[-\\s:]", ""));
        }
        long currentTimeLong = Long.valueOf(strDate.replaceAll("[-\\s:]", ""));
        // Valid only while the expiry is strictly later; an expiry in the current second counts as
        // expired.
        return ticketDataTimeLong - currentTimeLong > 0;
    }
}
