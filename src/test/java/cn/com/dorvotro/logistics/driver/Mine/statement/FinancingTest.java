/*
 * Covers advance payment of a receivable and the loan bill screens of financing management against
 * the stub server. signIn logs in, drains the login's started screens and writes the financing ids
 * and a contract status to the user prefs; that status decides whether applying goes ahead or
 * leads to contract signing. receivable builds the bill handed to ApplyPaymentActivity with a due
 * date counted from today, so the day counts in the screen's text do not shift over time. Results
 * are read back from the loanPayments and loanBills tables.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.ContractListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.UserContractActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** 提前结付 of a receivable and 融资管理: the loan bills and their contracts */
@Config(qualifiers = "w400dp-h4000dp")
public class FinancingTest extends AppTestBase {

    /**
     * Logs in, pops every start intent the login queued, then stores the financing user and
     * contract ids plus contractStatus; commit writes synchronously, so the screen launched next
     * reads them.
     */
    private void signIn(String contractStatus) {
        loginAsDriver();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        userPrefs().edit().putString("tw_user_id", "TW01").putString("tw_contract_id", "TC1001")
                .putString("tw_contract_status", contractStatus).commit();
    }

    /** the receivable handed over as "paywill", due in the given days */
    private static Intent receivable(int dueInDays) {
        // Every value is a string in a HashMap, which is Serializable, so the map can travel as
        // the paywill extra.
        Map<String, String> bill = new HashMap<>();
        bill.put("PAYMENT_ID", "PW20");
        bill.put("STATEMENT_ID", "ZD20240620");
        bill.put("STATEMENT_PERIOD", "2024-06-01 至 2024-06-30");
        bill.put("DUE_AMOUNT", "12000.00");
        bill.put("TOTAL_AMOUNT", "13800.00");
        // Counted from today: 20 days leaves room for an advance, while 2 days does not.
        bill.put("DUE_TIME", LocalDate.now().plusDays(dueInDays).toString());
        bill.put("CARLOANS", "0");
        bill.put("FUELCOST", "1500.00");
        bill.put("TOLLSCOST", "0");
        bill.put("DOWNPAYMENT", "0");
        bill.put("PAIDCOST", "12000.00");
        bill.put("ELSECOST", "300.00");
        bill.put("STATUS", "1");
        bill.put("LOAN_APPLY_ID", "");
        bill.put("IS_ADVANCE_PAY", "1");
        return new Intent().putExtra("paywill", (java.io.Serializable) bill);
    }

    /**
     * Asserts the confirm popup is showing and presses its tvDelete button, which confirms the
     * action here.
     */
    private static void confirmPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tvDelete).performClick();
    }

    private Map<String, Object> row(String table, String column, String value) {
        return server.store.find(table, column, value);
    }

    @Test
    public void advancePaymentShowsFeesAndPlanAndIsAppliedFor() {
        signIn("2");
        ApplyPaymentActivity apply = launch(ApplyPaymentActivity.class, receivable(20));
        await(() -> apply.findViewById(R.id.btnApplyAdvancePayment).getVisibility() == View.VISIBLE);
        String shown = texts(apply);
        // The net amount follows from the fee: 12000.00 due less the 114.00 fee gives 11886.00,
        // the value stored as REAL_PAY_AMOUNT below. The 18 days are the 20 days to the due date
        // less the 2 days until the real pay time.
        assertTrue(shown, shown.contains("申请提前结付") && shown.contains("燃油费\n¥1500.00") && shown.contains("其他\n¥300.00")
                && shown.contains("18天") && shown.contains("0.05%/天") && shown.contains("¥-114.00") && shown.contains("¥11886.00"));
        click(apply.findViewById(R.id.btnApplyAdvancePayment));
        confirmPopup();
        await(apply::isFinishing);
        assertEquals(StatementListActivity.class.getName(), next(apply).getComponent().getClassName());
        Map<String, Object> payment = row("loanPayments", "PAYMENT_ID", "PW20");
        // The payment moves from status 1 to 2, and its LOAN_APPLY_ID links it to the loan bill
        // checked next.
        assertEquals("2", payment.get("STATUS"));
        Map<String, Object> bill = row("loanBills", "LOAN_APPLY_ID", (String) payment.get("LOAN_APPLY_ID"));
        assertEquals("12000.00", bill.get("APPLY_AMOUNT"));
        assertEquals("11886.00", bill.get("REAL_PAY_AMOUNT"));
        assertEquals(LocalDate.now().plusDays(2).toString(), bill.get("REAL_PAY_TIME"));
    }

    @Test
    public void withoutASignedContractSigningIsOffered() {
        // Contract status "0" makes confirming open contract signing instead, and the payment
        // keeps status 1.
        signIn("0");
        ApplyPaymentActivity apply = launch(ApplyPaymentActivity.class, receivable(20));
        await(() -> apply.findViewById(R.id.btnApplyAdvancePayment).getVisibility() == View.VISIBLE);
        click(apply.findViewById(R.id.btnApplyAdvancePayment));
        confirmPopup();
        assertEquals(UserContractActivity.class.getName(), next(apply).getComponent().getClassName());
        assertEquals("1", row("loanPayments", "PAYMENT_ID", "PW20").get("STATUS"));
    }

    @Test
    public void aReceivableDueInTwoDaysCannotBePaidInAdvance() {
        signIn("2");
        ApplyPaymentActivity apply = launch(ApplyPaymentActivity.class, receivable(2));
        // When the bill is due in 2 days, the application content and button are hidden and only
        // the due amount is shown.
        assertEquals(View.GONE, apply.findViewById(R.id.llApplyContent).getVisibility());
        assertEquals(View.GONE, apply.findViewById(R.id.btnApplyAdvancePayment).getVisibility());
        assertTrue(texts(apply).contains("¥12000.00"));
    }

    @Test
    public void loanBillsArePagedAndOpenTheirDetail() {
        signIn("2");
        FinancialRecordActivity records = launch(FinancialRecordActivity.class, null);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.ptrListView)).getRefreshableView();
        // The adapter counts one row ahead of the bills, so count − 1 is the number of bills and
        // position 1 opens the first bill; the first page holds 10.
        await(() -> list.getAdapter().getCount() - 1 == 10);
        assertTrue(texts(records).contains("LB01") && !texts(records).contains("LB12"));
        // The list's own scroll listener is fetched so reaching the end can be simulated. With 10
        // rows visible from position 1 out of 11, the last row is reached, and going idle loads
        // the next page, which adds one bill.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 1, 10, 11);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getAdapter().getCount() - 1 == 11);
        // A further scroll to the end finds no more bills and shows a toast instead.
        scroll.onScroll(list, 2, 10, 12);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多数据了", toast());

        list.performItemClick(null, 1, 0);
        Intent detail = next(records);
        assertEquals(LoanBillDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole bill map under LOAN_BILL.
        assertEquals("LB01", ((Map<?, ?>) detail.getSerializableExtra("LOAN_BILL")).get("LOAN_BILL_ID"));
    }

    @Test
    public void aLoanBillsContractIsConfirmedOnceAgreedTo() {
        signIn("2");
        FinancialRecordActivity records = launch(FinancialRecordActivity.class, null);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.ptrListView)).getRefreshableView();
        await(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 0);
        LoanBillDetailActivity detail = launch(LoanBillDetailActivity.class, next(records));
        // Worked example: 10000.00 at 0.05% a day for 20 days is 100.00, and 10000.00 − 100.00 =
        // 9900.00, the amount awaited here.
        await(() -> texts(detail).contains("¥9900.00"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("确认合同") && shown.contains("待确认") && shown.contains("20天")
                && shown.contains("¥10000.00") && shown.contains("¥-100.00") && shown.contains("0.05%/天"));

        click(detail.findViewById(R.id.btnConfirmContract));
        // Without the agree box ticked, confirming only shows a toast and CONFIRM_STATUS stays 1.
        assertEquals("请先勾选同意合同", toast());
        assertEquals("1", row("loanBills", "LOAN_BILL_ID", "LB01").get("CONFIRM_STATUS"));

        click(detail.findViewById(R.id.txtCheckContract));
        Intent contracts = next(detail);
        assertEquals(ContractListActivity.class.getName(), contracts.getComponent().getClassName());
        // The contract link opens the contract list for the bill's loan application LA01.
        assertEquals("LA01", contracts.getStringExtra("LOAN_APPLY_ID"));

        ((CheckBox) detail.findViewById(R.id.cbAgreeContract)).setChecked(true);
        click(detail.findViewById(R.id.btnConfirmContract));
        await(detail::isFinishing);
        // Once the box is ticked, confirming sets CONFIRM_STATUS to 0 and STATUS to 6 and returns
        // to the records list.
        assertEquals("0", row("loanBills", "LOAN_BILL_ID", "LB01").get("CONFIRM_STATUS"));
        assertEquals("6", row("loanBills", "LOAN_BILL_ID", "LB01").get("STATUS"));
        assertEquals(FinancialRecordActivity.class.getName(), next(detail).getComponent().getClassName());
    }
}
