/*
 * Part of the backend stand-in (see StubServer): what the home pages and the location services
 * ask: the fss account's roles, system settings and dictionaries, the app's newest version, and
 * the positions the driver reports (table "locations").
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeRoutes {
    private final StubServer server;
    private final Store store;

    HomeRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // HomePageFragment counts the driver's prepay bills without the fss token; HomeActivity
        // asks for the newest version without the account
        StubServer.OPEN.addAll(java.util.Arrays.asList("lfs/lfsfin/prepaySettlementBill", "api/wlpt/version/versionUpdate"));
        server.route("fss/getInfo", this::info);
        server.route("fss/system/config/allList", r -> Envelope.fss(store.table("fssConfig")));
        server.route("fss/system/dict/data/typeAll", this::allDicts);
        server.route("fss/system/dict/data/type/*", r -> Envelope.fss(store.where("fssDicts", "dictType", r.rest)));
        server.route("api/wlpt/version/versionUpdate", this::version);
        server.route("api/wlpt/locationBiz/saveLocationInfo", this::saveLocation);
    }

    /** the fss account of the token, with its roles */
    private Object info(Request r) {
        Map<String, Object> answer = Envelope.fss(200, "操作成功", null);
        answer.put("user", AuthRoutes.withoutSecrets(AuthRoutes.fssUser(store, r)));
        return answer;
    }

    /** every dictionary, by its type */
    private Object allDicts(Request r) {
        Map<String, List<Map<String, Object>>> byType = new LinkedHashMap<>();
        for (Map<String, Object> row : store.table("fssDicts")) {
            byType.computeIfAbsent(Store.text(row.get("dictType")), k -> new ArrayList<>()).add(row);
        }
        return Envelope.fss(byType);
    }

    /** the newest version of the VERSIONTYPE asked for (0: the driver app) */
    private Object version(Request r) {
        Map<String, Object> newest = null;
        for (Map<String, Object> row : store.where("versions", "VERSIONTYPE", r.param("VERSIONTYPE", "0"))) {
            if (newest == null || ((Number) row.get("VERSION")).intValue() > ((Number) newest.get("VERSION")).intValue()) {
                newest = row;
            }
        }
        return newest == null ? Envelope.wlptFail("没有版本信息") : Envelope.wlpt(newest);
    }

    /**
     * stores the driver's position, with the car, once for the waybill it was reported for or, when
     * none is named, for each of the driver's waybills under way (departed, not yet arrived: 3 to 9)
     */
    private Object saveLocation(Request r) {
        Object uid = AuthRoutes.wlptUser(store, r).get("Uid");
        List<String> waybills = new ArrayList<>();
        if (!r.param("WAYBILLNUMBER", "").isEmpty()) {
            waybills.add(r.param("WAYBILLNUMBER"));
        } else {
            for (Map<String, Object> w : store.where("waybills", "Uid", uid)) {
                if (WaybillRoutes.status(w) >= 3 && WaybillRoutes.status(w) <= 9) {
                    waybills.add(Store.text(w.get("WAYBILL_NUMBER")));
                }
            }
        }
        if (waybills.isEmpty()) {
            waybills.add("");
        }
        for (String waybill : waybills) {
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("Uid", uid);
            for (String key : new String[] {"CARID", "LAT", "LNG", "SPEED", "LASTLOCATIONDISTANCE", "ISSTOP", "ORDERNUMBER"}) {
                location.put(key, r.param(key, ""));
            }
            location.put("WAYBILLNUMBER", waybill);
            store.table("locations").add(location);
        }
        return Envelope.wlpt(null);
    }
}
