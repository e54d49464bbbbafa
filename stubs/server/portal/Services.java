/*
 * Stand-in server part for the health services: the service lists by category that
 * the second-level pages show, the health archive that pages read through getUserInfo, and the
 * blood pressure readings that pages read through getBloodPressure. State kept here and in the
 * accounts of PortalServer (the archive "health" of each user, which PersonalCenter's
 * /user/updatahealthinfo fills).
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static portal.PortalServer.GUOWU;
import static portal.PortalServer.PORTAL;
import static portal.PortalServer.fail;
import static portal.PortalServer.obj;
import static portal.PortalServer.status;

public class Services {

    /** 服务列表：{appcategory, subCategory, appName, appType, appUrl, appLogo, appLevel, partner, tagname, tagnameNotes, usedpeople} */
    public static final List<JSONObject> services = new ArrayList<>();
    /** 血压记录：{userUid, checkTime "yyyy-MM-dd HH:mm:ss", sistolicPressure, diastolicPressure} */
    public static final List<JSONObject> pressures = new ArrayList<>();

    static void install(PortalServer s) {
        synchronized (services) {
            services.clear();
            String page = s.base() + "/h5/partner/";
            // 慢病管理：心血管（第一个页签不带子类）、糖尿病、高血压；体检服务
            add("man_bing_guan_li", "xin_xue_guan", "爱护心", "h5", page + "aihuxin.html", "天津泰达国际心血管病医院");
            add("man_bing_guan_li", "xin_xue_guan", "医百分", "app", "", "医百分");
            add("man_bing_guan_li", "tang_niao_bing", "血糖高管", "h5", page + "xtgg.html", "柏云健康");
            add("man_bing_guan_li", "tang_niao_bing", "益糖管家", "h5", page + "tgj.html", "益糖管家");
            add("man_bing_guan_li", "gao_xue_ya", "念加健康", "h5", page + "nianjia.html", "深圳易兴科技");
            add("man_bing_guan_li", "gao_xue_ya", "安测健康", "h5", page + "ancejiankang.html", "前海安测");
            add("ti_jian_fu_wu", "", "体检通", "h5", page + "tijiantong.html?m=app", "郁香尚医");
            add("ti_jian_fu_wu", "", "爱你健康网", "h5", page + "ainijiankang.html?from=app", "无锡矽丰");
            // 健康自测（爱你健康网）
            add("jian_kang_zi_ce", "", "中医体质评测", "h5", page + "anjkw.html?test=tizhi", "无锡矽丰");
            add("jian_kang_zi_ce", "", "疾病风险评测", "h5", page + "anjkw.html?test=jibing", "无锡矽丰");
            add("jian_kang_zi_ce", "", "生理年龄自测", "h5", page + "anjkw.html?test=nianling", "无锡矽丰");
        }
        synchronized (pressures) {
            pressures.clear();
        }
        s.route(GUOWU + "/app/list", p -> {
            String category = p.get("appcategory"), sub = p.get("subCategory");
            JSONArray data = new JSONArray();
            synchronized (services) {
                for (JSONObject o : services)
                    // 不带子类：整个类别；子类为空：第一个页签（心血管）；否则该子类
                    if (o.getString("appcategory").equals(category) && (sub == null || (sub.isEmpty()
                            ? o.getString("subCategory").isEmpty() || o.getString("subCategory").equals("xin_xue_guan")
                            : o.getString("subCategory").equals(sub))))
                        data.add(o);
            }
            return status(obj("data", data).toJSONString());
        });
        s.route(PORTAL + "/p/ehr/findEhrPersonalInfo.action", p -> {
            JSONObject u = s.users.get(String.valueOf(p.get("userUid")));
            JSONObject h = u == null || u.getJSONObject("health") == null ? new JSONObject() : u.getJSONObject("health");
            JSONObject r = u == null ? obj("resultCode", 1, "resultMsg", "用户不存在")
                    : obj("resultCode", 0, "resultMsg", "", "showdata", obj("abo", value(h, "abo"),
                    "height", value(h, "height"), "weight", value(h, "weight")));
            return obj("jsonResult", r.toJSONString());
        });
        s.route(GUOWU + "/bloodpressure/pressurejsapi", p -> {
            String uid = p.get("userUid"), day = p.get("time");
            if (uid == null || day == null || day.length() < 10)
                return fail("参数错误");
            day = day.substring(0, 10);
            JSONObject found = null;
            String prv = "", next = "";
            synchronized (pressures) {
                for (JSONObject o : pressures) {
                    if (!uid.equals(o.getString("userUid")))
                        continue;
                    String d = o.getString("checkTime").substring(0, 10);
                    if (d.equals(day) && (found == null || o.getString("checkTime").compareTo(found.getString("checkTime")) > 0))
                        found = o;
                    else if (d.compareTo(day) < 0 && d.compareTo(prv) > 0)
                        prv = d;
                    else if (d.compareTo(day) > 0 && (next.isEmpty() || d.compareTo(next) < 0))
                        next = d;
                }
            }
            if (found == null)
                return fail("该日没有血压数据");
            return status(JSON.toJSONString(obj("checkTime", found.getString("checkTime"),
                    "sistolicPressure", found.getString("sistolicPressure"), "diastolicPressure",
                    found.getString("diastolicPressure"), "prvdate", prv, "nextdate", next)));
        });
    }

    private static void add(String category, String sub, String name, String type, String url, String partner) {
        services.add(obj("appcategory", category, "subCategory", sub, "appName", name, "appType", type,
                "appUrl", url, "appLogo", "/images/" + name.hashCode() + ".png", "appLevel", "4",
                "partner", partner, "tagname", "", "tagnameNotes", "", "usedpeople", "0"));
    }

    private static String value(JSONObject u, String key) {
        return u.getString(key) == null ? "" : u.getString(key);
    }
}
