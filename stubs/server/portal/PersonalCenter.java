/*
 * Stand-in for the portal's "我的" back end (part of the portal server that can't be had here):
 * health archive (blood type, height, weight), avatar upload, binding a new mobile by SMS code,
 * feedback (the app's quick feedback and the portal's typed feedback list with paging and delete)
 * and the files under /portal/pub/ (avatars, installers of the releases). Installed into
 * PortalServer, so the same host setting reaches it. State in memory.
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersonalCenter {

    static final String PUB = PortalServer.PORTAL + "/pub/";
    private static final Map<PortalServer, PersonalCenter> CENTERS = new ConcurrentHashMap<>();

    private final PortalServer portal;
    /** files served under /portal/pub/ (name after it -> bytes): "download_apk/<softwareFile>", avatars */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** 意见类型 dictValue -> dictName */
    public final Map<String, String> types = new LinkedHashMap<>();
    /** 意见反馈 {feedbackId, userId, feedbackTypeDict, feedbackTitle, feedbackContent, createTime{time}, ...}; app feedback {uid, os, feed, time} */
    public final List<JSONObject> feedbacks = new ArrayList<>(), appFeedbacks = new ArrayList<>();
    private int nextId = 1;

    private PersonalCenter(PortalServer portal) {
        this.portal = portal;
        types.put("1", "功能建议");
        types.put("2", "程序错误");
        types.put("3", "其他");
    }

    /** the personal center of that server */
    public static PersonalCenter of(PortalServer s) {
        return CENTERS.get(s);
    }

    static PersonalCenter install(PortalServer s, HttpServer http) {
        PersonalCenter c = new PersonalCenter(s);
        CENTERS.put(s, c);
        http.createContext(PUB, c::file);
        s.route(PortalServer.GUOWU + "/personal/uploadPhoto", c::uploadPhoto);
        s.route(PortalServer.GUOWU + "/user/gethealthinfo", p -> {
            JSONObject u = s.users.get(p.get("userUid"));
            return u == null ? PortalServer.fail("用户不存在") : PortalServer.status(c.health(u).toJSONString());
        });
        s.route(PortalServer.GUOWU + "/user/updatahealthinfo", p -> {
            JSONObject u = s.users.get(p.get("userUid"));
            if (u == null)
                return PortalServer.fail("用户不存在");
            // the archive is saved whole: a field the save leaves out is stored empty
            for (String k : new String[]{"born", "abo", "rh", "height", "weight", "smoking", "drinking"})
                c.health(u).put(k, p.getOrDefault(k, ""));
            return PortalServer.status("保存成功");
        });
        s.route(PortalServer.GUOWU + "/c/findPwd/bindMobile", c::bindMobile);
        s.route(PortalServer.GUOWU + "/app/feedback", p -> {
            if (s.users.get(p.get("uid")) == null)
                return PortalServer.fail("用户不存在");
            if (p.get("feed") == null || p.get("feed").trim().isEmpty())
                return PortalServer.fail("内容不能为空");
            synchronized (c.appFeedbacks) {
                c.appFeedbacks.add(PortalServer.obj("uid", p.get("uid"), "os", p.get("os"), "feed", p.get("feed"),
                        "time", System.currentTimeMillis()));
            }
            return PortalServer.status("反馈成功");
        });
        s.route(PortalServer.PORTAL + "/p/space/getFeedbackAllType.action", p -> {
            JSONArray list = new JSONArray();
            c.types.forEach((k, v) -> list.add(PortalServer.obj("dictName", v, "dictValue", k)));
            return PortalServer.obj("result", list);
        });
        s.route(PortalServer.PORTAL + "/p/space/comment.action", c::comment);
        s.route(PortalServer.PORTAL + "/p/space/getFeedBackList.action", c::feedbackList);
        s.route(PortalServer.PORTAL + "/p/space/deleteFeedBackById.action", p -> {
            boolean ok;
            synchronized (c.feedbacks) {
                ok = c.feedbacks.removeIf(f -> f.getString("feedbackId").equals(p.get("feedbackId"))
                        && f.getString("userId").equals(String.valueOf(p.get("userId"))));
            }
            return PortalServer.obj("result", new JSONArray(List.of(PortalServer.obj("resultCode", ok ? "0" : "1",
                    "resultMsg", ok ? "删除成功" : "意见不存在"))));
        });
        return c;
    }

    /** 健康档案, kept with the account */
    private JSONObject health(JSONObject u) {
        JSONObject h = u.getJSONObject("health");
        if (h == null) {
            h = PortalServer.obj("abo", "", "height", "", "weight", "");
            u.put("health", h);
        }
        return h;
    }

    /** multipart: userUid, imageFileName (the picture); it becomes the user's userPic under /portal/pub/ */
    private Object uploadPhoto(Map<String, String> p) {
        JSONObject u = portal.users.get(p.get("userUid"));
        String img = p.get("imageFileName");
        if (u == null || img == null || img.isEmpty())
            return PortalServer.obj("jsonResult", "1");
        String name = "avatar/" + u.getString("userUid") + "_" + nextId++ + ".jpg";
        files.put(name, img.getBytes(StandardCharsets.ISO_8859_1));
        u.put("userPic", name);
        return PortalServer.obj("jsonResult", "0");
    }

    /** 换绑手机：the code must be the one sent to the new mobile (sendUnBindSMSByMobile) */
    private Object bindMobile(Map<String, String> p) {
        JSONObject u = portal.users.get(p.get("userUid"));
        String mobile = p.get("userMobile");
        if (u == null)
            return PortalServer.fail("用户不存在");
        if (portal.user(mobile) != null)
            return PortalServer.fail("该手机号已被使用");
        if (p.get("code") == null || !p.get("code").equals(portal.outbox.get(mobile)))
            return PortalServer.fail("验证码错误");
        portal.outbox.remove(mobile);
        u.put("userPreferredMobile", mobile);
        return PortalServer.status("手机号修改成功");
    }

    private Object comment(Map<String, String> p) {
        if (!types.containsKey(p.get("feedbackType")) || empty(p.get("title")) || empty(p.get("comment")))
            return PortalServer.obj("status", "0", "result", "意见类型、标题和内容不能为空");
        synchronized (feedbacks) {
            feedbacks.add(PortalServer.obj("feedbackId", String.valueOf(nextId++), "userId", p.getOrDefault("userId", ""),
                    "feedbackTypeDict", p.get("feedbackType"), "feedbackTitle", p.get("title"),
                    "feedbackContent", p.get("comment"), "feedbackIsfeedback", 0, "replyUser", "", "replyContent", "",
                    "createTime", PortalServer.obj("time", System.currentTimeMillis())));
        }
        return PortalServer.obj("status", "200", "result", "提交成功");
    }

    /** the user's feedback, newest first, of one type (if given) and title (if given), one page */
    private Object feedbackList(Map<String, String> p) {
        List<JSONObject> hits = new ArrayList<>();
        synchronized (feedbacks) {
            for (JSONObject f : feedbacks)
                if (f.getString("userId").equals(String.valueOf(p.get("userId")))
                        && (empty(p.get("feedbackType")) || f.getString("feedbackTypeDict").equals(p.get("feedbackType")))
                        && (empty(p.get("feedbackTitle")) || f.getString("feedbackTitle").contains(p.get("feedbackTitle"))))
                    hits.add(0, f);
        }
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
        int pages = Math.max(1, (hits.size() + size - 1) / size);
        int page = Math.min(Math.max(1, Integer.parseInt(p.getOrDefault("currentPageNum", "1"))), pages);
        List<JSONObject> data = hits.subList((page - 1) * size, Math.min(hits.size(), page * size));
        JSONObject info = PortalServer.obj("current", page, "total", pages, "nextPageNo", Math.min(page + 1, pages),
                "haveNext", page < pages, "haveFirstPage", page > 1, "havePrevious", page > 1, "haveLastPage", page < pages);
        return PortalServer.obj("result", new JSONArray(List.of(PortalServer.obj("dataList", new JSONArray(new ArrayList<>(data)), "page", info))));
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] body = files.get(ex.getRequestURI().getPath().substring(PUB.length()));
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null)
                out.write(body);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
