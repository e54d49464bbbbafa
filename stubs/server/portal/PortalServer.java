/*
 * Stand-in for the portal back end that the app talks to (http://203.0.113.10:81 with its
 * /portal and /healthcare_service_restful parts, http://portal.example/hjk). That server can't be
 * had here, so this one answers the endpoints the app calls, on 127.0.0.1, with its state in
 * memory: accounts, SMS/e-mail codes, tickets and session data, settings and releases.
 * Codes it "sends" go to the outbox (address -> last code), where a test reads them as a user
 * reads the SMS. The app reaches it once the preference "host_url" holds base().
 * Run alone: java -cp <test class path> portal.PortalServer [port]
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {

    /** 票据有效期 */
    public static final long TICKET_MS = 2 * 3600 * 1000L;
    static final String GUOWU = "/hjk", PORTAL = "/portal", SPORTS = "/sports";

    private final HttpServer http;
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** address (mobile or e-mail) -> last code sent there */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** userUid -> account (profile fields and "pwd", the stored sha digest) */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** ticketData -> {userUid, expiry(ms)}; sessionData -> {userUid, remoteAppKey, expiry} */
    final Map<String, JSONObject> tickets = new ConcurrentHashMap<>(), sessions = new ConcurrentHashMap<>();
    /** code token handed to the app -> {address, verified} */
    final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public final List<JSONObject> loginLog = new ArrayList<>();
    /** 提醒 (inform) and 系统消息 (note) items: {userUid, status "0" unread / "1" read, ...} */
    public final List<JSONObject> informs = new ArrayList<>(), notes = new ArrayList<>();
    /** settings list code -> value; releases, newest last */
    public final Map<String, String> settings = new LinkedHashMap<>();
    public final List<JSONObject> releases = new ArrayList<>();
    /** sports: userUid -> uploaded avatar; uploaded pedometer records */
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    public final List<JSONObject> pedometer = new ArrayList<>();
    /** points, check-in, invitations, banners and news (Points.java) */
    public final Points points = Points.install(this);

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PortalServer on " + s.base() + " (set the preference host_url to it)");
    }

    public static PortalServer start() throws IOException {
        return start(0);
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    /** 圈子与话题 */
    public final Circles circles = Circles.install(this);

    private PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        EcgCloud.install(this);
        // 账号、票据
        route(GUOWU + "/user/verifyLogin", this::verifyLogin);
        route("/healthcare_service_restful/s/auth/verifyLogin", this::verifyLogin);
        route(PORTAL + "/p/space/userLoginLog.action", p -> {
            synchronized (loginLog) {
                loginLog.add(obj("userUid", p.get("userUid"), "apkType", p.get("apkType"), "time", now()));
            }
            return portal(0, "", null, null);
        });
        route(GUOWU + "/user/getNewTicketData", this::newTicket);
        route(GUOWU + "/user/getSessionDataByTicketData", this::sessionData);
        // 注册
        route(GUOWU + "/user/isRepeat", p -> user(p.get("mobile")) == null ? status(null) : fail("该手机号已注册"));
        route(GUOWU + "/user/y/smscode", p -> user(p.get("mobile")) == null ? send(p.get("mobile")) : fail("该手机号已注册"));
        route(GUOWU + "/user/y/register", this::register);
        route(PORTAL + "/p/space/validateUserUid.action", p -> bool(!users.containsKey(p.get("userUid"))));
        // 找回密码（旧）：用户名+手机号，短信验证码
        route(PORTAL + "/p/space/validateUserUidAndTel.action", p -> {
            JSONObject u = users.get(p.get("userUid"));
            return bool(u != null && u.getString("userPreferredMobile").equals(p.get("userTelephone")));
        });
        route(PORTAL + "/p/space/sendSmsCode.action", p -> bool(user(p.get("userTelephone")) != null && send(p.get("userTelephone")) != null));
        route(PORTAL + "/p/space/validateResetSmsCode.action", p -> bool(codeOk(p.get("userTelephone"), p.get("smsCode"))));
        route(PORTAL + "/p/space/updatePwd", p -> {
            JSONObject u = user(p.get("userTelephone"));
            boolean ok = u != null && codeOk(p.get("userTelephone"), p.get("smsCode"));
            if (ok) {
                u.put("pwd", sha(p.get("userPwd")));
                outbox.remove(p.get("userTelephone"));
            }
            return bool(ok);
        });
        // 找回密码（新）：验证码凭据 token
        route(GUOWU + "/common/y/request", this::commonRequest);
        route(GUOWU + "/c/findPwd/sendSMSByMobile", p -> user(p.get("mobile")) == null ? fail("该手机号未注册") : status(token(p.get("mobile"))));
        route(GUOWU + "/c/findPwd/sendSMSByEmail", p -> user(p.get("email")) == null ? fail("该邮箱未绑定") : status(token(p.get("email"))));
        route(GUOWU + "/c/findPwd/sendUnBindSMSByMobile", p -> user(p.get("userMobile")) != null ? fail("该手机号已被使用") : status(token(p.get("userMobile"))));
        route(GUOWU + "/c/findPwd/sendBindSMSByEmail", p -> users.containsKey(p.get("userUid")) ? status(token(p.get("userEmail"))) : fail("用户不存在"));
        route(GUOWU + "/c/findPwd/verifyValidateCode", p -> verify(p.get("code"), null, p.get("validateCode")) ? status("验证成功") : fail("验证码错误"));
        route(GUOWU + "/c/findPwd/resetPassword", p -> {
            String address = p.get("phoneNumber") != null ? p.get("phoneNumber") : p.get("userEmail");
            JSONObject t = tokens.get(String.valueOf(p.get("code"))), u = user(address);
            if (u == null || t == null || !t.getBooleanValue("verified") || !address.equals(t.getString("address")))
                return fail("验证码无效，请重新获取");
            tokens.remove(p.get("code"));
            u.put("pwd", sha(p.get("password")));
            return status("密码重置成功");
        });
        route(GUOWU + "/c/findPwd/bindEmail", p -> {
            JSONObject u = users.get(p.get("userUid"));
            if (u == null || !verify(p.get("code"), p.get("userEmail"), p.get("validateCode")))
                return fail("验证码错误");
            u.put("userEmail", p.get("userEmail"));
            u.put("userEmailStatus", "0"); // ResetPasswordNewActivity: "1" = no verified e-mail
            return status("绑定成功");
        });
        route(GUOWU + "/c/findPwd/modifyUserNickname", p -> edit(p.get("userUid"), "userNickName", p.get("nickname")));
        route(GUOWU + "/personal/updateMyPwd", p -> {
            JSONObject u = users.get(p.get("userUid"));
            boolean ok = u != null && u.getString("pwd").equals(sha(p.get("oldPwd")));
            if (ok)
                u.put("pwd", sha(p.get("userPwd")));
            return obj("jsonResult", ok ? "0" : "1");
        });
        // 个人资料
        route(GUOWU + "/personal/getUserInfoForApp", p -> {
            JSONObject u = users.get(p.get("userUid"));
            return u == null ? fail("用户不存在") : status(new JSONArray(List.of(profile(u))));
        });
        route(GUOWU + "/personal/updateUserInfoForApp", p -> {
            JSONObject u = users.get(p.get("userUid"));
            String mobile = p.get("userMobile");
            if (u == null)
                return fail("用户不存在");
            if (mobile != null && !mobile.isEmpty() && user(mobile) != null && user(mobile) != u)
                return fail("该手机号已被使用");
            String[][] fields = {{"userName", "userNickName"}, {"userMobile", "userPreferredMobile"},
                    {"userEmail", "userEmail"}, {"birthday", "userBirthday"}, {"gender", "userGenderDict"}, {"address", "userPostalAddress"}};
            for (String[] f : fields)
                if (p.get(f[0]) != null && !p.get(f[0]).isEmpty())
                    u.put(f[1], p.get(f[0]));
            return status("修改成功");
        });
        // 配置、版本、未读数
        route(GUOWU + "/prop/settingList", p -> {
            JSONArray list = new JSONArray();
            settings.forEach((k, v) -> list.add(obj("code", k, "value", v)));
            return status(list.toJSONString());
        });
        route(GUOWU + "/c/management/version/checkversion", this::checkVersion);
        route(PORTAL + "/p/space/getAllApps", p -> {
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            synchronized (releases) {
                releases.forEach(r -> latest.put(r.getString("softwareName"), r));
            }
            return obj("jsonResult", new JSONArray(new ArrayList<>(latest.values())).toJSONString());
        });
        route(GUOWU + "/inform/unreadNum", p -> status(String.valueOf(unread(informs, p.get("userUid")))));
        route(PORTAL + "/p/space/unreadMessage", p -> obj("result", new JSONArray(List.of(unread(notes, p.get("userUid"))))));
        // 运动模块：头像上传（multipart，按手机号与密码）、版本检查、计步上传
        route(SPORTS + "/uploadAvatar", p -> {
            JSONObject u = user(p.get("userid"));
            if (u == null || !u.getString("pwd").equals(sha(p.get("psw"))) || p.get("pic") == null)
                return obj("status", "FAILURE", "reason", "用户名或密码错误");
            avatars.put(u.getString("userUid"), p.get("pic").getBytes(StandardCharsets.ISO_8859_1));
            return obj("status", "SUCCESS");
        });
        route(SPORTS + "/checkVersion", p -> {
            JSONObject r = latest("和健康");
            return r == null ? fail("没有版本信息") : obj("verName", r.getString("currentVersion"), "verInfo",
                    r.getString("softwareUpdateInfo"), "download", base() + PORTAL + "/pub/download_apk/" + r.getString("softwareFile"));
        });
        route(SPORTS + "/uploadBlePedo", p -> {
            synchronized (pedometer) {
                pedometer.add(obj("deviceid", p.get("deviceid"), "date", p.get("date"), "stepnum", p.get("stepnum"),
                        "distance", p.get("distance"), "cal", p.get("cal")));
            }
            return status("上传成功");
        });
        PersonalCenter.install(this, http);
        Devices.install(this, http);
        Records.install(this);
        Services.install(this);
        Accounts.install(this);
        Messages.install(this);
        http.start();
        settings.put("HEAD_URL", base() + PORTAL + "/pub/");
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint; each area file (Accounts, Circles, ...) registers its own through this. */
    public void route(String path, Function<Map<String, String>, Object> handler) {
        routes.put(path, handler);
    }

    /** 发布一个版本 (what the release list and version checks answer from) */
    public void publish(String name, String version, int versionCode, boolean force, String desc) {
        synchronized (releases) {
            releases.add(obj("softwareName", name, "currentVersion", version, "versionCode", versionCode,
                    "isForceUpdate", force ? "0" : "1", "softwareId", releases.size() + 1,
                    "softwareFile", "app" + (releases.size() + 1) + "-" + version + ".apk", "softwareSize", "0",
                    "currentPublishTime", System.currentTimeMillis(), "softwareUpdateInfo", desc));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("multipart/form-data"))
            multipart(new String(raw, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), p);
        else
            form(new String(raw, StandardCharsets.UTF_8), p);
        Function<Map<String, String>, Object> h = routes.get(ex.getRequestURI().getPath());
        byte[] body;
        int code = 200;
        try {
            body = h == null ? "{}".getBytes() : JSON.toJSONString(h.apply(p)).getBytes(StandardCharsets.UTF_8);
            code = h == null ? 404 : 200;
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = JSON.toJSONString(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: each part's name -> its content; a file part's bytes stay as ISO-8859-1 text */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !m.find() || !part.endsWith("\r\n"))
                continue;
            String value = part.substring(head + 4, part.length() - 2);
            p.put(m.group(1), part.substring(0, head).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- handlers ----

    private Object verifyLogin(Map<String, String> p) {
        JSONObject u = user(p.get("loginName"));
        if (u == null || p.get("salt") == null || !salted(u.getString("pwd"), p.get("salt")).equals(p.get("loginPwd")))
            return portal(1, "用户名或密码错误", null, null);
        JSONObject data = profile(u);
        data.put("userStatus", u.getString("userStatus"));
        data.put("userName", u.getString("userNickName"));
        data.put("invitationCode", u.getString("invitationCode"));
        data.put("bossCustomerNumber", u.getString("bossCustomerNumber"));
        return portal(0, "登录成功", data, ticket(u.getString("userUid")));
    }

    private Object newTicket(Map<String, String> p) {
        JSONObject t = tickets.remove(String.valueOf(p.get("ticketData")));
        return t == null ? portal(1, "票据无效，请重新登录", null, null)
                : portal(0, "", null, ticket(t.getString("userUid")));
    }

    private Object sessionData(Map<String, String> p) {
        JSONObject t = tickets.get(String.valueOf(p.get("ticketData")));
        if (t == null || t.getLongValue("expiry") <= System.currentTimeMillis())
            return portal(1, "票据已失效", null, null);
        String session = randomHex(16);
        sessions.put(session, obj("userUid", t.getString("userUid"), "remoteAppKey", p.get("remoteAppKey"),
                "expiry", System.currentTimeMillis() + TICKET_MS));
        return portal(0, "", session, null);
    }

    private Object register(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (user(mobile) != null)
            return fail("该手机号已注册");
        if (!codeOk(mobile, p.get("validateCode")))
            return fail("验证码错误");
        outbox.remove(mobile);
        String userId = String.valueOf(10000 + users.size() + 1);
        JSONObject u = obj("userUid", "hjk" + userId, "userId", userId, "userNickName", mobile,
                "userPic", "", "userPreferredMobile", mobile, "userEmail", "", "userEmailStatus", "1",
                "userBirthday", "", "userGenderDict", "0", "userPostalAddress", "", "userStatus", "正常",
                "invitationCode", randomHex(3).toUpperCase(), "bossCustomerNumber", "",
                "invitedBy", p.get("invitationCode"), "channelCode", p.get("channelCode"), "pwd", sha(p.get("password")));
        users.put(u.getString("userUid"), u);
        return status("注册成功");
    }

    private Object commonRequest(Map<String, String> p) {
        JSONObject params = JSON.parseObject(p.get("params") == null ? "{}" : p.get("params"));
        if ("s/userService/getAccountInfoByKeyword".equals(p.get("url"))) {
            JSONObject u = user(params.getString("keyword"));
            JSONObject data = u == null ? null : obj("userNickName", u.getString("userNickName"),
                    "userPreferredMobile", u.getString("userPreferredMobile"), "userEmail", u.getString("userEmail"),
                    "userEmailStatus", u.getString("userEmailStatus"));
            return status(portal(u == null ? 1 : 0, u == null ? "用户不存在" : "", data, null));
        }
        Object r = Records.of(this).request(p.get("url"), params); // 科室、疾病
        if (r != null)
            return r;
        return fail("不支持的请求: " + p.get("url"));
    }

    private Object checkVersion(Map<String, String> p) {
        JSONObject r = latest("和健康");
        if (r == null)
            return status(null); // 没有发布过版本：无可更新
        int have = p.get("versionCode") == null || p.get("versionCode").isEmpty() ? 0 : Integer.parseInt(p.get("versionCode"));
        boolean newer = r.getIntValue("versionCode") > have;
        return status(obj("lastVersion", r.getString("currentVersion"), "versioncode", r.getString("versionCode"),
                "lastTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.getLongValue("currentPublishTime"))),
                "url", base() + PORTAL + "/pub/download_apk/" + r.getString("softwareFile"),
                "versiondesc", r.getString("softwareUpdateInfo"),
                "isForceUpdate", newer ? r.getString("isForceUpdate") : "").toJSONString());
    }

    // ---- state helpers ----

    /** account by mobile, userUid or e-mail */
    JSONObject user(String name) {
        if (name == null || name.isEmpty())
            return null;
        for (JSONObject u : users.values())
            if (name.equals(u.getString("userPreferredMobile")) || name.equals(u.getString("userUid")) || name.equals(u.getString("userEmail")))
                return u;
        return null;
    }

    private JSONObject latest(String name) {
        synchronized (releases) {
            for (int i = releases.size() - 1; i >= 0; i--)
                if (releases.get(i).getString("softwareName").equals(name))
                    return releases.get(i);
        }
        return null;
    }

    private static JSONObject profile(JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"userUid", "userId", "userNickName", "userPic", "userPreferredMobile", "userEmail",
                "userBirthday", "userGenderDict", "userPostalAddress"})
            o.put(k, u.getString(k));
        return o;
    }

    private Object edit(String userUid, String key, String value) {
        JSONObject u = users.get(userUid);
        if (u == null)
            return fail("用户不存在");
        u.put(key, value);
        return status("修改成功");
    }

    private int unread(List<JSONObject> items, String userUid) {
        synchronized (items) {
            return (int) items.stream().filter(o -> o.getString("userUid").equals(userUid) && "0".equals(o.getString("status"))).count();
        }
    }

    private JSONObject ticket(String userUid) {
        String t = randomHex(16);
        long expiry = System.currentTimeMillis() + TICKET_MS;
        tickets.put(t, obj("userUid", userUid, "expiry", expiry));
        return obj("ticketData", t, "expiryTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expiry)));
    }

    /** "sends" a 6-digit code to the address */
    private JSONObject send(String address) {
        outbox.put(address, String.format("%06d", random.nextInt(1000000)));
        return status("验证码已发送");
    }

    /** sends a code and hands the app a token that stands for it */
    private String token(String address) {
        send(address);
        String t = randomHex(8);
        tokens.put(t, obj("address", address, "verified", false));
        return t;
    }

    private boolean codeOk(String address, String code) {
        return address != null && code != null && code.equals(outbox.get(address));
    }

    /** the token's code is the one typed; address, when given, must be where it went */
    private boolean verify(String token, String address, String typed) {
        JSONObject t = token == null ? null : tokens.get(token);
        if (t == null || address != null && !address.equals(t.getString("address")) || !codeOk(t.getString("address"), typed))
            return false;
        t.put("verified", true);
        return true;
    }

    // ---- replies ----

    /** {"jsonResult": "<{resultCode, resultMsg, data, dataMap}>"} */
    static JSONObject portal(int code, String msg, Object data, Object dataMap) {
        JSONObject r = new JSONObject(true);
        r.put("resultCode", code);
        r.put("resultMsg", msg);
        r.put("data", data);
        r.put("dataMap", dataMap);
        return obj("jsonResult", JSON.toJSONString(r, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
    }

    static JSONObject bool(boolean b) {
        return obj("jsonResult", String.valueOf(b));
    }

    /** {"status":"1","result":result,"errmsg":""} */
    static JSONObject status(Object result) {
        return obj("status", "1", "result", result, "errmsg", "");
    }

    static JSONObject fail(String errmsg) {
        return obj("status", "0", "result", "", "errmsg", errmsg);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- digests, as http.AuthUtl computes them on the app side ----

    /** AuthUtl.calculateUserPassword("sha", pwd): what is stored */
    static String sha(String pwd) {
        return hex(pwd == null ? "" : pwd);
    }

    /** AuthUtl.calculateUserPasswordWithSalt("sha", sha(pwd), salt): what login sends */
    static String salted(String shaPwd, String salt) {
        return hex(shaPwd + salt);
    }

    private static String hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
