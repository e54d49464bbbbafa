/*
 * Stand-in for the portal's device and partner-app back end (part of the portal server that can't
 * be had here): the device kinds the portal knows, each user's own devices (add, bind / active
 * switches), the download counts of the releases, and the installers under
 * /portal/pub/download_apk/ served by byte range so that downloads resume. Installed into
 * PortalServer, so the same host setting reaches it. State in memory.
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Devices {

    private static final Map<PortalServer, Devices> ALL = new ConcurrentHashMap<>();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final PortalServer portal;
    /** device kinds the portal knows: {deviceName, appName (the partner app that serves it), appPic} */
    public final List<JSONObject> kinds = new ArrayList<>();
    /** users' devices: {userid, devicename, binding "1"/"0", active "1"/"0"} */
    public final List<JSONObject> owned = new ArrayList<>();

    private Devices(PortalServer portal) {
        this.portal = portal;
    }

    public static Devices of(PortalServer s) {
        return ALL.get(s);
    }

    /** a device kind the portal knows, served by the named partner app */
    public void kind(String deviceName, String appName) {
        synchronized (kinds) {
            kinds.add(PortalServer.obj("deviceName", deviceName, "appName", appName,
                    "appPic", portal.base() + PersonalCenter.PUB + "icon_device/" + (kinds.size() + 1) + ".png"));
        }
    }

    static Devices install(PortalServer s, HttpServer http) {
        Devices d = new Devices(s);
        ALL.put(s, d);
        http.createContext(PersonalCenter.PUB + "download_apk/", d::download);
        s.route(PortalServer.GUOWU + "/device/getDevicesNew", d::deviceList);
        s.route(PortalServer.GUOWU + "/device/getMydevice", p -> s.users.containsKey(p.get("userid"))
                ? PortalServer.status(new JSONArray(new ArrayList<>(d.mine(p.get("userid")))).toJSONString())
                : PortalServer.fail("用户不存在"));
        s.route(PortalServer.GUOWU + "/device/addDevice", p -> {
            if (!s.users.containsKey(p.get("userid")))
                return PortalServer.fail("用户不存在");
            if (d.kind(p.get("devicename")) == null)
                return PortalServer.fail("没有这种设备");
            if (d.owned(p.get("userid"), p.get("devicename")) != null)
                return PortalServer.fail("设备已添加");
            synchronized (d.owned) {
                d.owned.add(PortalServer.obj("userid", p.get("userid"), "devicename", p.get("devicename"),
                        "binding", "0".equals(p.get("binding")) ? "0" : "1", "active", "0".equals(p.get("active")) ? "0" : "1"));
            }
            return PortalServer.status("添加成功");
        });
        s.route(PortalServer.GUOWU + "/device/updateDevice", p -> {
            JSONObject o = d.owned(p.get("userid"), p.get("devicename"));
            if (o == null)
                return PortalServer.fail("设备不存在");
            for (String k : new String[]{"binding", "active"})
                if ("0".equals(p.get(k)) || "1".equals(p.get(k)))
                    o.put(k, p.get(k));
            return PortalServer.status("更新成功");
        });
        s.route(PortalServer.PORTAL + "/p/space/updateSoftwareDownloadNum.action", p -> {
            synchronized (s.releases) {
                for (JSONObject r : s.releases)
                    if (r.getString("softwareId").equals(p.get("softwareId")) && r.getString("currentVersion").equals(p.get("currentVersion"))) {
                        r.put("downloadNum", r.getIntValue("downloadNum") + 1);
                        return PortalServer.obj("jsonResult", "true");
                    }
            }
            return PortalServer.obj("jsonResult", "false");
        });
        return d;
    }

    /** 我的设备 (with the kind's app and picture; state "1" when bound and active) and the other kinds */
    private Object deviceList(Map<String, String> p) {
        if (!portal.users.containsKey(p.get("userUid")))
            return PortalServer.fail("用户不存在");
        JSONArray my = new JSONArray(), other = new JSONArray();
        synchronized (kinds) {
            for (JSONObject k : kinds) {
                JSONObject o = owned(p.get("userUid"), k.getString("deviceName"));
                JSONObject row = PortalServer.obj("appName", k.getString("appName"), "appPic", k.getString("appPic"),
                        "deviceName", k.getString("deviceName"),
                        "state", o != null && "1".equals(o.getString("binding")) && "1".equals(o.getString("active")) ? "1" : "0");
                (o == null ? other : my).add(row);
            }
        }
        return PortalServer.status(PortalServer.obj("myDevices", my, "otherDevices", other).toJSONString());
    }

    private List<JSONObject> mine(String userid) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (owned) {
            for (JSONObject o : owned)
                if (o.getString("userid").equals(userid))
                    list.add(o);
        }
        return list;
    }

    private JSONObject owned(String userid, String name) {
        for (JSONObject o : mine(userid))
            if (o.getString("devicename").equals(name))
                return o;
        return null;
    }

    private JSONObject kind(String name) {
        synchronized (kinds) {
            for (JSONObject k : kinds)
                if (k.getString("deviceName").equals(name))
                    return k;
        }
        return null;
    }

    /** an installer from PersonalCenter's files, whole or the byte range asked for (206) */
    private void download(HttpExchange ex) throws IOException {
        byte[] body = PersonalCenter.of(portal).files.get(ex.getRequestURI().getPath().substring(PersonalCenter.PUB.length()));
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        int from = 0, to = body == null ? 0 : body.length - 1;
        if (m != null && m.matches() && body != null) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int code = body == null ? 404 : m != null && m.matches() ? 206 : 200;
        ex.sendResponseHeaders(code, body == null ? -1 : to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null)
                out.write(body, from, to - from + 1);
        }
    }
}
