/*
 * Stand-in for the portal's disease database and health record back end (part of the portal
 * server that can't be had here): the department dictionary and the diseases of each department,
 * searched by name, both asked through /hjk/common/y/request (url s/sysDict/getDictListByDictTypeCode,
 * s/diseaseInformation/getDiseaseInfoList); and each user's medical history (past illnesses,
 * allergies, family history), read and replaced by /hjk/basedata/{getEhrMedicalHistory,
 * addEhrMedicalHistory}. Installed into PortalServer; state in memory.
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Records {

    private static final Map<PortalServer, Records> RECORDS = new ConcurrentHashMap<>();
    /** 病史类型 and the parameter that replaces it */
    static final String[][] HISTORY = {{"既往病史", "content_jwbs"}, {"过敏史", "content_gms"}, {"家族病史", "content_jzbs"}};

    private final PortalServer portal;
    /** 科室 dictName -> dictDescription (JSON text; key "Android": the department's picture) */
    public final Map<String, String> departments = new LinkedHashMap<>();
    /** 疾病 {diseaseName, department} */
    public final List<JSONObject> diseases = new ArrayList<>();
    /** userUid -> 病史类型 -> items */
    public final Map<String, Map<String, List<String>>> histories = new ConcurrentHashMap<>();

    private Records(PortalServer portal) {
        this.portal = portal;
        // 疾病库的字典
        String[][] catalogue = {{"内科", "高血压", "糖尿病", "冠心病", "慢性胃炎"}, {"外科", "慢性阑尾炎", "胆结石", "腰椎间盘突出"},
                {"儿科", "小儿肺炎", "手足口病"}, {"五官科", "鼻咽炎", "慢性咽炎"}};
        for (String[] d : catalogue) {
            departments.put(d[0], "{}");
            for (int i = 1; i < d.length; i++)
                diseases.add(PortalServer.obj("diseaseName", d[i], "department", d[0]));
        }
    }

    /** the records of that server */
    public static Records of(PortalServer s) {
        return RECORDS.get(s);
    }

    static Records install(PortalServer s) {
        Records r = new Records(s);
        RECORDS.put(s, r);
        s.route(PortalServer.GUOWU + "/basedata/getEhrMedicalHistory", r::history);
        s.route(PortalServer.GUOWU + "/basedata/addEhrMedicalHistory", r::saveHistory);
        return r;
    }

    /** /common/y/request for these url values, else null: {"jsonResult": "<{dataList}>"}, no dataList when nothing is found */
    Object request(String url, JSONObject params) {
        JSONArray list = new JSONArray();
        if ("s/sysDict/getDictListByDictTypeCode".equals(url) && "DEPARTMENT_DICT".equals(params.getString("dictTypeCode"))) {
            synchronized (departments) {
                departments.forEach((k, v) -> list.add(PortalServer.obj("dictName", k, "dictDescription", v)));
            }
        } else if ("s/diseaseInformation/getDiseaseInfoList".equals(url)) {
            String department = params.getString("department"), name = params.getString("diseaseName");
            synchronized (diseases) {
                for (JSONObject d : diseases)
                    if ((department == null || department.equals(d.getString("department")))
                            && (name == null || !name.trim().isEmpty() && d.getString("diseaseName").contains(name.trim())))
                        list.add(d);
            }
        } else {
            return null;
        }
        JSONObject result = new JSONObject();
        if (!list.isEmpty())
            result.put("dataList", list);
        return PortalServer.status(PortalServer.obj("jsonResult", result.toJSONString()));
    }

    /** {"jsonResult": "<{showdata: [{type, content}]}>"}, one item each */
    private Object history(Map<String, String> p) {
        JSONArray show = new JSONArray();
        histories.getOrDefault(String.valueOf(p.get("userUid")), Map.of())
                .forEach((type, items) -> items.forEach(i -> show.add(PortalServer.obj("type", type, "content", i))));
        return PortalServer.obj("jsonResult", PortalServer.obj("showdata", show).toJSONString());
    }

    /** the three groups as the edit screen sends them (",高血压,糖尿病,"), each replacing the stored one; "0" saved */
    private Object saveHistory(Map<String, String> p) {
        if (!portal.users.containsKey(String.valueOf(p.get("userUid"))))
            return PortalServer.obj("jsonResult", "1");
        Map<String, List<String>> h = new LinkedHashMap<>();
        for (String[] t : HISTORY) {
            LinkedHashSet<String> items = new LinkedHashSet<>();
            for (String i : p.getOrDefault(t[1], "").split(","))
                if (!i.trim().isEmpty())
                    items.add(i.trim());
            h.put(t[0], new ArrayList<>(items));
        }
        histories.put(p.get("userUid"), h);
        return PortalServer.obj("jsonResult", "0");
    }
}
