/*
 * Part of the backend stand-in (see StubServer): freight advance (lfs: products, credit
 * applications, prepay settlement bills, withdrawals, the financing partner's pages and the loan
 * contract PDF) and contracts (api/wlpt finance/getContractList, tw/getUserContract,
 * tw/signContract). Amounts are fen, kept as text.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the freight-advance and contract routes from the shared Store tables, answering in the
 * fss or api/wlpt envelope. A credit runs goApply, the partner page's credit/done, then
 * updateCredit, which sets status 3 with the product's maximum line. An advance runs preDeal,
 * optionally splitAmount, then goCash, which ties free bills to a new status-0 withdrawal and
 * takes its total from the available line. The partner page's cash/done and then updateCash mark
 * it paid (status 8), while revoke returns its bills and amount. Contracts are built as minimal
 * PDFs by pdf().
 */
public class AdvanceRoutes {
    private final StubServer server;
    private final Store store;

    AdvanceRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // the app sends these lfs requests without the fss token; they name the driver themselves
        StubServer.OPEN.addAll(List.of("lfs/app/lfsfin/financialProduct/list", "lfs/app/lfsfin/applyCredit/list",
                "lfs/lfsfin/preDeal", "lfs/lfsfin/splitAmount", "lfs/lfsfin/goCash", "lfs/lfsfin/goApplay",
                "lfs/lfsfin/repeatCash", "lfs/lfsfin/updateCredit", "lfs/lfsfin/updateCash", "lfs/app/lfsfin/applyWithdrawal/*",
                "lfs/app/lfsfin/financialOrg/*", "lfs/lfsfin/contract/download", "lfs/partner/*"));
        server.route("lfs/app/lfsfin/financialProduct/list", r -> rows(store.table("financialProducts"), 1, Integer.MAX_VALUE));
        server.route("lfs/app/lfsfin/applyCredit/list", this::credits);
        server.route("lfs/lfsfin/prepaySettlementBill", this::prepayBills);
        server.route("lfs/lfsfin/preDeal", this::preDeal);
        server.route("lfs/lfsfin/splitAmount", this::splitAmount);
        server.route("lfs/lfsfin/goCash", this::goCash);
        server.route("lfs/lfsfin/goApplay", this::goApply);
        server.route("lfs/lfsfin/repeatCash", this::repeatCash);
        server.route("lfs/lfsfin/updateCredit", this::updateCredit);
        server.route("lfs/lfsfin/updateCash", this::updateCash);
        server.route("lfs/app/lfsfin/applyWithdrawal/list", this::withdrawals);
        server.route("lfs/app/lfsfin/applyWithdrawal/revoke/*", this::revoke);
        server.route("lfs/app/lfsfin/applyWithdrawal/*", this::withdrawal);
        server.route("lfs/app/lfsfin/financialOrg/*", this::financialOrg);
        server.route("lfs/lfsfin/contract/download", this::loanContractPdf);
        server.route("lfs/partner/*", this::partnerPage);
        server.route("api/wlpt/finance/getContractList", this::loanContracts);
        server.route("api/wlpt/tw/getUserContract", r -> userContract(r, false));
        server.route("api/wlpt/tw/signContract", r -> userContract(r, true));
    }

    // ---- answers --------------------------------------------------------------------------

    private static Map<String, Object> rows(List<Map<String, Object>> all, int pageNum, int pageSize) {
        Map<String, Object> answer = Envelope.fss(200, "查询成功", null);
        int from = Math.min(all.size(), Math.max(0, (pageNum - 1) * pageSize));
        answer.put("rows", new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + pageSize))));
        answer.put("total", all.size());
        return answer;
    }

    private static Map<String, Object> fail(String msg) {
        return Envelope.fss(500, msg, null);
    }

    /** api/wlpt answers of the finance and tw services: success is state "200" */
    private static Map<String, Object> wlpt200(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "200");
        answer.put("message", "操作成功");
        answer.put("data", data);
        return answer;
    }

    private static long fen(Object value) {
        String text = Store.text(value);
        return text == null || text.isEmpty() ? 0 : Long.parseLong(text);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** "http://host:port/lfs/" as the app reached this server */
    private static String lfsBase(Request r) {
        return "http://" + r.header("Host") + "/lfs/";
    }

    // ---- products, credits ----------------------------------------------------------------

    /**
     * The driver an lfs request acts for: the fss account of its token when it sends one (a bad
     * token gives null), else the fss driver its driverId / fssDriverId names, or null.
     */
    private String driver(Request r) {
        if (r.header("Authorization") != null) {
            Map<String, Object> user = AuthRoutes.fssUser(store, r);
            return user == null ? null : Store.text(user.get("driverId"));
        }
        String id = r.param("driverId", r.param("fssDriverId", ""));
        return store.find("fssUsers", "driverId", id) == null ? null : id;
    }

    private Object credits(Request r) {
        String driverId = driver(r);
        if (driverId == null) {
            return fail("司机不存在");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> credit : store.where("applyCredits", "driverId", driverId)) {
            if (r.param("productId", "").isEmpty() || r.param("productId").equals(credit.get("productId"))) {
                found.add(credit);
            }
        }
        return rows(found, 1, Integer.MAX_VALUE);
    }

    /** the driver's credit application for the product, made in status 1 when there is none */
    private Object goApply(Request r) {
        String driverId = driver(r);
        Map<String, Object> product = store.find("financialProducts", "productId", r.param("productId"));
        if (driverId == null || product == null) {
            return fail(driverId == null ? "司机不存在" : "金融产品不存在");
        }
        Map<String, Object> credit = null;
        for (Map<String, Object> row : store.where("applyCredits", "driverId", driverId)) {
            if (row.get("productId").equals(product.get("productId"))) {
                credit = row;
            }
        }
        if (credit == null) {
            credit = new LinkedHashMap<>();
            credit.put("applyCreditId", "C" + store.nextId());
            credit.put("driverId", driverId);
            credit.put("productId", product.get("productId"));
            credit.put("approveCreditLine", "0");
            credit.put("availableCreditLine", "0");
            credit.put("failReason", "");
            store.table("applyCredits").add(credit);
        }
        credit.put("applyCreditStatus", "1");
        credit.put("applyCreditTime", now());
        return Envelope.fss(Map.of("url", lfsBase(r) + "partner/credit?id=" + credit.get("applyCreditId")));
    }

    /** takes over the partner's decision on the application, if it made one */
    private Object updateCredit(Request r) {
        Map<String, Object> credit = store.find("applyCredits", "applyCreditId", r.param("applyCreditId"));
        if (credit == null) {
            return fail("授信申请不存在");
        }
        Object line = credit.remove("partnerCreditLine");
        if (line != null) {
            long used = fen(credit.get("approveCreditLine")) - fen(credit.get("availableCreditLine"));
            credit.put("applyCreditStatus", "3");
            credit.put("approveCreditLine", Store.text(line));
            credit.put("availableCreditLine", String.valueOf(fen(line) - used));
        }
        return Envelope.fss(null);
    }

    // ---- settlement bills -------------------------------------------------------------------

    private Object prepayBills(Request r) {
        List<Map<String, Object>> free = new ArrayList<>();
        for (Map<String, Object> bill : store.where("prepayBills", "receiptId", r.param("receiptId"))) {
            if (r.param("receiptType", "0").equals(bill.get("receiptType")) && isFree(bill)) {
                free.add(bill);
            }
        }
        return rows(free, r.intParam("pageNum", 1), r.intParam("pageSize", 10));
    }

    /** whether no withdrawal holds the bill */
    private static boolean isFree(Map<String, Object> bill) {
        String withdrawal = Store.text(bill.get("applyWithdrawalId"));
        return withdrawal == null || withdrawal.isEmpty();
    }

    /**
     * the bills billIds names, in that order, if each is free and the driver's: paid to him
     * (receiptType 0) or to his truck team (receiptType 1, as a driver of the team sees them); else null
     */
    private List<Map<String, Object>> freeBills(String billIds, String driverId) {
        Map<String, Object> driver = store.find("fssDrivers", "driverId", driverId);
        String team = driver == null ? null : Store.text(driver.get("truckTeamId"));
        List<Map<String, Object>> bills = new ArrayList<>();
        for (String id : billIds.split(",")) {
            Map<String, Object> bill = store.find("prepayBills", "settlementBillId", id.trim());
            String receipt = bill == null ? null : Store.text(bill.get("receiptId"));
            if (bill == null || !("1".equals(bill.get("receiptType")) ? receipt.equals(team) : driverId.equals(receipt)) || !isFree(bill)) {
                return null;
            }
            bills.add(bill);
        }
        return bills;
    }

    /** the approved credit and product of an advance request, or the message that refuses it */
    private Object checkAdvance(Request r, String driverId, List<Map<String, Object>> bills) {
        Map<String, Object> credit = store.find("applyCredits", "applyCreditId", r.param("applyCreditId"));
        Map<String, Object> product = store.find("financialProducts", "productId", r.param("productId"));
        if (credit == null || product == null || !driverId.equals(credit.get("driverId"))) {
            return "授信申请不存在";
        }
        if (!"3".equals(credit.get("applyCreditStatus"))) {
            return "已通过状态才可以预支运费！";
        }
        if (bills == null) {
            return "结算单不存在或已预支";
        }
        long total = 0;
        for (Map<String, Object> bill : bills) {
            total += fen(bill.get("settlementAmount"));
        }
        if (total < fen(product.get("miniWithdrawalAmount"))) {
            return "预支金额不能低于最低提现金额" + fen(product.get("miniWithdrawalAmount")) / 100 + "元";
        }
        return credit;
    }

    /** state 0 when the bills fit the available credit; else state 1 with the split that fits */
    private Object preDeal(Request r) {
        String driverId = driver(r);
        if (driverId == null) {
            return fail("司机不存在");
        }
        List<Map<String, Object>> bills = freeBills(r.param("billIds", ""), driverId);
        Object checked = checkAdvance(r, driverId, bills);
        if (checked instanceof String) {
            return fail((String) checked);
        }
        long available = fen(((Map<?, ?>) checked).get("availableCreditLine"));
        long sum = 0;
        for (Map<String, Object> bill : bills) {
            long amount = fen(bill.get("settlementAmount"));
            if (sum + amount > available) {
                if (sum >= available) {
                    return fail("预支金额已超过可用额度");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("state", 1);
                data.put("settlementBillId", bill.get("settlementBillId"));
                data.put("splitAmount", String.valueOf(amount));
                data.put("splitAmount1", String.valueOf(available - sum));
                data.put("splitAmount2", String.valueOf(amount - (available - sum)));
                return Envelope.fss(data);
            }
            sum += amount;
        }
        return Envelope.fss(Map.of("state", 0));
    }

    /** splits a free bill in two: it keeps splitAmount1, a new bill gets splitAmount2 */
    private Object splitAmount(Request r) {
        Map<String, Object> bill = store.find("prepayBills", "settlementBillId", r.param("settlementBillId"));
        if (bill == null || !isFree(bill)) {
            return fail("结算单不存在或已预支");
        }
        long amount = fen(r.param("splitAmount"));
        long first = fen(r.param("splitAmount1"));
        long second = fen(r.param("splitAmount2"));
        if (amount != fen(bill.get("settlementAmount")) || first <= 0 || second <= 0 || first + second != amount) {
            return fail("拆分金额有误");
        }
        Map<String, Object> rest = new LinkedHashMap<>(bill);
        rest.put("settlementBillId", "S" + store.nextId());
        rest.put("settlementAmount", String.valueOf(second));
        bill.put("settlementAmount", String.valueOf(first));
        List<Map<String, Object>> table = store.table("prepayBills");
        table.add(table.indexOf(bill) + 1, rest);
        return Envelope.fss(null);
    }

    // ---- withdrawals --------------------------------------------------------------------------

    /** a withdrawal of the bills in status 0, its amount taken from the credit; the partner's page pays it */
    private Object goCash(Request r) {
        String driverId = driver(r);
        if (driverId == null) {
            return fail("司机不存在");
        }
        List<Map<String, Object>> bills = freeBills(r.param("billIds", ""), driverId);
        Object checked = checkAdvance(r, driverId, bills);
        if (checked instanceof String) {
            return fail((String) checked);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> credit = (Map<String, Object>) checked;
        long total = 0;
        for (Map<String, Object> bill : bills) {
            total += fen(bill.get("settlementAmount"));
        }
        if (total > fen(credit.get("availableCreditLine"))) {
            return fail("预支金额已超过可用额度");
        }
        Map<String, Object> product = store.find("financialProducts", "productId", r.param("productId"));
        Map<String, Object> user = store.find("users", "fss_id", driverId);
        Map<String, Object> w = new LinkedHashMap<>();
        String id = "W" + store.nextId();
        w.put("applyWithdrawalId", id);
        w.put("applyCreditId", credit.get("applyCreditId"));
        w.put("driverId", driverId);
        w.put("productId", product.get("productId"));
        w.put("productName", product.get("productName"));
        w.put("financialOrgId", product.get("financialOrgId"));
        w.put("financialOrgName", product.get("financialOrgName"));
        w.put("applyWithdrawalStatus", 0);
        w.put("withdrawalAmount", String.valueOf(total));
        w.put("actualLoanAmount", "0");
        w.put("applyWithdrawalTime", now());
        w.put("loanDate", "");
        w.put("failReason", "");
        w.put("contractCode", "");
        w.put("bankAccountName", user == null ? "" : user.get("Name"));
        w.put("phoneNumber", user == null ? "" : user.get("Phone"));
        store.table("applyWithdrawals").add(w);
        for (Map<String, Object> bill : bills) {
            bill.put("applyWithdrawalId", id);
        }
        credit.put("availableCreditLine", String.valueOf(fen(credit.get("availableCreditLine")) - total));
        return Envelope.fss(Map.of("url", lfsBase(r) + "partner/cash?id=" + id));
    }

    /** the partner's page again, for a withdrawal in status 0 or 11 */
    private Object repeatCash(Request r) {
        Map<String, Object> w = store.find("applyWithdrawals", "applyWithdrawalId", r.param("id"));
        if (w == null) {
            return fail("提现记录不存在");
        }
        long status = fen(w.get("applyWithdrawalStatus"));
        if (status != 0 && status != 11) {
            return fail("当前状态不可提现");
        }
        return Envelope.fss(Map.of("url", lfsBase(r) + "partner/cash?id=" + w.get("applyWithdrawalId")));
    }

    /** takes over the partner's payment, if it made one: status 8 (提现成功) with its loan */
    private Object updateCash(Request r) {
        Map<String, Object> w = store.find("applyWithdrawals", "applyWithdrawalId", r.param("applyWithdrawalId"));
        if (w == null) {
            return fail("提现记录不存在");
        }
        if (w.remove("partnerPaid") != null) {
            w.put("applyWithdrawalStatus", 8);
            w.put("actualLoanAmount", w.get("withdrawalAmount"));
            w.put("loanDate", LocalDate.now().toString());
            w.put("contractCode", "HT" + LocalDate.now().toString().replace("-", "") + w.get("applyWithdrawalId"));
        }
        return Envelope.fss(null);
    }

    private Object withdrawals(Request r) {
        String driverId = driver(r);
        if (driverId == null) {
            return fail("司机不存在");
        }
        String status = r.param("applyWithdrawalStatus", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> w : store.where("applyWithdrawals", "driverId", driverId)) {
            if (status.isEmpty() || status.equals(Store.text(w.get("applyWithdrawalStatus")))) {
                found.add(w);
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> w) -> Store.text(w.get("applyWithdrawalTime"))).reversed());
        return rows(found, r.intParam("pageNum", 1), r.intParam("pageSize", 10));
    }

    private Object withdrawal(Request r) {
        Map<String, Object> w = store.find("applyWithdrawals", "applyWithdrawalId", r.rest);
        if (w == null) {
            return fail("提现记录不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>(w);
        data.put("itrPyaSettlementBillVoList", store.where("prepayBills", "applyWithdrawalId", r.rest));
        return Envelope.fss(data);
    }

    /** PUT: a withdrawal in status 0 becomes 9 (已撤销); its bills and amount go back */
    private Object revoke(Request r) {
        Map<String, Object> w = store.find("applyWithdrawals", "applyWithdrawalId", r.rest);
        if (!"PUT".equals(r.method) || w == null) {
            return fail("提现记录不存在");
        }
        if (fen(w.get("applyWithdrawalStatus")) != 0) {
            return fail("当前状态不可撤销");
        }
        w.put("applyWithdrawalStatus", 9);
        for (Map<String, Object> bill : store.where("prepayBills", "applyWithdrawalId", r.rest)) {
            bill.put("applyWithdrawalId", "");
        }
        Map<String, Object> credit = store.find("applyCredits", "applyCreditId", w.get("applyCreditId"));
        if (credit != null) {
            credit.put("availableCreditLine", String.valueOf(fen(credit.get("availableCreditLine")) + fen(w.get("withdrawalAmount"))));
        }
        return Envelope.fss(null);
    }

    private Object financialOrg(Request r) {
        Map<String, Object> org = store.find("financialOrgs", "financialOrgId", r.rest);
        return org == null ? fail("金融机构不存在") : Envelope.fss(org);
    }

    // ---- the financing partner's pages ---------------------------------------------------------

    /**
     * partner/credit?id= and partner/cash?id= show what the driver applies for with a confirm
     * link; .../done records the partner's decision (credit granted at the product's maximum;
     * withdrawal paid), which updateCredit / updateCash take over once the app comes back.
     */
    private Object partnerPage(Request r) {
        String id = r.param("id", "");
        String title;
        String body;
        if (r.rest.startsWith("credit")) {
            Map<String, Object> credit = store.find("applyCredits", "applyCreditId", id);
            if (credit == null) {
                return html("授信申请", "<p>授信申请不存在。</p>");
            }
            Map<String, Object> product = store.find("financialProducts", "productId", credit.get("productId"));
            title = "授信申请";
            if (r.rest.equals("credit/done")) {
                credit.put("partnerCreditLine", product.get("maxCreditLine"));
                body = "<p>授信已批准，额度 " + yuan(product.get("maxCreditLine")) + " 元。请返回App。</p>";
            } else {
                body = "<p>" + product.get("productName") + "：申请授信，最高 " + yuan(product.get("maxCreditLine"))
                        + " 元。</p><p><a href=\"credit/done?id=" + id + "\">提交申请</a></p>";
            }
        } else {
            Map<String, Object> w = store.find("applyWithdrawals", "applyWithdrawalId", id);
            if (w == null) {
                return html("提现", "<p>提现记录不存在。</p>");
            }
            title = "提现";
            if (r.rest.equals("cash/done")) {
                w.put("partnerPaid", true);
                body = "<p>已放款 " + yuan(w.get("withdrawalAmount")) + " 元。请返回App。</p>";
            } else {
                body = "<p>提现 " + yuan(w.get("withdrawalAmount")) + " 元（申请编号 " + id
                        + "）。</p><p><a href=\"cash/done?id=" + id + "\">确认提现</a></p>";
            }
        }
        return html(title, body);
    }

    private static String yuan(Object fen) {
        return String.format("%.2f", fen(fen) / 100.0);
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- contracts ---------------------------------------------------------------------------

    /**
     * the loan contract of a withdrawal that has one (not in status 0, 9, 12), or of a loan
     * application of api/wlpt finance (whose contract list opens this screen too), as a PDF
     */
    private Object loanContractPdf(Request r) {
        String id = r.param("applyWithdrawalId", "");
        Map<String, Object> w = store.find("applyWithdrawals", "applyWithdrawalId", id);
        Map<String, Object> loan = store.find("loanApplies", "borrowApplyId", id);
        if (w == null && loan != null) {
            List<String> contracts = new ArrayList<>(List.of("Contracts of loan " + id));
            for (Map<String, Object> contract : store.where("loanContracts", "borrowApplyId", id)) {
                contracts.add(contract.get("contractNum") + "   file " + contract.get("fileLoadId") + "   signed " + contract.get("eSignatureTime"));
            }
            return pdf(List.of(List.of("Freight Prepayment Loan Contract", "Loan apply: " + id, "Applied: CNY " + loan.get("applyAmount"),
                    "Approved: CNY " + loan.get("approveAmount"), "Daily rate: " + loan.get("rate"), "Created: " + loan.get("createTime")), contracts));
        }
        long status = w == null ? 0 : fen(w.get("applyWithdrawalStatus"));
        if (w == null || status == 0 || status == 9 || status == 12) {
            throw new IllegalArgumentException("no contract for withdrawal " + id);
        }
        List<String> bills = new ArrayList<>(List.of("Settlement bills of withdrawal " + id));
        for (Map<String, Object> bill : store.where("prepayBills", "applyWithdrawalId", id)) {
            bills.add(bill.get("settlementBillId") + "   CNY " + yuan(bill.get("settlementAmount")) + "   plan pay " + bill.get("planPayDate"));
        }
        return pdf(List.of(
                List.of("Freight Advance Loan Contract", "Contract No: " + w.get("contractCode"), "Withdrawal: " + id,
                        "Product: " + w.get("productId") + "   Lender: " + w.get("financialOrgId"), "Borrower driver: " + w.get("driverId"),
                        "Amount: CNY " + yuan(w.get("withdrawalAmount")), "Applied: " + w.get("applyWithdrawalTime"),
                        "Loan date: " + w.get("loanDate")),
                bills));
    }

    private Object loanContracts(Request r) {
        return wlpt200(store.where("loanContracts", "borrowApplyId", r.param("borrowApplyId")));
    }

    /** the user's platform contract with its PDF (base64 in doc); status "0" to sign, "2" signed */
    private Object userContract(Request r, boolean sign) {
        Map<String, Object> user = AuthRoutes.wlptUser(store, r);
        Map<String, Object> contract = store.find("userContracts", "Uid", user.get("Uid"));
        if (contract == null) {
            Map<String, Object> answer = wlpt200(null);
            answer.put("state", "500");
            answer.put("message", "您还没有签约合同");
            return answer;
        }
        if (sign) {
            contract.put("status", "2");
            contract.put("signTime", now());
            contract.put("lastUpdated", now());
        }
        Map<String, Object> data = new LinkedHashMap<>(contract);
        data.put("doc", Base64.getEncoder().encodeToString(pdf(List.of(List.of("Driver User Service Contract",
                "Contract No: " + contract.get("docNum"), "User: " + user.get("Uid") + "   Phone: " + user.get("Phone"),
                "Created: " + contract.get("dateCreated"),
                "2".equals(contract.get("status")) ? "Signed: " + contract.get("signTime") : "Not signed")))));
        Map<String, Object> answer = wlpt200(data);
        if (sign) {
            answer.put("message", "签约成功");
        }
        return answer;
    }

    /** a PDF of A4 pages, each a list of text lines (ASCII) in Helvetica */
    static byte[] pdf(List<List<String>> pages) {
        List<String> objects = new ArrayList<>();
        int n = pages.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            StringBuilder text = new StringBuilder("BT /F1 14 Tf 60 780 Td 20 TL");
            for (String line : pages.get(i)) {
                text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
            }
            text.append(" ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        Arrays.stream(offsets).forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
