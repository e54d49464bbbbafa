/*
 * Drives AppContext's registration, login and ticket requests against a PortalServer that is
 * started fresh for each test, with the app's host_url preference pointed at it. Each request
 * takes a result handler. call() passes one that stores the reply in a one-slot array and waits
 * until the slot is filled, so a test can read replies in order, like return values. register()
 * and login() chain the calls a screen makes: register() takes the SMS code from the server's
 * outbox, and result() unwraps the jsonResult string that login and session replies carry.
 */
package com.cmcc.healthcare.android.independence.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.cmcc.healthcare.android.independence.app.constants.SharedPreferencesKeys;
import com.cmcc.healthcare.android.independence.app.http.AuthUtl;
import com.cmcc.healthcare.android.independence.app.http.StaticField;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;

import portal.PortalServer;
import com.cmcc.healthcare.android.independence.app.ui.activity.Me;

/** Account and session requests of AppContext, as the screens make them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /**
     * Lets each test pass a request as a lambda that receives the handler built by call().
     */
    interface Request {
        void send(IResult handler) throws Exception;
    }

    private PortalServer server;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        // This is set before any request is made. TestDevice.Network reports a network only while
        // HOST_URL is stored, and the stored value sends the app's requests to this server's base
        // address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SharedPreferencesKeys.HOST_URL, server.base()).commit();
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, so each test gets its own server from setUp.
        server.stop();
    }

    /** sends the request and returns the reply once its callback ran on the main looper */
    private JSONObject call(Request request) throws Exception {
        // A one-element array is used because the anonymous handler can only capture effectively
        // final locals. A null slot means no callback has run yet.
        final JSONObject[] reply = new JSONObject[1];
        request.send(new IResult() {
            public void onSuccessJSONObject(int statusCode, Header[] headers, JSONObject response) {
                reply[0] = response;
            }

            public void onErrorJSONObject(int statusCode, Header[] headers, JSONObject response) {
                // An HTTP failure becomes an object holding httpError and the status code. The
                // wait condition below still turns true, and the test sees the code.
                reply[0] = new JSONObject(Collections.singletonMap("httpError", statusCode));
            }

            public void onErrorSkipJSONObject(JSONObject response) {
                reply[0] = response;
            }
        });
        Me.await(() -> reply[0] != null);
        return reply[0];
    }

    private static JSONObject result(JSONObject reply) throws Exception {
        // Login and session replies wrap their answer as a JSON string under jsonResult, so it is
        // parsed here a second time.
        return new JSONObject(reply.getString("jsonResult"));
    }

    /** AccountRegisterActivity: verifyTel, registerSendSMS, registerSubmit with the SMS code */
    private void register(String mobile, String pwd) throws Exception {
        assertEquals("1", call(h -> app.verifyTel(mobile, h, true)).getString("status"));
        assertEquals("1", call(h -> app.registerSendSMS(mobile, h, true)).getString("status"));
        // This is the code registerSendSMS issued, read from the server's outbox by mobile number.
        String code = server.outbox.get(mobile);
        assertEquals("1", call(h -> app.registerSubmitNo(mobile, pwd, code, h, true)).getString("status"));
    }

    /** SignInActivity.doSignIn_H5 */
    private JSONObject login(String name, String pwd) throws Exception {
        // The password is hashed the way the sign-in screen does it: first with
        // calculateUserPassword, then that digest is salted with StaticField.SALT, both using
        // "sha".
        String salted = AuthUtl.calculateUserPasswordWithSalt("sha", AuthUtl.calculateUserPassword("sha", pwd), StaticField.SALT);
        return result(call(h -> app.loginDoLogin_H5(name, salted, h, true)));
    }

    @Test
    public void registerWithIssuedCodeCreatesAccount() throws Exception {
        String mobile = "13800000001";
        assertEquals("1", call(h -> app.registerSendSMS(mobile, h, true)).getString("status"));
        String code = server.outbox.get(mobile);
        // Picks a code that cannot match: if the issued code is "000000", "111111" is sent
        // instead, so the refusal below never depends on chance.
        String wrong = code.equals("000000") ? "111111" : "000000";

        JSONObject refused = call(h -> app.registerSubmit(mobile, "secret1", wrong, "", h, true));
        assertEquals("0", refused.getString("status"));
        assertEquals("验证码错误", refused.getString("errmsg"));
        // verifyTel still answers "1" after the refusal. The final verifyTel turns this to "0"
        // once the account exists, so this shows the wrong code created nothing.
        assertEquals("1", call(h -> app.verifyTel(mobile, h, true)).getString("status"));

        assertEquals("1", call(h -> app.registerSubmit(mobile, "secret1", code, "", h, true)).getString("status"));
        assertEquals("0", call(h -> app.verifyTel(mobile, h, true)).getString("status"));
    }

    @Test
    public void loginGivesUserDataAndTicketAndRefusesWrongPassword() throws Exception {
        register("13800000002", "secret2");

        JSONObject ok = login("13800000002", "secret2");
        assertEquals(0, ok.getInt("resultCode"));
        JSONObject data = ok.getJSONObject("data");
        assertEquals("13800000002", data.getString("userPreferredMobile"));
        assertEquals("正常", data.getString("userStatus"));
        assertTrue(server.users.containsKey(data.getString("userUid")));
        JSONObject dataMap = ok.getJSONObject("dataMap");
        assertTrue(dataMap.getString("ticketData").length() > 0);
        // expiryTime arrives as yyyy-MM-dd HH:mm:ss text, read in the default time zone, and must
        // lie after the current time.
        long expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataMap.getString("expiryTime")).getTime();
        assertTrue(expiry > System.currentTimeMillis());

        JSONObject refused = login("13800000002", "secret3");
        assertEquals(1, refused.getInt("resultCode"));
        assertEquals("用户名或密码错误", refused.getString("resultMsg"));
    }

    @Test
    public void ticketRefreshAndSessionDataRoundTrip() throws Exception {
        register("13800000003", "secret3");
        String ticket = login("13800000003", "secret3").getJSONObject("dataMap").getString("ticketData");

        JSONObject session = result(call(h -> app.getSessionDataByTicketData("YZY", ticket, h, true)));
        assertEquals(0, session.getInt("resultCode"));
        assertTrue(session.getString("data").length() > 0);

        JSONObject refreshed = result(call(h -> app.getNewTicketData(ticket, h, true)));
        assertEquals(0, refreshed.getInt("resultCode"));
        String newTicket = refreshed.getJSONObject("dataMap").getString("ticketData");
        // A refresh must issue a different ticket. The next steps show that the old ticket then
        // gets resultCode 1 and the new one gets different session data.
        assertNotEquals(ticket, newTicket);

        assertEquals(1, result(call(h -> app.getSessionDataByTicketData("YZY", ticket, h, true))).getInt("resultCode"));
        JSONObject again = result(call(h -> app.getSessionDataByTicketData("YZY", newTicket, h, true)));
        assertEquals(0, again.getInt("resultCode"));
        assertNotEquals(session.getString("data"), again.getString("data"));
    }
}
