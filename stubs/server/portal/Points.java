/*
 * Stand-in portal endpoints for points (健康点), daily check-in, invitations, home banners,
 * news and the news search (part of the stand-in server, see PortalServer). State in memory:
 * the banners and news the portal publishes (banner(...), news(...)), each user's check-in days
 * and point records. Points: 5 per daily check-in, 20 per friend who registered with the
 * user's invitation code, 10 for the first circle created each day (Circles).
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static portal.PortalServer.GUOWU;
import static portal.PortalServer.fail;
import static portal.PortalServer.obj;
import static portal.PortalServer.status;

public class Points {

    static final int SIGN_SCORE = 5, INVITE_SCORE = 20;

    /** 广告图 {id, imgurl (under the html host), type}; 资讯 {infoid, title, content, infotime, praise, commentnum, pictureurl}, newest last */
    public final List<JSONObject> banners = new ArrayList<>(), news = new ArrayList<>();
    /** userUid -> check-in days; userUid -> point records {mission_name, oper_num, oper_time, expired_time, rule_id} */
    final Map<String, List<LocalDate>> signs = new ConcurrentHashMap<>();
    final Map<String, List<JSONObject>> details = new ConcurrentHashMap<>();
    /** invitees already credited to their inviter */
    final Set<String> credited = ConcurrentHashMap.newKeySet();
    private final PortalServer server;

    private Points(PortalServer server) {
        this.server = server;
    }

    static Points install(PortalServer s) {
        Points p = new Points(s);
        s.route(GUOWU + "/app/banner", q -> status(list(p.banners)));
        s.route(GUOWU + "/info/list", p::newsList);
        s.route(GUOWU + "/info/find", q -> {
            JSONArray data = new JSONArray();
            synchronized (p.news) {
                p.news.stream().filter(n -> n.getString("infoid").equals(q.get("infoId"))).forEach(data::add);
            }
            return status(obj("data", data));
        });
        s.route(GUOWU + "/search/list/appsearch", p::search);
        s.route(GUOWU + "/score/signpage", q -> p.known(q.get("uid")) ? status(p.signText(q.get("uid"))) : fail("用户不存在"));
        s.route(GUOWU + "/score/scoresign", p::sign);
        s.route(GUOWU + "/score/scoredetail", q -> {
            if (!p.known(q.get("uid")))
                return fail("用户不存在");
            List<JSONObject> records = p.records(q.get("uid"));
            int sum = 0;
            for (JSONObject r : records)
                sum += Integer.parseInt(r.getString("oper_num"));
            return status(obj("sumscore", String.valueOf(sum), "scorelist", new JSONArray(new ArrayList<Object>(records))));
        });
        s.route(GUOWU + "/score/getTask", p::tasks);
        s.route(GUOWU + "/invitation/y/getInvitation", q -> {
            JSONObject u = s.users.get(String.valueOf(q.get("userId")));
            return u == null ? fail("用户不存在") : status(u.getString("invitationCode"));
        });
        return p;
    }

    /** 发布一条资讯 */
    public JSONObject news(String title, String content) {
        synchronized (news) {
            JSONObject n = obj("infoid", String.valueOf(news.size() + 1), "title", title, "content", content,
                    "infotime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "praise", "0",
                    "commentnum", "0", "pictureurl", "");
            news.add(n);
            return n;
        }
    }

    /** 发布一张广告图 */
    public JSONObject banner(String imgurl, String type) {
        synchronized (banners) {
            JSONObject b = obj("id", String.valueOf(banners.size() + 1), "imgurl", imgurl, "type", type);
            banners.add(b);
            return b;
        }
    }

    // ---- handlers ----

    /** newest first, page by pageIndex (from 1) and pageSize */
    private Object newsList(Map<String, String> q) {
        int index = Math.max(1, parse(q.get("pageIndex"), 1)), size = Math.max(1, parse(q.get("pageSize"), 10));
        List<JSONObject> all = list(news);
        List<Object> page = new ArrayList<>();
        for (int i = all.size() - 1 - (index - 1) * size; i >= 0 && page.size() < size; i--)
            page.add(all.get(i));
        return status(obj("data", new JSONArray(page)));
    }

    /** news whose title or content holds the key word; nothing found: an empty result */
    private Object search(Map<String, String> q) {
        String word = q.get("appkeyWord") == null ? "" : q.get("appkeyWord").trim();
        JSONArray found = new JSONArray();
        if (!word.isEmpty())
            for (JSONObject n : list(news))
                if (n.getString("title").contains(word) || n.getString("content").contains(word))
                    found.add(obj("id", n.getString("infoid"), "title", n.getString("title"), "content", n.getString("content")));
        return found.isEmpty() ? status(null) : status(obj("a_count", found.size(), "a_pageNums", 1, "appsearchResults", found));
    }

    /** 签到页: 连续天数、每次得分、累计天数 */
    private String signText(String uid) {
        return "已连续签到" + streak(uid) + "天，每天签到可得" + SIGN_SCORE + "分，累计签到" + days(uid).size() + "天";
    }

    /** once a day; status "2" when today is already signed */
    private Object sign(Map<String, String> q) {
        String uid = q.get("uid");
        if (!known(uid))
            return fail("用户不存在");
        List<LocalDate> days = days(uid);
        synchronized (days) {
            if (days.contains(LocalDate.now()))
                return obj("status", "2", "result", "", "errmsg", "今天已经签到过了");
            days.add(LocalDate.now());
        }
        record(uid, "每日签到", SIGN_SCORE);
        // 签到成功 + 11 characters + 连续天数 (the popup splits the text at 4 and 15)
        return status("签到成功，本次获得" + SIGN_SCORE + "个健康点！已连续签到" + streak(uid) + "天");
    }

    /** 新手任务 first, then the daily tasks in the order the points screen opens them; type 2 = done */
    private Object tasks(Map<String, String> q) {
        String uid = q.get("userUid");
        JSONObject u = server.users.get(String.valueOf(uid));
        if (u == null)
            return fail("用户不存在");
        String today = LocalDate.now().toString();
        boolean invitedToday = records(uid).stream().anyMatch(r -> r.getString("mission_name").equals("邀请好友")
                && r.getString("oper_time").startsWith(today));
        Object[][] tasks = {{"完善个人资料", "1", 10, !u.getString("userBirthday").isEmpty()},
                {"每日签到", "2", SIGN_SCORE, days(uid).contains(LocalDate.now())},
                {"浏览健康资讯", "2", 2, false}, {"参与话题讨论", "2", 2, false},
                {"邀请好友", "2", INVITE_SCORE, invitedToday}, {"发表话题", "2", 2, false}, {"观看健康视频", "2", 2, false}};
        JSONArray list = new JSONArray();
        for (Object[] t : tasks)
            list.add(obj("mission_name", t[0], "mission_type", t[1], "score_value", String.valueOf(t[2]), "type", (Boolean) t[3] ? 2 : 1));
        return status(obj("userTask", list));
    }

    // ---- state ----

    private boolean known(String uid) {
        return uid != null && server.users.containsKey(uid);
    }

    private List<LocalDate> days(String uid) {
        return signs.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** consecutive days up to today (or yesterday when today isn't signed yet) */
    private int streak(String uid) {
        List<LocalDate> days = days(uid);
        synchronized (days) {
            LocalDate d = days.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
            int n = 0;
            while (days.contains(d.minusDays(n)))
                n++;
            return n;
        }
    }

    void record(String uid, String mission, int score) {
        Date now = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<JSONObject> list = details.computeIfAbsent(uid, k -> new ArrayList<>());
        synchronized (list) {
            list.add(obj("mission_name", mission, "oper_num", String.valueOf(score), "oper_time", f.format(now),
                    "expired_time", f.format(new Date(now.getTime() + 365L * 24 * 3600 * 1000)), "rule_id", String.valueOf(list.size() + 1)));
        }
    }

    /** the user's records, newest first, after crediting friends who registered with the user's code */
    private List<JSONObject> records(String uid) {
        String code = server.users.get(uid).getString("invitationCode");
        for (JSONObject friend : server.users.values())
            if (code.equalsIgnoreCase(String.valueOf(friend.getString("invitedBy"))) && credited.add(friend.getString("userUid")))
                record(uid, "邀请好友", INVITE_SCORE);
        List<JSONObject> list = new ArrayList<>(details.getOrDefault(uid, new ArrayList<>()));
        java.util.Collections.reverse(list);
        return list;
    }

    private static List<JSONObject> list(List<JSONObject> l) {
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
