/*
 * Stand-in for the portal's older registration: the second step of the older register
 * screens (AccountRegisterNameActivity, AccountRegisterNameActivityNew) creates an account under
 * the account name the user picks, for the mobile and SMS code of the first step (the code the
 * server sent there). The app sends sha(password), which is what the server keeps.
 * Reply: {"result": [{"resultCode": "0" ok | "1" taken | "200" wrong code, "resultMsg"}]}.
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class Accounts {

    static void install(PortalServer s) {
        s.route(PortalServer.PORTAL + "/user/y/register", p -> {
            String uid = p.get("userUid"), mobile = p.get("userTelephone"), code = p.get("smsCode");
            if (uid == null || uid.isEmpty() || s.user(uid) != null)
                return result("1", "用户名已存在");
            if (s.user(mobile) != null)
                return result("1", "该手机号已注册");
            if (mobile == null || code == null || !code.equals(s.outbox.get(mobile)))
                return result("200", "验证码错误");
            s.outbox.remove(mobile);
            String userId = String.valueOf(10000 + s.users.size() + 1);
            s.users.put(uid, PortalServer.obj("userUid", uid, "userId", userId, "userNickName", uid,
                    "userPic", "", "userPreferredMobile", mobile, "userEmail", "", "userEmailStatus", "1",
                    "userBirthday", "", "userGenderDict", "0", "userPostalAddress", "", "userStatus", "正常",
                    "invitationCode", userId, "bossCustomerNumber", "", "pwd", p.get("userPwd")));
            return result("0", "注册成功");
        });
    }

    private static JSONObject result(String code, String msg) {
        return PortalServer.obj("result", new JSONArray(List.of(PortalServer.obj("resultCode", code, "resultMsg", msg))));
    }
}
