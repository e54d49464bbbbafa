/*
 * Stand-in for the ECG cloud the ECG part talks to (http://203.0.113.10:28030/api/mCloud and
 * .26 for downloads; every request a form with "service", "info" (JSON) and maybe "sessionId"),
 * plus the two portal calls its sign-up makes (getUidBySessionData, getUserByUid). Installed into
 * PortalServer, so the same host setting reaches it. State in memory: ECG users by phone, their
 * measurements with the data, interpretation requests and the doctors' readings.
 * Replies: {"errorCode":"0"|code,"errorMsg":…,"sessionId":…,"info":…}; GET_DATASERVICE answers
 * errorCode, isEixst ("0" found, "1" not), dataId and ifTranslation at the top.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EcgCloud {

    /** 新用户套餐里的心电判读次数 */
    public static final int ANALYSIS_TIMES = 3;

    private final PortalServer portal;
    /** phone -> ECG user {userId, serviceNo, userSeq, memberName, birthDate, height, weight, analysisRemain} */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** recordId -> measurement {serviceNo, userSeq, measurementTime(ms), heartRate, data(bytes), deviceType, heartDrawPro, diagnoseInfo, ifTranslation, diaPropose} */
    public final Map<String, JSONObject> records = new ConcurrentHashMap<>();

    private EcgCloud(PortalServer portal) {
        this.portal = portal;
    }

    private static final Map<PortalServer, EcgCloud> CLOUDS = new ConcurrentHashMap<>();

    /** the ECG cloud of that server */
    public static EcgCloud of(PortalServer s) {
        return CLOUDS.get(s);
    }

    static EcgCloud install(PortalServer s) {
        EcgCloud c = new EcgCloud(s);
        CLOUDS.put(s, c);
        s.route("/api/mCloud", c::mCloud);
        s.route("/healthcare_service_restful/s/auth/getUidBySessionData", c::uidBySession);
        s.route("/healthcare_service_restful/s/userService/getUserByUid", c::userByUid);
        return c;
    }

    /**
     * A doctor's reading of a record: stored with the record, and the push the app then gets
     * (type "1", param "5^result^dataId^measureTime^judgeTime"), or null for an unknown record.
     */
    public String interpret(String recordId, String result) {
        JSONObject r = records.get(recordId);
        if (r == null)
            return null;
        r.put("ifTranslation", "2");
        r.put("diaPropose", result);
        return "5^" + result + "^" + recordId + "^" + time(r.getLongValue("measurementTime")) + "^" + time(System.currentTimeMillis());
    }

    // ---- the partner-app calls of the sign-up ----

    private Object uidBySession(Map<String, String> p) {
        JSONObject s = portal.sessions.get(String.valueOf(p.get("sessionData")));
        if (s == null || s.getLongValue("expiry") <= System.currentTimeMillis())
            return PortalServer.portal(1, "sessionData无效", null, null);
        return PortalServer.portal(0, "", s.getString("userUid"), null);
    }

    private Object userByUid(Map<String, String> p) {
        JSONObject u = portal.users.get(String.valueOf(p.get("uid")));
        if (u == null)
            return PortalServer.portal(1, "用户不存在", null, null);
        return PortalServer.portal(0, "", PortalServer.obj("userName", u.getString("userNickName"),
                "userPreferredMobile", u.getString("userPreferredMobile"), "userBirthday", u.getString("userBirthday")), null);
    }

    // ---- the ECG cloud ----

    private Object mCloud(Map<String, String> p) {
        JSONObject info = JSON.parseObject(p.get("info") == null ? "{}" : p.get("info"));
        String service = String.valueOf(p.get("service"));
        switch (service) {
            case "USER_LOGIN_MOBILE": {
                JSONObject u = users.get(String.valueOf(info.getString("registNo")));
                if (u == null || !key(info.getString("registNo")).equals(info.getString("pwd")))
                    return reply(1, "user not exist", null, null);
                return reply(0, "", null, PortalServer.obj("userId", u.getString("userId"), "serviceNo", u.getString("serviceNo"),
                        "userSeq", u.getIntValue("userSeq"), "isBindService", "1"));
            }
            case "USER_REGISTER_MOBILE": {
                String phone = info.getString("phoneNo");
                if (phone == null || phone.isEmpty())
                    return reply(2, "phoneNo is empty", null, null);
                synchronized (users) {
                    if (users.containsKey(phone))
                        return reply(3, "phoneNo is Used", null, null);
                    JSONObject u = PortalServer.obj("userId", info.getString("userId"), "serviceNo", "ECG" + (100000 + users.size() + 1),
                            "userSeq", 1, "memberName", info.getString("memberName"), "birthDate", info.getString("birthDate"),
                            "height", info.getString("height"), "weight", info.getString("weight"), "analysisRemain", ANALYSIS_TIMES);
                    users.put(phone, u);
                    return reply(0, "", null, PortalServer.obj("userId", u.getString("userId"), "serviceNo", u.getString("serviceNo"),
                            "userSeq", "1"));
                }
            }
        }
        JSONObject u = user(info.getString("serviceNo"), info.getIntValue("userSeq"));
        if (u == null)
            return reply(4, "user not exist", p.get("sessionId"), null);
        switch (service) {
            case "SEND_ECG_DATA_CH":
            case "SEND_ECG_DATA":
                return upload(u, info, p.get("sessionId"));
            case "GET_HEARTLIST": {
                long begin = number(info.getString("beginDateTime"), 0), end = number(info.getString("endDateTime"), Long.MAX_VALUE);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject r : records.values())
                    if (mine(u, r) && r.getLongValue("measurementTime") >= begin && r.getLongValue("measurementTime") <= end)
                        list.add(r);
                list.sort((a, b) -> Long.compare(b.getLongValue("measurementTime"), a.getLongValue("measurementTime")));
                int max = info.getIntValue("maxRecordPer");
                JSONArray out = new JSONArray();
                for (JSONObject r : list.subList(0, max > 0 ? Math.min(max, list.size()) : list.size()))
                    out.add(PortalServer.obj("measurementTime", time(r.getLongValue("measurementTime")), "serviceNo", r.getString("serviceNo"),
                            "userSeq", r.getIntValue("userSeq"), "recordId", r.getString("recordId"), "heartRate", r.getString("heartRate"),
                            "ifTranslation", r.getString("ifTranslation"), "diaPropose", r.getString("diaPropose")));
                return reply(0, "", null, out);
            }
            case "DOWLOAD_HEART": {
                JSONObject r = records.get(String.valueOf(info.getString("heartRecordId")));
                if (r == null || !mine(u, r))
                    return reply(5, "record not exist", null, null);
                return reply(0, "", null, PortalServer.obj("heartData", Base64.getEncoder().encodeToString(r.getBytes("data")),
                        "deviceType", r.getString("deviceType"), "heartDrawPro", r.getString("heartDrawPro")));
            }
            case "QUERY_MYSERVICE":
                return reply(0, "", null, new JSONArray(List.of(PortalServer.obj("serviceItemCode", "ECG_ANALYSIS",
                        "serviceItemRemain", u.getIntValue("analysisRemain")))));
            case "GET_DATASERVICE": {
                JSONObject r = byTime(u, number(info.getString("measurementTime"), -1));
                return PortalServer.obj("errorCode", "0", "isEixst", r == null ? "1" : "0", "dataId", r == null ? "" : r.getString("recordId"),
                        "ifTranslation", r == null ? "" : r.getString("ifTranslation"));
            }
            case "APPLY_TRANSLATION": {
                JSONObject r = records.get(String.valueOf(info.getString("id")));
                synchronized (u) {
                    if (r == null || !mine(u, r))
                        return reply(5, "record not exist", null, null);
                    if (!"0".equals(r.getString("ifTranslation")))
                        return reply(6, "already applied", null, null);
                    if (u.getIntValue("analysisRemain") <= 0)
                        return reply(7, "no ECG_ANALYSIS left", null, null);
                    u.put("analysisRemain", u.getIntValue("analysisRemain") - 1);
                    r.put("ifTranslation", "1");
                }
                return reply(0, "", null, null);
            }
            default:
                return reply(9, "unknown service " + service, null, null);
        }
    }

    /** a measurement kept with its data; the same measurement time again is the same record */
    private Object upload(JSONObject u, JSONObject info, String sessionId) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(URLDecoder.decode(String.valueOf(info.getString("heartData")), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return reply(8, "heartData invalid", sessionId, null);
        }
        long time = number(info.getString("measurementTime"), -1);
        if (data.length == 0 || time < 0 || info.getString("heartRate") == null)
            return reply(8, "heartData invalid", sessionId, null);
        synchronized (records) {
            JSONObject r = byTime(u, time);
            if (r == null) {
                r = PortalServer.obj("recordId", UUID.randomUUID().toString(), "serviceNo", u.getString("serviceNo"),
                        "userSeq", u.getIntValue("userSeq"), "measurementTime", time, "ifTranslation", "0", "diaPropose", "");
                records.put(r.getString("recordId"), r);
            }
            r.put("heartRate", info.getString("heartRate"));
            r.put("data", data);
            r.put("deviceType", info.getString("deviceType"));
            r.put("heartDrawPro", info.getString("heartDrawPro"));
            r.put("diagnoseInfo", info.getString("diagnoseInfo"));
            r.put("diagnosis", info.getString("diagnosis"));
        }
        return reply(0, "", sessionId, null);
    }

    private JSONObject user(String serviceNo, int userSeq) {
        for (JSONObject u : users.values())
            if (u.getString("serviceNo").equals(serviceNo) && u.getIntValue("userSeq") == userSeq)
                return u;
        return null;
    }

    private static boolean mine(JSONObject u, JSONObject r) {
        return u.getString("serviceNo").equals(r.getString("serviceNo")) && u.getIntValue("userSeq") == r.getIntValue("userSeq");
    }

    private JSONObject byTime(JSONObject u, long time) {
        for (JSONObject r : records.values())
            if (mine(u, r) && r.getLongValue("measurementTime") == time)
                return r;
        return null;
    }

    /** the mobile login key: MD5 (hex) of the Base64 of the phone number */
    static String key(String phone) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[] b64 = Base64.getEncoder().encode(String.valueOf(phone).getBytes(StandardCharsets.UTF_8));
            for (byte x : MessageDigest.getInstance("MD5").digest(b64))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static JSONObject reply(int code, String msg, String sessionId, Object info) {
        return PortalServer.obj("errorCode", String.valueOf(code), "errorMsg", msg, "sessionId", sessionId == null ? "" : sessionId, "info", info);
    }
}
