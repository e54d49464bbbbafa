/*
 * Stand-in for the portal's circle and topic endpoints (http://portal.example/hjk/circle/...,
 * /hjk/topic/...): family circles with their members and invitations, the share-service switch,
 * topics posted on the circle pages, companies and the red points of the circles tab. State in
 * memory, next to PortalServer's accounts. What the portal would push through JPush (invitations,
 * circle topics) is kept in pushes, addressed by the user uid the app sets as its alias; an
 * invitation is also a reminder (type "s2") in PortalServer.informs. A circle's chat holds the topics
 * posted on it and the joins; the first circle created each day gives its creator 10 points (Points).
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Circles {

    /** 圈主之外最多10个成员 */
    static final int MAX_MEMBERS = 10;
    static final String CIRCLE = PortalServer.GUOWU + "/circle", TOPIC = PortalServer.GUOWU + "/topic";

    private final PortalServer s;
    /** circleId -> circle {circleid, circlename, creatuserid, createname, creattime, lastmessage, lastmessagecreatername} */
    final Map<String, JSONObject> circles = new LinkedHashMap<>();
    /** circleId -> member uids; circleId -> invited uids not yet joined; circleId+uid -> share-service flag */
    final Map<String, Set<String>> members = new LinkedHashMap<>(), invited = new LinkedHashMap<>();
    final Map<String, String> shareService = new LinkedHashMap<>();
    /** company name -> member uids */
    final Map<String, Set<String>> companies = new LinkedHashMap<>();
    /** topics {scope special/family/company, target, uid, nickname, content, time(ms)} */
    final List<JSONObject> topics = new ArrayList<>();
    /** circleId -> chat messages as the app's MessageBean reads them (messageType 1 topic, 2 join) */
    final Map<String, List<JSONObject>> chats = new LinkedHashMap<>();
    /** uid -> time of the last red-point check */
    final Map<String, Long> checked = new LinkedHashMap<>();
    /** pushed messages {alias (user uid), message (JSON text the app receives)} */
    public final List<JSONObject> pushes = new ArrayList<>();
    private int lastId;

    private Circles(PortalServer s) {
        this.s = s;
    }

    static Circles install(PortalServer s) {
        Circles c = new Circles(s);
        s.route(CIRCLE + "/finduser", c::findUser);
        s.route(CIRCLE + "/creat", c::create);
        s.route(CIRCLE + "/invite", c::invite);
        s.route(CIRCLE + "/joincircle", c::join);
        s.route(CIRCLE + "/findcirclebyuid", c::circlesOf);
        s.route(CIRCLE + "/chat", c::chat);
        s.route(CIRCLE, p -> c.circle(p.get("circleId")) == null ? PortalServer.fail("圈子不存在")
                : PortalServer.status(c.bean(p.get("circleId")).toJSONString()));
        s.route(CIRCLE + "/findmemberinfo", c::memberInfo);
        s.route(CIRCLE + "/changecirclename", c::rename);
        s.route(CIRCLE + "/quite", c::quit);
        s.route(CIRCLE + "/button2", c::button2);
        s.route(TOPIC + "/addtopics", p -> c.topic("special", p.get("topicId"), p));
        s.route(TOPIC + "/fcircleaddtopic", c::familyTopic);
        s.route(TOPIC + "/caddtopic", p -> {
            String company = c.companyOf(p.get("uid"));
            return company == null ? PortalServer.fail("您还没有加入企业") : c.topic("company", company, p);
        });
        s.route(TOPIC + "/companylist", c::companyList);
        s.route(TOPIC + "/topicredpoint", c::redPoint);
        return c;
    }

    /** 企业开通：企业名与其员工 (what the portal's company administration sets up) */
    public synchronized void company(String name, String... uids) {
        companies.computeIfAbsent(name, k -> new LinkedHashSet<>()).addAll(List.of(uids));
    }

    private synchronized Object findUser(Map<String, String> p) {
        JSONArray list = new JSONArray();
        JSONObject u = s.user(p.get("mobile"));
        if (u != null && u.getString("userPreferredMobile").equals(p.get("mobile")))
            list.add(profile(u));
        return PortalServer.status(list.toJSONString());
    }

    private synchronized Object create(Map<String, String> p) {
        JSONObject creator = s.users.get(p.get("uid"));
        if (creator == null)
            return PortalServer.fail("用户不存在");
        List<String> uids = uids(p.get("useruIds"));
        if (uids.isEmpty() || uids.contains(p.get("uid")))
            return PortalServer.fail("请选择其他成员");
        if (uids.size() > MAX_MEMBERS)
            return PortalServer.fail("圈子成员最多" + MAX_MEMBERS + "人");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean first = circles.values().stream().noneMatch(c -> c.getString("creatuserid").equals(p.get("creatUserId"))
                && c.getString("creattime").startsWith(today));
        String id = String.valueOf(++lastId);
        circles.put(id, PortalServer.obj("circleid", id, "circlename", p.get("circleName"), "creatuserid", p.get("creatUserId"),
                "createname", creator.getString("userNickName"), "creattime", now(), "lastmessage", p.get("extra"),
                "lastmessagecreatername", creator.getString("userNickName")));
        members.put(id, new LinkedHashSet<>(List.of(p.get("uid"))));
        invited.put(id, new LinkedHashSet<>());
        chats.put(id, new ArrayList<>());
        inviteAll(id, uids, p.get("extra"), p.get("userPic"));
        // 当天首次创建圈子：积分提示（NewUserDialog 分三段显示）；否则答复圈子本身
        if (first)
            s.points.record(p.get("uid"), "创建亲友圈", 10);
        return PortalServer.status(first ? "任务完成今日首次创建亲友圈成功获得积分+10" : bean(id).toJSONString());
    }

    private synchronized Object invite(Map<String, String> p) {
        String id = p.get("circleId");
        if (circle(id) == null)
            return PortalServer.fail("圈子不存在");
        List<String> uids = uids(p.get("useruIds"));
        uids.removeAll(members.get(id));
        Set<String> all = new LinkedHashSet<>(members.get(id));
        all.addAll(invited.get(id));
        all.addAll(uids);
        if (all.size() - 1 > MAX_MEMBERS)
            return PortalServer.fail("圈子成员最多" + MAX_MEMBERS + "人");
        inviteAll(id, uids, p.get("extra"), p.get("userPic"));
        return PortalServer.status("邀请已发送");
    }

    private void inviteAll(String id, List<String> uids, String extra, String userPic) {
        JSONObject c = circles.get(id);
        for (String uid : uids) {
            invited.get(id).add(uid);
            JSONObject message = PortalServer.obj("type", "0", "circleId", id, "circleName", c.getString("circlename"),
                    "message", extra, "creatName", c.getString("createname"), "creatUserId", c.getString("creatuserid"),
                    "time", now(), "userPic", userPic);
            push(uid, message);
            JSONObject u = s.users.get(uid);
            synchronized (s.informs) {
                s.informs.add(PortalServer.obj("id", String.valueOf(s.informs.size() + 1), "userUid", uid,
                        "userId", u == null ? "" : u.getString("userId"), "title", c.getString("createname") + "邀请你加入圈子“"
                        + c.getString("circlename") + "”", "time", now(), "type", "s2", "url", "", "status", "0",
                        "systemid", "亲友圈", "businessid", id, "messageId", "circle" + id + "-" + uid));
            }
        }
    }

    private synchronized Object join(Map<String, String> p) {
        String id = p.get("circleId"), uid = p.get("useruId");
        if (circle(id) == null)
            return PortalServer.fail("圈子不存在");
        if (members.get(id).contains(uid))
            return PortalServer.fail("您已在圈子中");
        if (!invited.get(id).remove(uid))
            return PortalServer.fail("没有收到该圈子的邀请");
        if (members.get(id).size() - 1 >= MAX_MEMBERS)
            return PortalServer.fail("圈子成员已满");
        members.get(id).add(uid);
        message(id, 2, uid, p.get("userNickName"), "加入了圈子");
        circles.get(id).put("lastmessage", "加入了圈子");
        circles.get(id).put("lastmessagecreatername", p.get("userNickName"));
        return PortalServer.status("加入成功");
    }

    private synchronized Object circlesOf(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (String id : circles.keySet())
            if (members.get(id).contains(p.get("userUid")))
                list.add(bean(id));
        return PortalServer.status(list.toJSONString());
    }

    private synchronized Object chat(Map<String, String> p) {
        String id = p.get("circleId");
        if (circle(id) == null || !members.get(id).contains(p.get("uid")))
            return PortalServer.fail("您不在该圈子中");
        return PortalServer.status(new JSONArray(new ArrayList<Object>(chats.get(id))).toJSONString());
    }

    private synchronized Object memberInfo(Map<String, String> p) {
        if (circle(p.get("circleId")) == null)
            return PortalServer.fail("圈子不存在");
        JSONArray list = new JSONArray();
        for (String uid : members.get(p.get("circleId")))
            if (s.users.containsKey(uid))
                list.add(profile(s.users.get(uid)));
        return PortalServer.status(list.toJSONString());
    }

    private synchronized Object rename(Map<String, String> p) {
        JSONObject c = circle(p.get("circleId"));
        String name = p.get("newCircleName");
        if (c == null)
            return PortalServer.fail("圈子不存在");
        if (name == null || name.trim().isEmpty())
            return PortalServer.fail("圈子名字不能为空");
        c.put("circlename", name);
        return PortalServer.status("修改成功");
    }

    private synchronized Object quit(Map<String, String> p) {
        String id = p.get("circleId");
        if (circle(id) == null || !members.get(id).remove(p.get("useruId")))
            return PortalServer.fail("您不在该圈子中");
        if (members.get(id).isEmpty()) {
            circles.remove(id);
            members.remove(id);
            invited.remove(id);
            chats.remove(id);
        }
        return PortalServer.status("退出成功");
    }

    private synchronized Object button2(Map<String, String> p) {
        String id = p.get("circleId");
        if (circle(id) == null || !members.get(id).contains(p.get("uid")))
            return PortalServer.fail("您不在该圈子中");
        shareService.put(id + p.get("uid"), "1".equals(p.get("button2")) ? "1" : "0");
        return PortalServer.status("设置成功");
    }

    private synchronized Object familyTopic(Map<String, String> p) {
        String id = p.get("circleId"), uid = p.get("uid");
        if (circle(id) == null || !members.get(id).contains(uid))
            return PortalServer.fail("您不在该圈子中");
        Object r = topic("family", id, p);
        circles.get(id).put("lastmessage", p.get("content"));
        circles.get(id).put("lastmessagecreatername", p.get("nickname"));
        for (String member : members.get(id))
            if (!member.equals(uid))
                push(member, PortalServer.obj("type", "1", "circleId", id, "fromUserName", p.get("nickname"),
                        "message", p.get("content"), "time", now()));
        return r;
    }

    private synchronized Object topic(String scope, String target, Map<String, String> p) {
        if (!s.users.containsKey(p.get("uid")))
            return PortalServer.fail("用户不存在");
        if (target == null || target.isEmpty())
            return PortalServer.fail("话题不存在");
        if (p.get("content") == null || p.get("content").trim().isEmpty())
            return PortalServer.fail("内容不能为空");
        topics.add(PortalServer.obj("scope", scope, "target", target, "uid", p.get("uid"), "nickname", p.get("nickname"),
                "content", p.get("content"), "time", System.currentTimeMillis()));
        if (scope.equals("family"))
            message(target, 1, p.get("uid"), p.get("nickname"), p.get("content"));
        return PortalServer.status("发布成功");
    }

    private synchronized Object companyList(Map<String, String> p) {
        JSONArray list = new JSONArray();
        int i = 0;
        for (Map.Entry<String, Set<String>> e : companies.entrySet()) {
            i++;
            if (e.getValue().contains(p.get("uid")))
                list.add(PortalServer.obj("circleid", "c" + i, "circlename", e.getKey(), "num", e.getValue().size()));
        }
        return PortalServer.status(list.toJSONString());
    }

    /** "1" where others posted topics since the user's last check */
    private synchronized Object redPoint(Map<String, String> p) {
        String uid = p.get("uid");
        long since = checked.getOrDefault(uid, 0L);
        checked.put(uid, System.currentTimeMillis());
        String company = companyOf(uid);
        String special = "0", family = "0", companyTopic = "0";
        for (JSONObject t : topics) {
            if (t.getString("uid").equals(uid) || t.getLongValue("time") < since)
                continue;
            String target = t.getString("target");
            switch (t.getString("scope")) {
                case "special": special = "1"; break;
                case "family": if (members.containsKey(target) && members.get(target).contains(uid)) family = "1"; break;
                default: if (target.equals(company)) companyTopic = "1";
            }
        }
        return PortalServer.status(PortalServer.obj("specialtopic", special, "companytopic", companyTopic, "friendtopic", family).toJSONString());
    }

    // ---- state helpers ----

    private JSONObject circle(String id) {
        return id == null ? null : circles.get(id);
    }

    /** the circle as the app's CircleBean reads it */
    private JSONObject bean(String id) {
        JSONObject b = new JSONObject(true);
        b.putAll(circles.get(id));
        b.put("num", members.get(id).size());
        b.put("unreadnumber", 0);
        b.put("nottroubleflag", 0);
        return b;
    }

    private void message(String id, int type, String uid, String nickname, String content) {
        JSONObject u = s.users.getOrDefault(uid, new JSONObject());
        chats.get(id).add(PortalServer.obj("messageType", type, "fromUserId", uid, "fromUserName", nickname, "insertTime", now(),
                "messageContent", content, "phone", u.getString("userPreferredMobile"), "userPic", u.getString("userPic")));
    }

    private String companyOf(String uid) {
        for (Map.Entry<String, Set<String>> e : companies.entrySet())
            if (e.getValue().contains(uid))
                return e.getKey();
        return null;
    }

    private void push(String alias, JSONObject message) {
        synchronized (pushes) {
            pushes.add(PortalServer.obj("alias", alias, "message", message.toJSONString()));
        }
    }

    private static List<String> uids(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null)
            for (String uid : csv.split(","))
                if (!uid.trim().isEmpty() && !list.contains(uid.trim()))
                    list.add(uid.trim());
        return list;
    }

    private static JSONObject profile(JSONObject u) {
        return PortalServer.obj("userUid", u.getString("userUid"), "userId", u.getString("userId"), "userNickName",
                u.getString("userNickName"), "userPic", u.getString("userPic"), "userPreferredMobile", u.getString("userPreferredMobile"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
