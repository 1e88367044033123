/*
 * Part of the backend stand-in (see StubServer): the line hall (origins, customers with lines,
 * lines) and the lists the condition picker fetches (companies, parks, car types).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineRoutes {
    private final StubServer server;
    private final Store store;

    LineRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("api/wlpt/cdsline/findLineCity", this::lineCities);
        server.route("api/wlpt/cdsline/findLineCustomerList", this::lineCustomers);
        server.route("api/wlpt/cdsline/findLineList", this::lines);
        server.route("api/wlpt/company/listAll", r -> Envelope.wlpt(new ArrayList<>(store.table("companies"))));
        server.route("api/wlpt/park/listAll", r -> Envelope.wlpt(new ArrayList<>(store.table("parks"))));
        server.route("api/wlpt/cdscartype/getCdsCarTypeList", r -> list("cdsCarTypeList", new ArrayList<>(store.table("carTypes"))));
    }

    private static Map<String, Object> list(String key, Object rows) {
        Map<String, Object> answer = Envelope.wlpt(null);
        answer.put(key, rows);
        return answer;
    }

    /** the lines starting in FROM_CITY and, when given, FROM_DISTRICT */
    private List<Map<String, Object>> linesFrom(Request r) {
        List<Map<String, Object>> found = new ArrayList<>();
        String district = r.param("FROM_DISTRICT", "");
        for (Map<String, Object> line : store.where("lines", "FROM_CITY", r.param("FROM_CITY"))) {
            if (district.isEmpty() || district.equals(Store.text(line.get("FROM_DISTRICT")))) {
                found.add(line);
            }
        }
        return found;
    }

    /** the origins of the stored lines, each once; this answer's success code is "0" */
    private Object lineCities(Request r) {
        Set<List<Object>> seen = new LinkedHashSet<>();
        List<Map<String, Object>> cities = new ArrayList<>();
        for (Map<String, Object> line : store.table("lines")) {
            if (seen.add(List.of(line.get("FROM_CITY"), line.get("FROM_DISTRICT")))) {
                Map<String, Object> city = new LinkedHashMap<>();
                city.put("FROM_CITY", line.get("FROM_CITY"));
                city.put("FROM_DISTRICT", line.get("FROM_DISTRICT"));
                cities.add(city);
            }
        }
        Map<String, Object> answer = list("startCityList", cities);
        answer.put("code", "0");
        return answer;
    }

    /** the customers that have lines from the origin */
    private Object lineCustomers(Request r) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> line : linesFrom(r)) {
            ids.add(Store.text(line.get("CUSTOMER_ID")));
        }
        List<Map<String, Object>> customers = new ArrayList<>();
        for (Map<String, Object> customer : store.table("lineCustomers")) {
            if (ids.contains(Store.text(customer.get("CUSTOMER_ID")))) {
                customers.add(customer);
            }
        }
        return list("lineCustomerList", customers);
    }

    /** the customer's lines from the origin, each with the customer's name */
    private Object lines(Request r) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> line : linesFrom(r)) {
            if (Store.text(line.get("CUSTOMER_ID")).equals(r.param("CUSTOMER_ID"))) {
                Map<String, Object> row = new LinkedHashMap<>(line);
                Map<String, Object> customer = store.find("lineCustomers", "CUSTOMER_ID", line.get("CUSTOMER_ID"));
                row.put("CUSTOMER_NAME", customer == null ? "" : customer.get("CUSTOMER_NAME"));
                lines.add(row);
            }
        }
        return list("lineList", lines);
    }
}
