/*
 * Part of the backend stand-in (see StubServer): the driver's waybills (lists by tab, search and
 * page, the statistics per day and per month, a waybill's details, marking it read), the pool of
 * orders to grab, complaints and feedback, and the fss driver and waybill settlement records.
 * Waybills are rows of the table "waybills" (each with its orderList, deliverList and tracelist,
 * and when abnormal or cancelled its waybillUNUSUAL or waybillCancel); "Uid" names the driver.
 * DRIVER_IS_READ "1" marks a waybill the driver has not read yet.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

public class WaybillRoutes {
    private final StubServer server;
    private final Store store;

    WaybillRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("api/wlpt/waybill/waybillList", r -> list(r, this::matchesWaybillList));
        server.route("api/wlpt/waybill/waybillUnusualList", r -> list(r, w -> w.get("waybillUNUSUAL") instanceof Map
                && (r.param("UNUSUAL_STATUS") == null || r.param("UNUSUAL_STATUS").equals(Store.text(unusual(w).get("UNUSUAL_STATUS"))))));
        server.route("api/wlpt/waybill/waybillCancellList", r -> list(r, w -> status(w) == -1 && w.get("waybillCancel") instanceof Map));
        server.route("api/wlpt/waybill/getTJlist", this::countPerDay);
        server.route("api/wlpt/waybill/getTJMonthlist", this::countPerMonth);
        server.route("api/wlpt/waybill/readWaybill", this::readWaybill);
        server.route("api/wlpt/cdsorder/orderDetails", this::orderDetails);
        server.route("api/wlpt/graborder/getDriverGrabOrderList", this::grabOrders);
        server.route("api/wlpt/graborder/driverGrabOrder", this::grabOrder);
        server.route("api/wlpt/feedback/saveFeedBack", this::saveFeedback);
        server.route("fss/fsssys/driver/*", r -> fssRecord(r, "fssDrivers", "driverId"));
        server.route("fss/fsspya/waybill/*", r -> fssRecord(r, "fssWaybills", "id"));
    }

    static int status(Map<String, Object> waybill) {
        return (int) Double.parseDouble(Store.text(waybill.get("STATUS")));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> unusual(Map<String, Object> waybill) {
        return (Map<String, Object>) waybill.get("waybillUNUSUAL");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cancel(Map<String, Object> waybill) {
        return (Map<String, Object>) waybill.get("waybillCancel");
    }

    /** the filters of waybillList: time span of creation, unfinished, status, unread */
    private boolean matchesWaybillList(Map<String, Object> w, Request r) {
        String created = Store.text(w.get("CREATE_DATE"));
        if (r.param("TIMESTART") != null && created.compareTo(r.param("TIMESTART")) < 0
                || r.param("TIMEEND") != null && created.compareTo(r.param("TIMEEND")) > 0) {
            return false;
        }
        if (("1".equals(r.param("ISNOTFINISH")) || "1".equals(r.param("ISPROGRESS"))) && (status(w) <= 0 || status(w) >= 15)) {
            return false;
        }
        if (r.param("STATUS") != null && status(w) != Integer.parseInt(r.param("STATUS"))) {
            return false;
        }
        return !"1".equals(r.param("ISREAD")) || "1".equals(Store.text(w.get("DRIVER_IS_READ")));
    }

    private interface Filter {
        boolean test(Map<String, Object> waybill, Request request);
    }

    private Object list(Request r, Predicate<Map<String, Object>> filter) {
        return list(r, (w, req) -> filter.test(w));
    }

    /**
     * The driver's waybills that pass the filter and contain BOOKINGNOTE_NUMBER when it is given,
     * newest first, the page CURRENTPAGE of SHOWCOUNT rows; each with its CANCEL_ID and
     * UNUSUAL_TYPE at the top; TOTALCOUNT counts them all.
     */
    private Object list(Request r, Filter filter) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        List<Map<String, Object>> found = new ArrayList<>();
        String keyword = r.param("BOOKINGNOTE_NUMBER", "");
        for (Map<String, Object> w : store.where("waybills", "Uid", user.get("Uid"))) {
            if (filter.test(w, r) && Store.text(w.get("BOOKINGNOTE_NUMBERS")).contains(keyword)) {
                Map<String, Object> item = new LinkedHashMap<>(w);
                if (w.get("waybillCancel") instanceof Map) {
                    item.put("CANCEL_ID", cancel(w).get("CANCEL_ID"));
                }
                if (w.get("waybillUNUSUAL") instanceof Map) {
                    item.put("UNUSUAL_TYPE", unusual(w).get("UNUSUAL_TYPE"));
                    item.put("UNUSUAL_STATUS", unusual(w).get("UNUSUAL_STATUS"));
                }
                found.add(item);
            }
        }
        found.sort((a, b) -> Store.text(b.get("CREATE_DATE")).compareTo(Store.text(a.get("CREATE_DATE"))));
        int size = Math.max(r.intParam("SHOWCOUNT", 10), 1);
        int from = Math.min((Math.max(r.intParam("CURRENTPAGE", 1), 1) - 1) * size, found.size());
        Map<String, Object> answer = Envelope.wlpt(new ArrayList<>(found.subList(from, Math.min(from + size, found.size()))));
        answer.put("TOTALCOUNT", found.size());
        return answer;
    }

    /** how many of the driver's waybills were created on each day from TIMESTART to TIMEEND */
    private Object countPerDay(Request r) {
        return count(r, (w, req) -> matchesWaybillList(w, req), "MM.dd", "date");
    }

    /** how many of the driver's waybills were created in each month of YEAR */
    private Object countPerMonth(Request r) {
        String year = r.param("YEAR", "");
        return count(r, (w, req) -> Store.text(w.get("CREATE_DATE")).startsWith(year + "-"), "MM", "month");
    }

    private Object count(Request r, Filter filter, String pattern, String key) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Integer> counts = new TreeMap<>();
        for (Map<String, Object> w : store.where("waybills", "Uid", user.get("Uid"))) {
            if (filter.test(w, r)) {
                String created = Store.text(w.get("CREATE_DATE"));
                String label = key.equals("date") ? created.substring(5, 7) + "." + created.substring(8, 10) : created.substring(5, 7);
                counts.merge(label, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(key, e.getKey());
            row.put("num", String.valueOf(e.getValue()));
            rows.add(row);
        }
        return Envelope.wlpt(rows);
    }

    /** the driver's waybill WAYBILL_NUMBER is read from now on */
    private Object readWaybill(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> w = driverWaybill(user, r.param("WAYBILL_NUMBER"));
        if (w == null) {
            return Envelope.wlptFail("运单不存在");
        }
        w.put("DRIVER_IS_READ", "0");
        return Envelope.wlpt(null);
    }

    private Map<String, Object> driverWaybill(Map<String, Object> user, String number) {
        for (Map<String, Object> w : store.where("waybills", "WAYBILL_NUMBER", number)) {
            if (Store.text(user.get("Uid")).equals(Store.text(w.get("Uid")))) {
                return w;
            }
        }
        return null;
    }

    /** the driver's waybill ORDER_NO with all its parts; with CANCEL_ID only the cancelled one of that id */
    private Object orderDetails(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> w = driverWaybill(user, r.param("ORDER_NO"));
        String cancelId = r.param("CANCEL_ID", "");
        if (w == null || !cancelId.isEmpty() && (cancel(w) == null || !cancelId.equals(Store.text(cancel(w).get("CANCEL_ID"))))) {
            Map<String, Object> answer = Envelope.wlptFail("运单不存在");
            answer.put("data", new LinkedHashMap<>());
            return answer;
        }
        Map<String, Object> data = new LinkedHashMap<>(w);
        data.put("CUSTOMER_NAME", customers(w));
        return Envelope.wlpt(data);
    }

    /** the customers of the waybill's orders, each once, joined by "," */
    private static String customers(Map<String, Object> waybill) {
        Set<String> names = new LinkedHashSet<>();
        for (Object order : (List<?>) waybill.get("orderList")) {
            Object name = ((Map<?, ?>) order).get("customer_name");
            if (name != null) {
                names.add(name.toString());
            }
        }
        return String.join(",", names);
    }

    /** the orders still in the pool, oldest first, the page CURRENTPAGE of SHOWCOUNT, with PAGECOUNT */
    private Object grabOrders(Request r) {
        List<Map<String, Object>> pool = new ArrayList<>(store.table("grabOrders"));
        pool.sort((a, b) -> Store.text(a.get("CREATE_TIME")).compareTo(Store.text(b.get("CREATE_TIME"))));
        int size = Math.max(r.intParam("SHOWCOUNT", 10), 1);
        int from = Math.min((Math.max(r.intParam("CURRENTPAGE", 1), 1) - 1) * size, pool.size());
        Map<String, Object> answer = Envelope.wlpt(null);
        answer.put("PAGECOUNT", (pool.size() + size - 1) / size);
        answer.put("varList", new ArrayList<>(pool.subList(from, Math.min(from + size, pool.size()))));
        return answer;
    }

    /** the open order orderno leaves the pool and becomes the driver's waybill, taken and unread */
    private Object grabOrder(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        synchronized (store) {
            Map<String, Object> order = store.find("grabOrders", "ORDER_NO", r.param("orderno"));
            if (order == null) {
                return Envelope.wlptFail("订单已被抢走");
            }
            if (!"1".equals(Store.text(order.get("ORDER_STATUS"))) && !"1".equals(Store.text(order.get("SENDSTATUS")))) {
                return Envelope.wlptFail("抢单已结束");
            }
            store.table("grabOrders").remove(order);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            String number = "YD" + store.nextId();
            Map<String, Object> waybill = new LinkedHashMap<>();
            waybill.put("WAYBILL_NUMBER", number);
            waybill.put("WAYBILL_ID", store.nextId());
            waybill.put("Uid", user.get("Uid"));
            waybill.put("STATUS", "2");
            waybill.put("WAYBILL_TYPE", order.getOrDefault("WAYBILL_TYPE", "1"));
            waybill.put("ISSOCIALDRIVER", user.getOrDefault("ISSOCIALUSER", "0"));
            waybill.put("CREATE_DATE", now);
            waybill.put("DRIVER_IS_READ", "1");
            waybill.put("BOOKINGNOTE_NUMBERS", order.get("ORDER_NO"));
            waybill.put("ORDERNOS", order.get("ORDER_NO"));
            waybill.put("DriverName", user.get("Name"));
            waybill.put("DriverMobile", user.get("Phone"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("order_no", order.get("ORDER_NO"));
            item.put("bookingNoteNo", order.get("ORDER_NO"));
            item.put("from_city", order.get("F_CITY"));
            item.put("to_city", order.get("T_CITY"));
            waybill.put("orderList", List.of(item));
            waybill.put("deliverList", List.of(point(order, "F_", "IS_FIRST", 1), point(order, "T_", "IS_LAST", 2)));
            waybill.put("tracelist", List.of(Map.of("WAYBILL_STATUS", "2", "OPERATE_TIME", now, "ORDER_NO", order.get("ORDER_NO"))));
            store.table("waybills").add(waybill);
            return Envelope.wlpt(Map.of("WAYBILL_NUMBER", number));
        }
    }

    private static Map<String, Object> point(Map<String, Object> order, String prefix, String aliasKey, int type) {
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("PROVINCE", order.get(prefix + "PROVINCE"));
        point.put("CITY", order.get(prefix + "CITY"));
        point.put("DISTRICT", order.get(prefix + "DISTRICT"));
        point.put("ADDR_ALIAS", order.get(aliasKey));
        point.put("ORDER_NO", order.get("ORDER_NO"));
        point.put("TYPE", type);
        point.put("IS_FIRST", type == 1 ? 1 : 0);
        point.put("IS_LAST", type == 2 ? 1 : 0);
        return point;
    }

    /** a complaint (TYPE 1, against COMPLAINT) or feedback (TYPE 2) of the driver, stored */
    private Object saveFeedback(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", store.nextId());
        row.put("Uid", user.get("Uid"));
        for (String key : new String[]{"TYPE", "COMPLAINT", "CONTENT", "TEXT_CONTENT", "CLIENT", "VERSIONTYPE", "SCANTYPE"}) {
            row.put(key, r.param(key));
        }
        row.put("CREATE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.table("feedbacks").add(row);
        return Envelope.wlpt(null);
    }

    /** one fss record by the id at the end of the path, for a logged-in fss user */
    private Object fssRecord(Request r, String table, String idColumn) {
        Map<String, Object> row = store.find(table, idColumn, r.rest);
        if (row == null) {
            return Envelope.fss(500, "记录不存在", null);
        }
        return Envelope.fss(row);
    }
}
