/*
 * Part of the backend stand-in (see StubServer): the account routes of area C. Registering with an
 * SMS code, and setting a new login or payment password with one. A code is made per phone and
 * purpose, printed to the log (Store.sendSmsCode) and good once. The app sends passwords as MD5;
 * they are stored as they come.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountRoutes {
    private static final String REG = "reg";
    private static final String FIND_PWD = "findPwd";
    /** the fss password LoginActivity.fssLogin sends for every driver, which the seeded accounts hold too */
    private static final String FSS_PASSWORD = "123456";
    private final StubServer server;
    private final Store store;

    AccountRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("api/wlpt/sms/sendRegVerCode", this::sendRegVerCode);
        server.route("api/wlpt/user/reg", this::reg);
        server.route("api/wlpt/sms/sendFindPwdVerCode", this::sendFindPwdVerCode);
        server.route("api/wlpt/user/forgetPassWord", r -> forgetPassword(r, "PASSWORD"));
        server.route("api/wlpt/user/forgetPaymentPassWord", r -> forgetPassword(r, "PAYMENT_PASSWORD"));
    }

    private static boolean isMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** any mobile number gets a code: registering and FillverificationCodeActivity's check both use it */
    private Object sendRegVerCode(Request r) {
        String phone = r.param("PHONE");
        if (!isMobile(phone)) {
            return Envelope.wlptFail("手机号码格式不正确");
        }
        store.sendSmsCode(phone, REG);
        return Envelope.wlpt(null);
    }

    private Object reg(Request r) {
        String phone = r.param("PHONE");
        String password = r.param("PASSWORD");
        if (!isMobile(phone) || password == null || password.isEmpty()) {
            return Envelope.wlptFail("手机号码或密码不能为空");
        }
        if (!password.equals(r.param("CONFIRMPASSWORD"))) {
            return Envelope.wlptFail("两次密码输入不一致");
        }
        synchronized (store) {
            if (store.find("users", "Phone", phone) != null) {
                return Envelope.wlptFail("该手机号已注册");
            }
            if (!store.checkSmsCode(phone, REG, r.param("VALIDCODE"))) {
                return Envelope.wlptFail("验证码错误或已失效");
            }
            String fssId = store.nextId();
            Map<String, Object> fssUser = new LinkedHashMap<>();
            fssUser.put("userId", Long.parseLong(fssId));
            fssUser.put("userName", phone);
            fssUser.put("password", FSS_PASSWORD);
            fssUser.put("driverId", Long.parseLong(fssId));
            store.table("fssUsers").add(fssUser);

            Map<String, Object> user = new LinkedHashMap<>();
            user.put("Uid", "u" + store.nextId());
            user.put("UserName", phone);
            user.put("Phone", phone);
            user.put("TelePhone", phone);
            user.put("PASSWORD", password);
            user.put("Role_ID", r.param("REGISTERTYPE"));
            user.put("TEAM_ID", r.param("TEAM_ID"));
            user.put("CreatTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            user.put("IsSetPaymentPW", "0");
            user.put("ISBDBANKCARD", "0");
            user.put("fss_id", fssId);
            store.table("users").add(user);
        }
        return Envelope.wlpt(null);
    }

    /** only a registered phone gets a code for a new password */
    private Object sendFindPwdVerCode(Request r) {
        String phone = r.param("PHONE");
        if (!isMobile(phone)) {
            return Envelope.wlptFail("手机号码格式不正确");
        }
        if (store.find("users", "Phone", phone) == null) {
            return Envelope.wlptFail("该手机号未注册");
        }
        store.sendSmsCode(phone, FIND_PWD);
        return Envelope.wlpt(null);
    }

    /** sets the column (PASSWORD or PAYMENT_PASSWORD) of the phone's account to NEWPASSWORD */
    private Object forgetPassword(Request r, String column) {
        String phone = r.param("PHONE");
        String newPassword = r.param("NEWPASSWORD");
        Map<String, Object> user = store.find("users", "Phone", phone);
        if (user == null) {
            return Envelope.wlptFail("该手机号未注册");
        }
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(r.param("CONFIRMNEWPASSWORD"))) {
            return Envelope.wlptFail("两次密码输入不一致");
        }
        if (!store.checkSmsCode(phone, FIND_PWD, r.param("VALIDCODE"))) {
            return Envelope.wlptFail("验证码错误或已失效");
        }
        user.put(column, newPassword);
        if (column.equals("PAYMENT_PASSWORD")) {
            user.put("IsSetPaymentPW", "1");
        }
        return Envelope.wlpt(null);
    }
}
