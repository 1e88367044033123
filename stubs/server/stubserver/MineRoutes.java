/*
 * Part of the backend stand-in (see StubServer): the driver's own pages ("Mine"): the user info
 * with the car and the contract state, the waybill counts, real-name verification, profile edits,
 * the login and payment passwords, the car, the bank card, logging out and the contract
 * platform's user. Tables: "certifications", "cars", "bankCards" (one row per driver, "Uid"), and
 * "logouts" (each logout the app reports).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MineRoutes {
    private final StubServer server;
    private final Store store;

    MineRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() throws IOException {
        // the seeded cars' licence photos: a plain picture each, stored as an upload and served back
        for (Map<String, Object> car : store.table("cars")) {
            car.put("TRAVELLICIMG", store.saveUpload("travel.png", picture(new Color(0x5B8DEF))));
            car.put("DRIVERLICIMG", store.saveUpload("driver.png", picture(new Color(0x3FB27F))));
        }
        server.route("api/wlpt/cduser/getSimpleUserInfo", this::simpleUserInfo);
        server.route("api/wlpt/waybill/getWayBillStatistics", this::waybillStatistics);
        server.route("api/wlpt/cduser/getQualitycertifyInfo", this::certifyInfo);
        server.route("api/wlpt/cduser/saveQualitycertifyInfo", this::saveCertifyInfo);
        server.route("api/wlpt/user/editUserInfo", this::editUserInfo);
        server.route("api/wlpt/sms/sendUpdatePwdVerCode", this::sendUpdatePwdCode);
        // checks the old password itself: a wrong one is answered 原密码错误, not as a lapsed login
        StubServer.OPEN.add("api/wlpt/user/updatePassWord");
        server.route("api/wlpt/user/updatePassWord", this::updatePassword);
        server.route("api/wlpt/cduser/updatePaymentPassword", this::updatePaymentPassword);
        server.route("api/wlpt/car/carInfo", this::carInfo);
        server.route("api/wlpt/driver/getBankInfo", this::bankInfo);
        server.route("api/wlpt/driver/saveBank", this::saveBank);
        server.route("api/wlpt/user/logout", this::logout);
        server.route("api/wlpt/tw/getUser", this::twUser);
    }

    private static byte[] picture(Color color) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private String certifyStatus(Map<String, Object> user) {
        Map<String, Object> row = store.find("certifications", "Uid", user.get("Uid"));
        return row == null ? "0" : Store.text(row.get("STATUS"));
    }

    /** the driver's info as MineActivity and the home page keep it, with the contract and the cars */
    private Object simpleUserInfo(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        List<Map<String, Object>> waybills = store.where("waybills", "Uid", user.get("Uid"));
        int done = 0;
        for (Map<String, Object> w : waybills) {
            if ("15".equals(Store.text(w.get("STATUS")))) {
                done++;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("USER_ID", user.get("Uid"));
        info.put("NAME", user.get("Name"));
        info.put("STATUS", certifyStatus(user));
        info.put("HEADPHOTOURL", user.get("HeadPhotoUrl"));
        info.put("BALANCE", user.get("WebBalance"));
        info.put("WEBBALANCE", user.get("WebBalance"));
        info.put("GUARANTEEMONEY", user.get("GuaranteeMoney"));
        info.put("LEVEL", user.get("PointLevel"));
        info.put("TRANSACTIONCOUNT", String.valueOf(done));
        Map<String, Object> contract = store.find("userContracts", "Uid", user.get("Uid"));
        info.put("TWUSERID", contract == null ? "" : user.get("Uid"));
        info.put("CONTRACTID", contract == null ? "" : contract.get("contractId"));
        info.put("CONTRACTSTATUS", contract == null ? "" : contract.get("status"));
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> car : store.where("cars", "Uid", user.get("Uid"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[]{"CARID", "CARNUMBER", "GPSNO", "DISPATCHSTATUS", "LOADSTATUS"}) {
                item.put(key, car.get(key));
            }
            cars.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", info);
        data.put("carList", cars);
        return Envelope.wlpt(data);
    }

    /** the driver's waybills created today, this month and in all */
    private Object waybillStatistics(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        String day = now("yyyy-MM-dd");
        String month = now("yyyy-MM");
        int dayNum = 0, monthNum = 0, historyNum = 0;
        for (Map<String, Object> w : store.where("waybills", "Uid", user.get("Uid"))) {
            String created = String.valueOf(w.get("CREATE_DATE"));
            historyNum++;
            if (created.startsWith(month)) {
                monthNum++;
            }
            if (created.startsWith(day)) {
                dayNum++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dayNum", dayNum);
        data.put("monthNum", monthNum);
        data.put("historyNum", historyNum);
        return Envelope.wlpt(data);
    }

    private Object certifyInfo(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> row = store.find("certifications", "Uid", user.get("Uid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("STATUS", "0");
        if (row != null) {
            data.putAll(row);
        }
        return Envelope.wlpt(data);
    }

    /** a (re-)submitted verification: waits for review (STATUS 1) with the reason of a rejection cleared */
    private Object saveCertifyInfo(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        String name = r.param("NAME", "");
        String idCard = r.param("IDCARD", "");
        if (name.isEmpty() || idCard.length() != 18) {
            return Envelope.wlptFail("请填写真实姓名和18位身份证号码");
        }
        if ("2".equals(certifyStatus(user))) {
            return Envelope.wlptFail("您已通过实名认证");
        }
        Map<String, Object> row = store.find("certifications", "Uid", user.get("Uid"));
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("Uid", user.get("Uid"));
            store.table("certifications").add(row);
        }
        row.put("NAME", name);
        row.put("IDCARD", idCard);
        row.put("STATUS", "1");
        row.put("CERTIFYCOMMENT", "");
        row.put("SUBMIT_TIME", now("yyyy-MM-dd HH:mm:ss"));
        return Envelope.wlpt(null);
    }

    /** sex, head photo and phone of the account; answers the account as EditPersonalInfoActivity keeps it */
    private Object editUserInfo(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        String phone = r.param("PHONE", "");
        if (!phone.isEmpty()) {
            Map<String, Object> other = store.find("users", "Phone", phone);
            if (other != null && other != user) {
                return Envelope.wlptFail("该手机号已被其他账号使用");
            }
            user.put("Phone", phone);
        }
        if (r.param("SEX") != null) {
            user.put("Sex", r.param("SEX"));
        }
        if (r.param("HEADPHOTOURL") != null) {
            user.put("HeadPhotoUrl", r.param("HEADPHOTOURL"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String[][] keys = {{"Phone", "Phone"}, {"Telephone", "TelePhone"}, {"CompanyName", "COMPANY_NAME"},
                {"Name", "Name"}, {"username", "UserName"}, {"Email", "Email"}, {"WebBalance", "WebBalance"},
                {"QQ", "QQ"}, {"GuaranteeMoney", "GuaranteeMoney"}, {"OrdinaryPointLevel", "OrdinaryPointLevel"},
                {"PointLevel", "PointLevel"}, {"Uid", "Uid"}, {"Point", "Point"}, {"Sex", "Sex"},
                {"HeadPhotoUrl", "HeadPhotoUrl"}};
        for (String[] key : keys) {
            data.put(key[0], user.get(key[1]));
        }
        return Envelope.wlpt(data);
    }

    /** the code for changing the login password, sent to the logged-in account's own phone */
    private Object sendUpdatePwdCode(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        if (!String.valueOf(user.get("Phone")).equals(r.param("PHONE"))) {
            return Envelope.wlptFail("手机号与当前账号不符");
        }
        store.sendSmsCode(r.param("PHONE"), "updatePwd");
        return Envelope.wlpt(null);
    }

    /** the login password of PHONE: old password (PASSWORD) and the SMS code must match */
    private Object updatePassword(Request r) {
        Map<String, Object> user = store.find("users", "Phone", r.param("PHONE"));
        if (user == null) {
            return Envelope.wlptFail("用户不存在");
        }
        if (!String.valueOf(user.get("PASSWORD")).equals(r.param("PASSWORD"))) {
            return Envelope.wlptFail("原密码错误");
        }
        String newPassword = r.param("NEWPASSWORD", "");
        if (newPassword.isEmpty() || !newPassword.equals(r.param("CONFIRMNEWPASSWORD"))) {
            return Envelope.wlptFail("两次密码输入不一致");
        }
        if (!store.checkSmsCode(r.param("PHONE"), "updatePwd", r.param("VALIDCODE"))) {
            return Envelope.wlptFail("验证码错误或已失效");
        }
        user.put("PASSWORD", newPassword);
        return Envelope.wlpt(null);
    }

    /** sets the payment password; once set, the old one (SRCPAYMENTPASSWORD) must match */
    private Object updatePaymentPassword(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        String payment = r.param("PAYMENTPASSWORD", "");
        if (payment.isEmpty()) {
            return Envelope.wlptFail("请输入支付密码");
        }
        if ("1".equals(Store.text(user.get("IsSetPaymentPW")))
                && !String.valueOf(user.get("PAYMENT_PASSWORD")).equals(r.param("SRCPAYMENTPASSWORD"))) {
            return Envelope.wlptFail("原支付密码错误");
        }
        user.put("PAYMENT_PASSWORD", payment);
        user.put("IsSetPaymentPW", "1");
        return Envelope.wlpt(null);
    }

    private Object carInfo(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> car = store.find("cars", "Uid", user.get("Uid"));
        if (car == null) {
            return Envelope.wlptFail("您尚未分配车辆");
        }
        return Envelope.wlpt(car);
    }

    /** the driver's bank card; no card gives empty data */
    private Object bankInfo(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> card = store.find("bankCards", "Uid", user.get("Uid"));
        return Envelope.wlpt(card == null ? new LinkedHashMap<>() : card);
    }

    /** binds (or replaces) the driver's bank card */
    private Object saveBank(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        String cardNo = r.param("CARD_NO", "");
        if (r.param("CARD_NAME", "").isEmpty() || !cardNo.matches("\\d{15,}") || r.param("BANK_TYPE", "").isEmpty()) {
            return Envelope.wlptFail("银行卡信息不完整");
        }
        Map<String, Object> card = store.find("bankCards", "Uid", user.get("Uid"));
        if (card == null) {
            card = new LinkedHashMap<>();
            card.put("Uid", user.get("Uid"));
            store.table("bankCards").add(card);
        }
        card.put("CARD_NAME", r.param("CARD_NAME"));
        card.put("CARD_NO", cardNo);
        card.put("BANK_TYPE", r.param("BANK_TYPE"));
        card.put("SUB_BANK", r.param("SUB_BANK", ""));
        user.put("ISBDBANKCARD", "1");
        return Envelope.wlpt(null);
    }

    private Object logout(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Uid", user.get("Uid"));
        row.put("DEVICEID", r.param("DEVICEID"));
        row.put("TIME", now("yyyy-MM-dd HH:mm:ss"));
        store.table("logouts").add(row);
        return Envelope.wlpt(null);
    }

    /** the driver as the contract platform knows them */
    private Object twUser(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> contract = store.find("userContracts", "Uid", user.get("Uid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TWUSERID", contract == null ? "" : user.get("Uid"));
        data.put("NAME", user.get("Name"));
        data.put("PHONE", user.get("Phone"));
        data.put("CONTRACTID", contract == null ? "" : contract.get("contractId"));
        return Envelope.wlpt(data);
    }
}
