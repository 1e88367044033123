/*
 * Part of the backend stand-in (see StubServer): what the driver does with a waybill of the table
 * "waybills" (see WaybillRoutes): depart (2 -> 3), arrive (3..10 -> 11), sign for or re-submit a
 * rejected one (11 or -16 -> 15), report the costs (a type-5 waybill is done with them, 11 -> 15),
 * cancel (2 -> -1), report an exception and clear it. The waybill's number is ORDER_NO for the
 * cdsorder routes and WAYBILL_NUMBER for the others, as the app sends them. An exception is kept
 * in waybillUNUSUAL and, as the exception screens read it from the list row, at the top as well.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskRoutes {
    private final StubServer server;
    private final Store store;

    TaskRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("api/wlpt/cdsorder/confirmDepartOrder", r -> act(r, "ORDER_NO", this::depart));
        server.route("api/wlpt/cdsorder/confirmArriveOrder", r -> act(r, "ORDER_NO", this::arrive));
        server.route("api/wlpt/cdsorder/confirmSignOrder", r -> act(r, "WAYBILL_NUMBER", this::sign));
        server.route("api/wlpt/cdsorder/reportWayBillCost", r -> act(r, "ORDER_NO", this::reportCost));
        server.route("api/wlpt/waybill/cancelWaybill", r -> act(r, "WAYBILL_NUMBER", this::cancel));
        server.route("api/wlpt/waybill/reportUnusual", r -> act(r, "WAYBILL_NUMBER", this::reportUnusual));
        server.route("api/wlpt/waybill/clearUnusual", this::clearUnusual);
    }

    private interface Action {
        Object apply(Map<String, Object> waybill, Request request);
    }

    /** the action on the driver's waybill named by the parameter, under the store's lock */
    private Object act(Request r, String numberParam, Action action) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        synchronized (store) {
            for (Map<String, Object> w : store.where("waybills", "WAYBILL_NUMBER", r.param(numberParam))) {
                if (Store.text(user.get("Uid")).equals(Store.text(w.get("Uid")))) {
                    return action.apply(w, r);
                }
            }
        }
        return Envelope.wlptFail("运单不存在");
    }

    private Object depart(Map<String, Object> w, Request r) {
        if (WaybillRoutes.status(w) != 2) {
            return Envelope.wlptFail("运单当前状态不能发车");
        }
        String bookingNote = r.param("BOOKINGNOTENO", "");
        if (!bookingNote.isEmpty()) {
            w.put("BOOKINGNOTE_NUMBERS", bookingNote);
            firstOrder(w).put("bookingNoteNo", bookingNote);
        }
        if (!r.param("SEALINGCODES", "").isEmpty()) {
            w.put("SEALING_CODES", r.param("SEALINGCODES"));
        }
        w.put("DISPATCH_TIME", now());
        firstOrder(w).put("REAL_DISPATCH_TIME", now());
        return moveTo(w, r, 3);
    }

    private Object arrive(Map<String, Object> w, Request r) {
        int status = WaybillRoutes.status(w);
        if (status < 3 || status >= 11) {
            return Envelope.wlptFail("运单当前状态不能确认到达");
        }
        w.put("REAL_ARRIVE_TIME", now());
        w.put("ARRIVE_DISTANCE", r.param("DISTANCEERROR", ""));
        return moveTo(w, r, 11);
    }

    private Object sign(Map<String, Object> w, Request r) {
        int status = WaybillRoutes.status(w);
        if (status != 11 && status != -16) {
            return Envelope.wlptFail("运单当前状态不能签收");
        }
        for (String[] photo : new String[][]{{"SEAL_CAR_IMG", "施封"}, {"EVIDENCE_IMG", "车厢装货"}, {"SIGN_IMG", "回单"}}) {
            // a transport waybill (type 5) is signed with its mileage and costs, without photos
            if (!"5".equals(w.get("WAYBILL_TYPE")) && r.param(photo[0], "").isEmpty()) {
                return Envelope.wlptFail("请上传" + photo[1] + "照片");
            }
        }
        String departed = r.param("REAL_DISPATCH_TIME", "");
        String signed = r.param("REAL_SIGN_TIME", "");
        if (!departed.isEmpty() && !signed.isEmpty() && signed.compareTo(departed) <= 0) {
            return Envelope.wlptFail("签收时间必须晚于发车时间");
        }
        Map<String, Object> order = firstOrder(w);
        order.put("PIECE_NO", r.param("PIECE_NO"));
        putIfGiven(order, "REAL_DISPATCH_TIME", departed);
        putIfGiven(order, "REAL_SIGN_TIME", signed);
        if (!r.param("BOOKINGNOTENO", "").isEmpty()) {
            order.put("bookingNoteNo", r.param("BOOKINGNOTENO"));
            w.put("BOOKINGNOTE_NUMBERS", r.param("BOOKINGNOTENO"));
        }
        w.put("BOARD_NO", r.param("BOARD_NO"));
        w.put("SEALING_CODES", r.param("SEALING_CODES", ""));
        w.put("REVIEWED_STATUS", "0");
        for (Map<String, Object> point : points(w)) {
            if ("1".equals(number(point.get("IS_FIRST")))) {
                point.put("SEAL_CAR_IMG", r.param("SEAL_CAR_IMG"));
                point.put("EVIDENCE_IMG", r.param("EVIDENCE_IMG"));
            }
            if ("2".equals(number(point.get("TYPE")))) {
                putIfGiven(point, "UNSEAL_CAR_IMG", r.param("UNSEAL_CAR_IMG", ""));
                point.put("SIGN_IMG", r.param("SIGN_IMG"));
                point.put("DOCUMENT_IMG", r.param("DOCUMENT_IMG", ""));
            }
        }
        for (String cost : new String[]{"TRANSPORT_MILE", "PARKING_COST", "ROAD_COST"}) {
            if (!r.param(cost, "").isEmpty()) {
                w.put(cost, r.param(cost));
                cost(w).put(cost, r.param(cost));
            }
        }
        return moveTo(w, r, 15);
    }

    private Object reportCost(Map<String, Object> w, Request r) {
        if (!Store.text(cost(w).get("COST_ID")).equals(r.param("COST_ID"))) {
            return Envelope.wlptFail("费用记录不存在");
        }
        for (String[] cost : new String[][]{{"TRANSPORT_MILE", "里程"}, {"PARKING_COST", "停车费"}, {"ROAD_COST", "路桥费"}}) {
            String value = r.param(cost[0], "");
            if (!value.matches("\\d+(\\.\\d+)?")) {
                return Envelope.wlptFail("请填写" + cost[1]);
            }
            w.put(cost[0], value);
            cost(w).put(cost[0], value);
        }
        if ("5".equals(number(w.get("WAYBILL_TYPE"))) && WaybillRoutes.status(w) == 11) {
            return moveTo(w, r, 15);
        }
        return Envelope.wlpt(null);
    }

    private Object cancel(Map<String, Object> w, Request r) {
        if (r.param("CANCEL_CAUSE", "").trim().isEmpty()) {
            return Envelope.wlptFail("请输入取消原因");
        }
        if (WaybillRoutes.status(w) != 2) {
            return Envelope.wlptFail("运单已发车，不能取消");
        }
        Map<String, Object> cancel = new LinkedHashMap<>();
        cancel.put("CANCEL_ID", "c" + store.nextId());
        cancel.put("CANCEL_TIME", now());
        cancel.put("CANCEL_CAUSE", r.param("CANCEL_CAUSE"));
        w.put("waybillCancel", cancel);
        return moveTo(w, r, -1);
    }

    private Object reportUnusual(Map<String, Object> w, Request r) {
        Map<String, Object> open = WaybillRoutes.unusual(w);
        if (open != null && "0".equals(Store.text(open.get("UNUSUAL_STATUS")))) {
            return Envelope.wlptFail("该运单已有未解除的异常");
        }
        if ("5".equals(r.param("UNUSUAL_TYPE")) && r.param("CONTENT", "").trim().isEmpty()) {
            return Envelope.wlptFail("请填写异常说明");
        }
        Map<String, Object> unusual = new LinkedHashMap<>();
        unusual.put("UNUSUAL_ID", "un" + store.nextId());
        unusual.put("UNUSUAL_TYPE", r.param("UNUSUAL_TYPE", "0"));
        unusual.put("UNUSUAL_STATUS", "0");
        unusual.put("UNUSUAL_IMG", r.param("UNUSUAL_IMG", ""));
        unusual.put("UNUSUAL_CONTENT", r.param("CONTENT", ""));
        unusual.put("UNUSUAL_CREATE_TIME", now());
        unusual.put("ADDRESS", r.param("ADDRESS", ""));
        unusual.put("LONGITUDE", r.param("LONGITUDE", ""));
        unusual.put("LATITUDE", r.param("LATITUDE", ""));
        w.put("waybillUNUSUAL", unusual);
        for (String key : new String[]{"UNUSUAL_ID", "UNUSUAL_IMG", "UNUSUAL_CONTENT", "UNUSUAL_CREATE_TIME"}) {
            w.put(key, unusual.get(key));
        }
        w.remove("UNUSUAL_FOLLOW_TIME");
        w.remove("UNUSUAL_FOLLOW_REMARKS");
        return Envelope.wlpt(null);
    }

    /** the open exception UNUSUAL_ID of one of the driver's waybills is cleared */
    private Object clearUnusual(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        synchronized (store) {
            for (Map<String, Object> w : store.where("waybills", "Uid", user.get("Uid"))) {
                Map<String, Object> unusual = WaybillRoutes.unusual(w);
                if (unusual == null || !String.valueOf(unusual.get("UNUSUAL_ID")).equals(r.param("UNUSUAL_ID"))) {
                    continue;
                }
                if (!"0".equals(Store.text(unusual.get("UNUSUAL_STATUS")))) {
                    return Envelope.wlptFail("异常已解除");
                }
                String remarks = r.param("DISPOSE_REMARKS", "").isEmpty() ? "司机已解除异常" : r.param("DISPOSE_REMARKS");
                unusual.put("UNUSUAL_STATUS", "1");
                unusual.put("FOLLOW_TIME", now());
                unusual.put("FOLLOW_REMARKS", remarks);
                w.put("UNUSUAL_FOLLOW_TIME", unusual.get("FOLLOW_TIME"));
                w.put("UNUSUAL_FOLLOW_REMARKS", remarks);
                return Envelope.wlpt(null);
            }
        }
        return Envelope.wlptFail("异常不存在");
    }

    /** the waybill's new status, noted in its trace with where the driver was */
    private Object moveTo(Map<String, Object> w, Request r, int status) {
        w.put("STATUS", String.valueOf(status));
        Map<String, Object> trace = new LinkedHashMap<>();
        trace.put("WAYBILL_STATUS", String.valueOf(status));
        trace.put("OPERATE_TIME", now());
        trace.put("ORDER_NO", firstOrder(w).get("order_no"));
        trace.put("TRACE_ADDRESS", r.param("TRACE_ADDRESS", ""));
        List<Object> traces = w.get("tracelist") instanceof List ? new ArrayList<>((List<?>) w.get("tracelist")) : new ArrayList<>();
        traces.add(trace);
        w.put("tracelist", traces);
        return Envelope.wlpt(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstOrder(Map<String, Object> w) {
        List<Map<String, Object>> orders = (List<Map<String, Object>>) w.get("orderList");
        return orders == null || orders.isEmpty() ? new LinkedHashMap<>() : orders.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> points(Map<String, Object> w) {
        return w.get("deliverList") instanceof List ? (List<Map<String, Object>>) w.get("deliverList") : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cost(Map<String, Object> w) {
        if (!(w.get("waybillCost") instanceof Map)) {
            w.put("waybillCost", new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) w.get("waybillCost");
    }

    private static void putIfGiven(Map<String, Object> row, String key, String value) {
        if (!value.isEmpty()) {
            row.put(key, value);
        }
    }

    /** a number of the seed data (read as 1 or 1.0) as text: "1" */
    private static String number(Object value) {
        return value == null ? null : String.valueOf((long) Double.parseDouble(String.valueOf(value)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
