/*
 * Exercises the freight advance screens against the test server's store: AdvanceActivity with its
 * credit panels and tickable prepay bills, the agreement that leads to the partner's application,
 * the withdrawal records, and one withdrawal's details. Rows are found by laying the RecyclerView
 * out at a fixed large size and matching their text. The store's rows are read or changed
 * directly, both to set up a case and to check what a tap wrote. Intents to the partner's H5 pages
 * are confirmed by fetching the page's done URL, after which the test feeds the calling activity a
 * result. lastStarted drains the started-activity queue, so each check reads only the newest
 * start.
 */
package cn.com.dorvotro.logistics.driver.HomePage.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.AppTestBase;

import cn.com.dorvotro.logistics.driver.ContractDetailActivity;
import cn.com.dorvotro.logistics.driver.H5Activity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleDetailActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** freight advance: credit, ticking prepay bills, advancing, the withdrawal records and details */
@Config(qualifiers = "w400dp-h2000dp")
public class AdvanceTest extends AppTestBase {


    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static RecyclerView list(Activity activity) {
        // R.id.recycler may be the RecyclerView itself or a view wrapping one; find checks the
        // view before its children.
        return find(activity.findViewById(R.id.recycler), RecyclerView.class);
    }

    /**
     * Depth-first search returning the view or its first descendant of the type, or null when none
     * matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int rows(Activity activity) {
        RecyclerView list = list(activity);
        // Gives 0 while no adapter is set, so awaits can poll before the first answer arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** the row on screen that shows the text */
    private static View row(Activity activity, String text) {
        RecyclerView list = list(activity);
        // Measuring and laying the list out at an exact 1000 × 6000 px makes it add a child for
        // every loaded row that fits, whatever the test window size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child whose texts contain the text wins, so a text shared by two rows
            // picks the upper one.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(list));
    }

    /** the final URL of the partner's page, which the driver confirms there */
    private static void confirmAtPartner(Intent h5) throws Exception {
        // Inserts /done before the query, so .../lfs/partner/cash?id=W2005 becomes
        // .../lfs/partner/cash/done?id=W2005.
        String url = h5.getStringExtra("URL_STRING").replace("?id=", "/done?id=");
        try (InputStream in = new URL(url).openStream()) {
            // Reading the whole body means the request has been answered before the test goes on.
            in.readAllBytes();
        }
    }

    /** the dialog on screen that shows the text, or null */
    private static android.app.Dialog dialogWith(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The isShowing check skips listed dialogs that are no longer on screen.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** whether a row on screen shows the text */
    private static boolean has(Activity activity, String text) {
        try {
            // row throws AssertionError when no row matches, which this turns into false; other
            // errors still propagate.
            row(activity, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Pops every queued start and returns the last one, or null if there is none; the queue is
        // left empty for the next check.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    Map<String, Object> row(String table, String column, String value) {
        return server.store.find(table, column, value);
    }

    private AdvanceActivity openAdvance() {
        loginToHome();
        AdvanceActivity activity = launch(AdvanceActivity.class, null);
        // llApplyComplet is the approved-credit panel, and the seed holds six prepay bills.
        await(() -> shown(activity, R.id.llApplyComplet) && rows(activity) == 6);
        return activity;
    }

    private static void tick(Activity activity, String amount) {
        ((CheckBox) row(activity, amount).findViewById(R.id.cbCheck)).performClick();
        // Idling lets the click's checks, toasts and total updates run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean ticked(Activity activity, String amount) {
        return ((CheckBox) row(activity, amount).findViewById(R.id.cbCheck)).isChecked();
    }

    private static boolean greyed(Activity activity, String amount) {
        ColorDrawable background = (ColorDrawable) row(activity, amount).getBackground();
        // Greyed rows carry the advance_gray_olor background; a background that is not a
        // ColorDrawable fails the cast.
        return background.getColor() == activity.getResources().getColor(R.color.advance_gray_olor);
    }

    // ---- job 1: AdvanceActivity ----------------------------------------------------------------

    @Test
    public void approvedCreditTicksBillsAndAdvancesThem() throws Exception {
        AdvanceActivity activity = openAdvance();
        assertEquals("￥15,500.0", text(activity, R.id.tvAvailableMoney));
        tick(activity, "￥6,000.0");
        tick(activity, "￥4,000.0");
        tick(activity, "￥2,500.0");
        assertEquals("3", text(activity, R.id.tvCount));
        // 6,000 + 4,000 + 2,500 = 12,500.
        assertEquals("￥12,500.0", text(activity, R.id.tvTotalMoney));

        activity.findViewById(R.id.tvAdvance).performClick();
        // The start does not happen within the click itself, so it is awaited.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent h5 = lastStarted(activity);
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("URL_STRING").contains("/lfs/partner/cash?id="));
        String url = h5.getStringExtra("URL_STRING");
        // The withdrawal id is everything after ?id=.
        String id = url.substring(url.indexOf("?id=") + 4);
        Map<String, Object> withdrawal = row("applyWithdrawals", "applyWithdrawalId", id);
        // The store keeps amounts in hundredths of a yuan, so ￥12,500.0 is stored as 1250000.
        assertEquals("1250000", withdrawal.get("withdrawalAmount"));
        assertEquals(id, row("prepayBills", "settlementBillId", "S102").get("applyWithdrawalId"));
        // 15,500 − 12,500 leaves 3,000 of credit, stored as 300000.
        assertEquals("300000", row("applyCredits", "applyCreditId", "C3001").get("availableCreditLine"));
        // The three advanced bills leave the list, 6 − 3 = 3 rows, and the tick count resets to 0.
        await(() -> rows(activity) == 3 && "0".equals(text(activity, R.id.tvCount)));

        // Tapping a bill's llView opens its statement; the ￥9,000.0 bill belongs to PB02.
        row(activity, "￥9,000.0").findViewById(R.id.llView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = lastStarted(activity);
        assertEquals(SettleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("PB02", detail.getStringExtra("INTENT_PARAMS_STATEMENT_ID"));
    }

    @Test
    public void onlyTheLargestBillOfAStatementCanBeTickedFirst() {
        AdvanceActivity activity = openAdvance();
        // Before any tick, ￥4,000.0 is greyed while ￥6,000.0 is not.
        assertTrue(greyed(activity, "￥4,000.0"));
        assertFalse(greyed(activity, "￥6,000.0"));
        tick(activity, "￥4,000.0");
        // Refused: the checkbox does not stay ticked, and a toast gives the reason.
        assertFalse(ticked(activity, "￥4,000.0"));
        assertTrue(toast().contains("不是账单中最大金额"));

        tick(activity, "￥6,000.0");
        tick(activity, "￥4,000.0");
        assertTrue(ticked(activity, "￥6,000.0") && ticked(activity, "￥4,000.0"));
    }

    @Test
    public void billsOfAnotherPayDateOrPayerAreGreyedAndRefused() {
        AdvanceActivity activity = openAdvance();
        tick(activity, "￥6,000.0");
        // Once ￥6,000.0 is ticked, bills with another planned pay date or another interest payer
        // are greyed.
        assertTrue(greyed(activity, "￥9,000.0"));
        assertTrue(greyed(activity, "￥3,500.0"));
        tick(activity, "￥9,000.0");
        assertTrue(toast().contains("计划付款日期"));
        tick(activity, "￥3,500.0");
        assertTrue(toast().contains("付息方"));
        assertFalse(ticked(activity, "￥9,000.0") || ticked(activity, "￥3,500.0"));
        // Only the first tick counted.
        assertEquals("1", text(activity, R.id.tvCount));
    }

    @Test
    public void billsOverTheCreditAreSplitToFitIt() {
        AdvanceActivity activity = openAdvance();
        tick(activity, "￥6,000.0");
        tick(activity, "￥4,000.0");
        tick(activity, "￥2,500.0");
        // 6,000 + 4,000 + 2,500 + 5,000 = 17,500, which is 2,000 over the ￥15,500.0 available.
        tick(activity, "￥5,000.0");
        activity.findViewById(R.id.tvAdvance).performClick();
        await(() -> dialogWith("拆分为2个结算单") != null);
        // S106's ￥5,000.0 splits into 3,000, the credit left after the first three bills, and the
        // 2,000 over.
        MaterialDialog split = (MaterialDialog) dialogWith("结算单号S106,￥5,000.0元，将拆分为2个结算单，￥3,000.0元和￥2,000.0");
        split.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming adds the 2,000 part as a seventh row and stores S106 as 300000, the 3,000
        // part.
        await(() -> rows(activity) == 7);
        assertEquals("300000", row("prepayBills", "settlementBillId", "S106").get("settlementAmount"));
        assertTrue(ticked(activity, "￥3,000.0"));
        // The ticked total now equals the whole credit, so the 2,000 part is refused.
        assertEquals("￥15,500.0", text(activity, R.id.tvTotalMoney));

        tick(activity, "￥2,000.0");
        assertFalse(ticked(activity, "￥2,000.0"));
        assertTrue(toast().contains("累计勾选金额不能大于可用金额"));
    }

    @Test
    public void aCreditUnderReviewCannotAdvance() {
        // Status "1" shows llApplying instead of the approved panel.
        row("applyCredits", "applyCreditId", "C3001").put("applyCreditStatus", "1");
        loginToHome();
        AdvanceActivity activity = launch(AdvanceActivity.class, null);
        await(() -> shown(activity, R.id.llApplying) && rows(activity) == 6);
        activity.findViewById(R.id.tvAdvance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogWith("已通过状态才可以预支运费！") != null);
        // Still six withdrawals in the store, so the refusal wrote none.
        assertEquals(6, server.store.table("applyWithdrawals").size());
    }

    // ---- job 2: AdvanceProtocolActivity --------------------------------------------------------

    @Test
    public void withoutCreditTheAgreementLeadsToThePartnersApplication() throws Exception {
        // With no credit rows, AdvanceActivity shows llNoApply with the product's name and
        // maximum.
        server.store.table("applyCredits").clear();
        loginToHome();
        AdvanceActivity advance = launch(AdvanceActivity.class, null);
        await(() -> shown(advance, R.id.llNoApply));
        assertEquals("运费宝", text(advance, R.id.tvProjectName));
        assertEquals("￥50,000.0", text(advance, R.id.tvMaxMoney));
        advance.findViewById(R.id.btnApply).performClick();
        Intent agreement = lastStarted(advance);
        assertEquals("ORG01", agreement.getStringExtra(AdvanceProtocolActivity.FINANCIAL_ORG_ID_KEY));

        // The agreement screen is launched with the same intent AdvanceActivity built.
        AdvanceProtocolActivity protocol = launch(AdvanceProtocolActivity.class, agreement);
        await(() -> text(protocol, R.id.tvTitle).equals("运费宝授信服务协议"));
        assertTrue(text(protocol, R.id.tvText).contains("查询并使用您在平台上的运单与结算单信息"));
        protocol.findViewById(R.id.tvAgree).performClick();
        await(() -> shadowOf(protocol).peekNextStartedActivity() != null);
        Intent h5 = lastStarted(protocol);
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("运费宝", h5.getStringExtra("TITLE_STRING"));
        // Agreeing writes a credit row with status "1" into the table cleared above.
        assertEquals("1", server.store.table("applyCredits").get(0).get("applyCreditStatus"));
        confirmAtPartner(h5);
        // Even a cancelled result from the H5 page finishes the agreement screen with RESULT_OK.
        shadowOf(protocol).receiveResult(h5, Activity.RESULT_CANCELED, null);
        assertTrue(protocol.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());

        // Handing RESULT_OK back to AdvanceActivity makes it show the approved panel with the full
        // ￥50,000.0 available.
        shadowOf(advance).receiveResult(agreement, Activity.RESULT_OK, null);
        await(() -> shown(advance, R.id.llApplyComplet));
        assertEquals("￥50,000.0", text(advance, R.id.tvAvailableMoney));
    }

    // ---- job 3: AdvanceRecordActivity ------------------------------------------------------------

    private AdvanceRecordActivity openRecords() {
        loginToHome();
        AdvanceRecordActivity activity = launch(AdvanceRecordActivity.class, null);
        // The seed holds six withdrawals.
        await(() -> rows(activity) == 6);
        return activity;
    }

    private static String buttons(View row) {
        // The newline-joined texts become space-separated, as in "详情 撤销 提现".
        return texts(row.findViewById(R.id.llBtnDir)).replace("\n", " ").trim();
    }

    @Test
    public void recordsShowTheButtonsEachStatusAllows() {
        AdvanceRecordActivity activity = openRecords();
        assertEquals("6", text(activity, R.id.tvCount));
        // Each status shows its own buttons; W2004 shows none, and W2002 shows a failure prompt
        // instead.
        assertEquals("详情 撤销 提现", buttons(row(activity, "W2003")));
        assertEquals("查看合同 详情", buttons(row(activity, "W2001")));
        assertEquals("详情 提现", buttons(row(activity, "W2005")));
        assertEquals("", buttons(row(activity, "W2004")));
        assertTrue(texts(row(activity, "W2002")).contains("提现失败，点击查看原因"));

        // btnContract opens ContractDetailActivity and btnDetail opens AdvanceDetailActivity, each
        // keyed by W2001.
        row(activity, "W2001").findViewById(R.id.btnContract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent contract = lastStarted(activity);
        assertEquals(ContractDetailActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals("W2001", contract.getStringExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID));
        row(activity, "W2001").findViewById(R.id.btnDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = lastStarted(activity);
        assertEquals(AdvanceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("W2001", detail.getStringExtra("APPLY_WITHDRAWAL_ID"));
    }

    @Test
    public void cancellingRevokesTheWithdrawalOnTheServer() {
        AdvanceRecordActivity activity = openRecords();
        row(activity, "W2003").findViewById(R.id.btnCancel).performClick();
        // The row is found again after the list reloads and must read 已撤销.
        await(() -> toast().equals("已撤销！") && has(activity, "W2003") && texts(row(activity, "W2003")).contains("已撤销"));
        // The status is read as a Number and compared as a long, so an Integer or a Long in the
        // store both match 9.
        assertEquals(9L, ((Number) row("applyWithdrawals", "applyWithdrawalId", "W2003").get("applyWithdrawalStatus")).longValue());
        // Cancelling frees S092, whose withdrawal id becomes empty.
        assertEquals("", row("prepayBills", "settlementBillId", "S092").get("applyWithdrawalId"));
    }

    @Test
    public void applyingRunsRepeatCashAndTheLoanFollows() throws Exception {
        AdvanceRecordActivity activity = openRecords();
        row(activity, "W2005").findViewById(R.id.btnApply).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent h5 = lastStarted(activity);
        // The H5 page for applying is the partner's cash page for W2005.
        assertTrue(h5.getStringExtra("URL_STRING").endsWith("partner/cash?id=W2005"));
        confirmAtPartner(h5);
        // RESULT_OK from the H5 page makes the records reload, and W2005 then shows success.
        shadowOf(activity).receiveResult(h5, Activity.RESULT_OK, null);
        await(() -> has(activity, "W2005") && texts(row(activity, "W2005")).contains("提现成功"));
        // ￥3,000.0 lent, stored in hundredths.
        assertEquals("300000", row("applyWithdrawals", "applyWithdrawalId", "W2005").get("actualLoanAmount"));
    }

    @Test
    public void recordsArePagedByTwenty() {
        for (int i = 0; i < 30; i++) {
            // Thirty copies of W2004, with ids W3100 to W3129, timed 10:10 to 10:39 on the same
            // day.
            Map<String, Object> w = new HashMap<>(row("applyWithdrawals", "applyWithdrawalId", "W2004"));
            w.put("applyWithdrawalId", "W3" + (100 + i));
            w.put("applyWithdrawalTime", "2024-04-01 10:" + (10 + i) + ":00");
            server.store.table("applyWithdrawals").add(w);
        }
        loginToHome();
        AdvanceRecordActivity activity = launch(AdvanceRecordActivity.class, null);
        // The first page holds twenty rows.
        await(() -> rows(activity) == 20);
        // tvCount shows the total, 6 + 30 = 36, before all rows are loaded.
        assertEquals("36", text(activity, R.id.tvCount));
        // The lookup lays the list out 6000 px tall, bringing its last loaded row into view, which
        // requests the remaining sixteen.
        row(activity, "W3129");
        await(() -> rows(activity) == 36);
    }

    // ---- job 4: AdvanceDetailActivity ------------------------------------------------------------

    @Test
    public void detailShowsTheWithdrawalAndItsBills() {
        loginToHome();
        AdvanceDetailActivity activity = launch(AdvanceDetailActivity.class, new Intent().putExtra("APPLY_WITHDRAWAL_ID", "W2001"));
        // W2001 covers two bills.
        await(() -> rows(activity) == 2);
        assertEquals("提现成功", text(activity, R.id.tvStatus));
        assertEquals("￥8,000.0", text(activity, R.id.tvReceiMoney));
        assertEquals("2024-05-21", text(activity, R.id.tvLoanTime));
        assertEquals("2", text(activity, R.id.tvCount));
        assertTrue(shown(activity, R.id.llContract));
        // Tapping a bill row opens its statement, PB00 for the ￥3,000.0 bill.
        row(activity, "￥3,000.0").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = lastStarted(activity);
        assertEquals(SettleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("PB00", detail.getStringExtra("INTENT_PARAMS_STATEMENT_ID"));
        // Each bill row also shows its period from start date to end date.
        assertTrue(texts(row(activity, "￥5,000.0")).contains("2024-05-01至2024-05-15"));
    }
}
