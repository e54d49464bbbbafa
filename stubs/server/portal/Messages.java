/*
 * Stand-in portal server, part for the message centre: its reminders and notices
 * (/hjk/inform/*), the system notes (/portal/p/space/*Message*, *Notification*), and what the
 * background poll reads besides: the latest health data and the partner-app list. Items live in
 * PortalServer's informs and notes lists; the back end's own sources (circles, news, measurements,
 * app authorisation) put them there with inform(), note(), health() and grant().
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import static portal.PortalServer.GUOWU;
import static portal.PortalServer.PORTAL;
import static portal.PortalServer.fail;
import static portal.PortalServer.obj;
import static portal.PortalServer.status;

public class Messages {

    private static final Map<PortalServer, Messages> ALL = new WeakHashMap<>();

    private final PortalServer s;
    /** 健康数据 {userUid, itemId, content}, newest last */
    private final List<JSONObject> health = new ArrayList<>();
    /** 用户已获授权的合作应用 "userUid/应用名" */
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private int nextId = 1;

    private Messages(PortalServer s) {
        this.s = s;
    }

    public static synchronized Messages of(PortalServer s) {
        return ALL.get(s);
    }

    static synchronized void install(PortalServer s) {
        Messages m = new Messages(s);
        ALL.put(s, m);
        // 提醒(msgType 1)与通知(msgType 0)：分页列表、标记已读、删除
        s.route(GUOWU + "/inform/listall", m::listInforms);
        s.route(GUOWU + "/inform/toread", p -> {
            JSONObject o = m.findInform(p.get("sourcetype"), p.get("messageId"), p.get("id"));
            if (o == null || !o.getString("userUid").equals(p.get("userId")))
                return fail("消息不存在");
            o.put("status", "1");
            return status("修改成功");
        });
        s.route(GUOWU + "/inform/delete", p -> {
            JSONObject o = m.findInform(p.get("sourcetype"), p.get("messageId"), p.get("id"));
            synchronized (s.informs) {
                return o != null && s.informs.remove(o) ? status("删除成功") : fail("消息不存在");
            }
        });
        // 系统消息
        s.route(PORTAL + "/p/space/getMessageList.action", m::listNotes);
        s.route(PORTAL + "/p/space/updateMsgStatus", p -> {
            JSONObject n = m.findNote(p.get("userUid"), p.get("msgId"));
            if (n != null)
                n.put("status", "1");
            return obj("status", n == null ? "0" : "200");
        });
        s.route(PORTAL + "/p/space/delNotification.action", p -> {
            JSONObject n = m.findNote(p.get("userUid"), p.get("messageIds"));
            synchronized (s.notes) {
                return obj("status", n != null && s.notes.remove(n) ? "200" : "0");
            }
        });
        // 最新健康数据：每个指标最近的一条
        s.route(PORTAL + "/p/ehr/getLatestHealthData", p -> {
            List<String> ids = Arrays.asList(String.valueOf(p.get("itemIds")).split(","));
            JSONObject latest = new JSONObject(true);
            synchronized (m.health) {
                for (JSONObject h : m.health)
                    if (h.getString("userUid").equals(p.get("userUid")) && ids.contains(h.getString("itemId")))
                        latest.put(h.getString("itemId"), obj("content", h.getString("content"), "item", obj("id", h.getIntValue("itemId"))));
            }
            return obj("result", new JSONArray(new ArrayList<>(latest.values())).toJSONString());
        });
        // 合作应用列表：发布过的应用(本应用除外)，status 3 为已授权
        s.route(PORTAL + "/p/space/getAppList.action", p -> {
            Map<String, JSONObject> apps = new LinkedHashMap<>();
            synchronized (s.releases) {
                for (JSONObject r : s.releases) {
                    String name = r.getString("softwareName");
                    if (!name.equals("和健康") && !apps.containsKey(name))
                        apps.put(name, obj("applicationId", apps.size() + 1, "applicationName", name, "applicationIcon", "",
                                "applicationDescription", r.getString("softwareUpdateInfo"),
                                "status", m.granted.contains(p.get("userUid") + "/" + name) ? 3 : 0));
                }
            }
            return obj("result", new JSONArray(new ArrayList<>(apps.values())));
        });
    }

    /** 授权用户使用一个合作应用 */
    public void grant(String userUid, String appName) {
        granted.add(userUid + "/" + appName);
    }

    /** 发给用户一条提醒(msgType "1")或通知("0")；type: s2 入圈邀请, cj 抽奖, 其他打开 url */
    public JSONObject inform(String userUid, String msgType, String type, String systemid, String title, String url, String businessid) {
        synchronized (s.informs) {
            int id = nextId;
            for (JSONObject other : s.informs)
                id = Math.max(id, number(other.getString("id"), 0) + 1);
            nextId = id + 1;
            JSONObject o = obj("id", String.valueOf(id), "userUid", userUid, "msgType", msgType, "type", type,
                    "systemid", systemid, "title", title, "url", url, "businessid", businessid,
                    "messageId", "m" + id, "status", "0", "time", now());
            s.informs.add(0, o);
            return o;
        }
    }

    /** 一条系统消息 */
    public JSONObject note(String userUid, String title, String content) {
        synchronized (s.notes) {
            int id = nextId++;
            String time = now();
            JSONObject n = obj("messageId", id, "userUid", userUid, "messageTitle", title, "messageContent", content,
                    "status", "0", "messageGroup", "1", "createTime", time, "receiveTime", time,
                    "applicationId", 0, "createUserId", 0);
            s.notes.add(0, n);
            return n;
        }
    }

    /** 一条测量数据 */
    public void health(String userUid, int itemId, String content) {
        synchronized (health) {
            health.add(obj("userUid", userUid, "itemId", String.valueOf(itemId), "content", content));
        }
    }

    private Object listInforms(Map<String, String> p) {
        int page = number(p.get("pageIndex"), 1), size = number(p.get("pageSize"), 10);
        List<JSONObject> mine;
        synchronized (s.informs) {
            mine = s.informs.stream().filter(o -> o.getString("userUid").equals(p.get("userId"))
                    && msgType(o).equals(p.get("msgType"))).collect(Collectors.toList());
        }
        JSONArray data = new JSONArray();
        for (JSONObject o : page(mine, page, size)) {
            JSONObject item = new JSONObject(new LinkedHashMap<>(o));
            item.remove("userUid");
            item.remove("msgType");
            data.add(item);
        }
        return status(obj("data", data, "pageIndex", page, "total", mine.size()).toJSONString());
    }

    private Object listNotes(Map<String, String> p) {
        int page = number(p.get("currentPageNum"), 1), size = number(p.get("pageSize"), 10);
        List<JSONObject> mine;
        synchronized (s.notes) {
            mine = s.notes.stream().filter(n -> n.getString("userUid").equals(p.get("userUid"))).collect(Collectors.toList());
        }
        JSONArray dataList = new JSONArray();
        for (JSONObject n : page(mine, page, size)) {
            JSONObject item = new JSONObject(new LinkedHashMap<>(n));
            item.put("messageStatus", item.remove("status"));
            item.remove("userUid");
            dataList.add(item);
        }
        JSONObject pageInfo = obj("pageIndex", page, "pageSize", size, "totalNum", mine.size(),
                "totalPages", (mine.size() + size - 1) / size);
        return obj("result", new JSONArray(List.of(obj("dataList", dataList, "pageInfo", pageInfo))));
    }

    /** sourcetype 是消息类别(msgType)：通知("0")按 messageId 找(没有时按 id)，提醒("1")按 id */
    private JSONObject findInform(String sourcetype, String messageId, String id) {
        boolean byMessageId = "0".equals(sourcetype) && messageId != null;
        synchronized (s.informs) {
            for (JSONObject o : s.informs)
                if (msgType(o).equals(sourcetype)
                        && (byMessageId ? messageId.equals(o.getString("messageId")) : String.valueOf(id).equals(o.getString("id"))))
                    return o;
        }
        return null;
    }

    /** 没有类别的(如入圈邀请)是提醒 */
    private static String msgType(JSONObject o) {
        return o.getString("msgType") == null ? "1" : o.getString("msgType");
    }

    private JSONObject findNote(String userUid, String msgId) {
        synchronized (s.notes) {
            for (JSONObject n : s.notes)
                if (n.getString("userUid").equals(userUid) && n.getString("messageId").equals(msgId))
                    return n;
        }
        return null;
    }

    private static List<JSONObject> page(List<JSONObject> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int number(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
