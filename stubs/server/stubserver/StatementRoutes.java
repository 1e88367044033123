/*
 * Part of the backend stand-in (see StubServer): area G's statements on fss (fsspya/accountBill,
 * fsspya/waybill/getList) and the driver's financing on api/wlpt (finance/*, frloanbill). A
 * statement's count, period and totals are computed from its stored waybills (WaybillRoutes'
 * fssWaybills), adjustments, withholdings and paid settlement bills (amounts in fen); the
 * financing amounts are yuan, as the app sends them.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatementRoutes {
    private final StubServer server;
    private final Store store;

    StatementRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("fss/fsspya/accountBill/*", this::accountBill);
        server.route("fss/fsspya/waybill/getList", this::waybills);
        server.route("api/wlpt/finance/getProductList", this::productList);
        server.route("api/wlpt/finance/getProductDetail", this::productDetail);
        server.route("api/wlpt/finance/getRepaymentPlanPreview", this::repaymentPlan);
        server.route("api/wlpt/finance/applyLoan", this::applyLoan);
        server.route("api/wlpt/finance/getLoanApplyDetail", this::loanApplyDetail);
        server.route("api/wlpt/finance/confirmContract", this::confirmContract);
        server.route("api/wlpt/frloanbill/loanbillList", this::loanBills);
    }

    // ---- statements (fss) -----------------------------------------------------------------

    /** list (filtered, paged), confirmAccount/{id} (PUT: 1 -> 3), or {id} with its lists */
    private Object accountBill(Request r) {
        if (r.rest.equals("list")) {
            String statuses = r.param("accountBillStatusList", r.param("accountBillStatus", ""));
            List<String> wanted = Arrays.asList(statuses.split(","));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> bill : store.where("accountBills", "receiptId", r.param("receiptId", ""))) {
                if (statuses.isEmpty() || wanted.contains(Store.text(bill.get("accountBillStatus")))) {
                    rows.add(statement(bill));
                }
            }
            return page(rows, r.intParam("pageNum", 1), r.intParam("pageSize", 10));
        }
        boolean confirm = r.rest.startsWith("confirmAccount/");
        String id = confirm ? r.rest.substring("confirmAccount/".length()) : r.rest;
        Map<String, Object> bill = store.find("accountBills", "pyaAccountBillId", id);
        if (bill == null) {
            return Envelope.fss(500, "对账单不存在", null);
        }
        if (confirm) {
            if (!"PUT".equals(r.method) || !"1".equals(Store.text(bill.get("accountBillStatus")))) {
                return Envelope.fss(500, "对账单当前状态不能确认", null);
            }
            bill.put("accountBillStatus", 3L);
            return Envelope.fss(200, "操作成功", null);
        }
        Map<String, Object> data = statement(bill);
        data.put("waybillVoList", store.where("fssWaybills", "pyaAccountBillId", id));
        data.put("adjustmentVoList", store.where("accountBillAdjustments", "pyaAccountBillId", id));
        data.put("withholdVoList", store.where("accountBillWithholds", "pyaAccountBillId", id));
        data.put("settlementBillVoList", store.where("settlementBills", "pyaAccountBillId", id));
        return Envelope.fss(data);
    }

    /** a statement's waybills (their detail, fsspya/waybill/{id}, is WaybillRoutes') */
    private Object waybills(Request r) {
        return page(store.where("fssWaybills", "pyaAccountBillId", r.param("pyaAccountBillId", "")), 1, Integer.MAX_VALUE);
    }

    /** the statement with its counts, period and totals computed from what it holds */
    private Map<String, Object> statement(Map<String, Object> bill) {
        String id = Store.text(bill.get("pyaAccountBillId"));
        Map<String, Object> answer = new LinkedHashMap<>(bill);
        List<Map<String, Object>> waybills = store.where("fssWaybills", "pyaAccountBillId", id);
        long totalFee = 0, adjust = 0, withhold = 0, paid = 0;
        String begin = "", end = "";
        for (Map<String, Object> waybill : waybills) {
            totalFee += fen(waybill.get("totalPayableFee"));
            String signed = Store.text(waybill.get("signTime"));
            String day = signed == null || signed.length() < 10 ? "" : signed.substring(0, 10);
            begin = begin.isEmpty() || !day.isEmpty() && day.compareTo(begin) < 0 ? day : begin;
            end = day.compareTo(end) > 0 ? day : end;
        }
        for (Map<String, Object> row : store.where("accountBillAdjustments", "pyaAccountBillId", id)) {
            adjust += fen(row.get("adjustFee"));
        }
        for (Map<String, Object> row : store.where("accountBillWithholds", "pyaAccountBillId", id)) {
            withhold += fen(row.get("adjustFee"));
        }
        for (Map<String, Object> row : store.where("settlementBills", "pyaAccountBillId", id)) {
            if ("5".equals(Store.text(row.get("settlementBillStatus")))) {
                paid += fen(row.get("settlementAmount"));
            }
        }
        answer.put("waybillCount", waybills.size());
        answer.put("waybillBeginDate", begin);
        answer.put("waybillEndDate", end);
        answer.put("totalFee", totalFee);
        answer.put("totalAdjustFee", adjust);
        answer.put("totalWithholdFee", withhold);
        answer.put("totalPayableFee", totalFee + adjust);
        answer.put("totalPaymentFee", totalFee + adjust + withhold);
        answer.put("totalPaidFee", paid);
        answer.put("totalUnpaidFee", totalFee + adjust + withhold - paid);
        return answer;
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int pageNum, int pageSize) {
        Map<String, Object> answer = Envelope.fss(200, "查询成功", null);
        int from = (int) Math.min(all.size(), Math.max(0L, (pageNum - 1L) * pageSize));
        answer.put("rows", new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + pageSize))));
        answer.put("total", all.size());
        return answer;
    }

    private static long fen(Object value) {
        String text = Store.text(value);
        return text == null || text.isEmpty() ? 0 : Math.round(Double.parseDouble(text));
    }

    // ---- financing (api/wlpt) -------------------------------------------------------------

    private Object productList(Request r) {
        return finance("200", "操作成功", new ArrayList<>(store.table("loanProducts")));
    }

    private Object productDetail(Request r) {
        if (store.find("loanProducts", "productId", r.param("productId")) == null) {
            return finance("0", "金融产品不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", store.where("loanProductOptions", "productId", r.param("productId")));
        return finance("200", "操作成功", data);
    }

    /**
     * The plan for amount at rate (a day) over rateCycle ("N天"): paymentWay 1 repays capital and
     * interest at the end; any other way repays equal capital every 30 days with the interest on
     * what is still owed.
     */
    private Object repaymentPlan(Request r) {
        double rate, amount;
        int days;
        try {
            rate = Double.parseDouble(r.param("rate"));
            amount = Double.parseDouble(r.param("amount"));
            days = Integer.parseInt(r.param("rateCycle", "").replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return finance("0", "利率、金额或期限有误", null);
        }
        if (days <= 0 || amount <= 0) {
            return finance("0", "利率、金额或期限有误", null);
        }
        int periods = "1".equals(r.param("paymentWay")) ? 1 : (days + 29) / 30;
        List<Map<String, Object>> plan = new ArrayList<>();
        double owed = amount;
        for (int i = 1; i <= periods; i++) {
            int periodDays = i < periods ? 30 : days - 30 * (periods - 1);
            double capital = i < periods ? cents(amount / periods) : cents(owed);
            double interest = cents(owed * rate * periodDays);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("currentPeriod", i);
            row.put("totalPeriod", periods);
            row.put("repaymentCapital", capital);
            row.put("repaymentInterest", interest);
            row.put("repaymentAmount", cents(capital + interest));
            row.put("repaymentDate", LocalDate.now().plusDays(Math.min(days, 30L * i)).toString());
            plan.add(row);
            owed = cents(owed - capital);
        }
        return finance("200", "操作成功", plan);
    }

    /** the payment's advance: a loan application and its loan bill, the payment marked applied */
    private Object applyLoan(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> payment = store.find("loanPayments", "PAYMENT_ID", r.param("paymentId"));
        if (payment == null || !"1".equals(Store.text(payment.get("STATUS")))) {
            return finance("0", "该账单不能申请提前结付", null);
        }
        Map<String, Object> option = null;
        for (Map<String, Object> row : store.where("loanProductOptions", "productId", r.param("productId"))) {
            if (Store.text(row.get("paymentWay")).equals(r.param("paymentWay"))) {
                option = row;
            }
        }
        if (option == null || r.param("REAL_PAY_TIME") == null || r.param("REAL_PAY_AMOUNT") == null) {
            return finance("0", "申请信息不完整", null);
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String applyId = "LA" + store.nextId();
        Map<String, Object> apply = new LinkedHashMap<>();
        apply.put("borrowApplyId", applyId);
        apply.put("applyAmount", r.param("applyAmount"));
        apply.put("approveAmount", r.param("REAL_PAY_AMOUNT"));
        apply.put("rate", option.get("interestValue"));
        apply.put("createTime", now);
        store.table("loanApplies").add(apply);
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("LOAN_BILL_ID", "LB" + store.nextId());
        bill.put("LOAN_APPLY_ID", applyId);
        bill.put("PAYMENT_ID", payment.get("PAYMENT_ID"));
        bill.put("PRODUCT_ID", r.param("productId"));
        bill.put("ADVANCE_DAY", ChronoUnit.DAYS.between(LocalDate.parse(r.param("REAL_PAY_TIME")), LocalDate.parse(r.param("deadlineDate"))));
        bill.put("DUE_AMOUNT", payment.get("DUE_AMOUNT"));
        bill.put("APPLY_AMOUNT", r.param("applyAmount"));
        bill.put("APPLY_TIME", now);
        bill.put("STATUS", "0");
        bill.put("CONFIRM_STATUS", "");
        bill.put("STATEMENT_ID", payment.get("STATEMENT_ID"));
        bill.put("PAY_PERIOD", payment.get("STATEMENT_PERIOD"));
        bill.put("DUE_TIME", r.param("deadlineDate"));
        bill.put("REAL_PAY_TIME", r.param("REAL_PAY_TIME"));
        bill.put("REAL_PAY_AMOUNT", r.param("REAL_PAY_AMOUNT"));
        bill.put("Uid", user.get("Uid"));
        store.table("loanBills").add(0, bill);
        payment.put("STATUS", "2");
        payment.put("LOAN_APPLY_ID", applyId);
        payment.put("APPLY_TIME", now);
        payment.put("REAL_PAY_TIME", r.param("REAL_PAY_TIME"));
        payment.put("REAL_PAY_AMOUNT", r.param("REAL_PAY_AMOUNT"));
        return finance("200", "申请成功", null);
    }

    private Object loanApplyDetail(Request r) {
        Map<String, Object> apply = store.find("loanApplies", "borrowApplyId", r.param("borrowApplyId"));
        return apply == null ? finance("0", "申请单不存在", null) : finance("200", "操作成功", apply);
    }

    /** the driver agrees to the contract of a bill waiting for it: it goes on to 待放款 (6) */
    private Object confirmContract(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> bill = store.find("loanBills", "LOAN_BILL_ID", r.param("loanBillId"));
        if (bill == null || !Store.text(bill.get("Uid")).equals(user.get("Uid"))
                || !"1".equals(Store.text(bill.get("CONFIRM_STATUS"))) || !"1".equals(r.param("status"))) {
            return finance("0", "该融资单无需确认合同", null);
        }
        bill.put("CONFIRM_STATUS", "0");
        bill.put("STATUS", "6");
        return finance("200", "操作成功", null);
    }

    /** the user's loan bills, CURRENTPAGE of SHOWCOUNT; success here is state "1" */
    private Object loanBills(Request r) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        List<Map<String, Object>> all = store.where("loanBills", "Uid", user.get("Uid"));
        int size = Math.max(1, r.intParam("SHOWCOUNT", 10));
        int from = (int) Math.min(all.size(), Math.max(0L, (r.intParam("CURRENTPAGE", 1) - 1L) * size));
        Map<String, Object> answer = finance("1", "操作成功", null);
        answer.put("PAGECOUNT", (all.size() + size - 1) / size);
        answer.put("loanbillList", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return answer;
    }

    private static Map<String, Object> finance(String state, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", state);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static double cents(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }
}
