/*
 * Drives the statement screens under Robolectric against the test server from AppTestBase, whose
 * store tables hold seeded statements that some tests edit directly. Every test logs in to home,
 * launches a screen with launch(), waits on a condition over its rendered text or list row count,
 * then asserts on text, view visibility, started intents or the server's stored rows. The list
 * tests switch the tab strip across its four states. The detail tests pass the statement id extra
 * built by statement(), and agree() drives the confirm button and then its dialog.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** 应收账单 as the home page opens it: the four lists, a statement confirmed, and the drill-downs */
@Config(qualifiers = "w400dp-h4000dp")
public class StatementTest extends AppTestBase {

    /** the rows of the screen's list, -1 before it has one */
    private static int rows(Activity activity) {
        RecyclerView list = recycler(activity.getWindow().getDecorView());
        // A missing list or adapter gives -1 rather than throwing, so an await condition such as
        // rows(list) == 2 simply stays false until the adapter is set.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Intent statement(String id) {
        // The detail screens read this key; a bare Intent without it is how
        // aStatementWithoutIdIsNotAskedFor reaches the empty-id path.
        return new Intent().putExtra("INTENT_PARAMS_STATEMENT_ID", id);
    }

    private static void agree(Activity detail) {
        // The button alone only opens a MaterialDialog, and the cast on the next line assumes that
        // dialog is the latest one; its positive button is what the tests treat as the
        // confirmation.
        click(detail.findViewById(R.id.btnAgree));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String popupTexts() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Gives an empty string when no popup has been shown or it is no longer showing, so
        // contains() checks inside await stay false instead of failing.
        return popup == null || !popup.isShowing() ? "" : texts(popup.getContentView());
    }

    private Object status(String id) {
        // Reads the stored row directly, bypassing the app; 3 is the status the confirm test
        // expects after agreeing and the one the refusal test writes beforehand.
        return server.store.find("accountBills", "pyaAccountBillId", id).get("accountBillStatus");
    }

    @Test
    public void theFourTabsListTheTeamsStatementsByState() {
        loginToHome();
        StatementListActivity list = launch(StatementListActivity.class, null);
        // The first tab holds two statements, and texts are only read once both rows are in.
        await(() -> rows(list) == 2);
        String shown = texts(list);
        assertTrue(shown, shown.contains("共2条记录") && shown.contains("ST2024070001") && shown.contains("ST2024070002")
                && shown.contains("￥5,580.0") && shown.contains("+￥200.0") && shown.contains("￥-300.0"));
        assertFalse(shown.contains("ST2024070003"));

        NavigationTabStrip tabs = list.findViewById(R.id.ntsTab);
        String[] expected = {"ST2024050001", "ST2024050002", "ST2024060001"};
        // Tabs 1 to 3 each hold one statement, expected[tab - 1]; waiting for that id, not just
        // one row, keeps the previous tab's list from passing.
        for (int tab = 1; tab <= 3; tab++) {
            tabs.setTabIndex(tab);
            String id = expected[tab - 1];
            await(() -> rows(list) == 1 && texts(list).contains(id));
            assertTrue(texts(list).contains("共1条记录"));
        }
        // After the loop tab 3 is showing, so this amount is checked on ST2024060001's list.
        assertTrue(texts(list).contains("￥2,420.0"));
    }

    @Test
    public void moreStatementsArePagedIn() {
        loginToHome();
        // Thirteen copies of ST2024050001 with new ids join the original, giving 14 on tab 1; the
        // LinkedHashMap copy leaves the original row's id untouched.
        for (int i = 0; i < 13; i++) {
            Map<String, Object> bill = new LinkedHashMap<>(server.store.find("accountBills", "pyaAccountBillId", "ST2024050001"));
            bill.put("pyaAccountBillId", "STX" + i);
            server.store.table("accountBills").add(bill);
        }
        StatementListActivity list = launch(StatementListActivity.class, null);
        ((NavigationTabStrip) list.findViewById(R.id.ntsTab)).setTabIndex(1);
        // The test expects a first page of at least 12 rows while the header already counts all
        // 14; scrolling to position 11 must bring in the remaining rows.
        await(() -> rows(list) >= 12);
        assertTrue(texts(list).contains("共14条记录"));
        recycler(list.getWindow().getDecorView()).scrollToPosition(11);
        await(() -> rows(list) == 14);
    }

    @Test
    public void agreeingConfirmsTheStatementAndTheListReloadsWithoutIt() {
        loginToHome();
        StatementListActivity list = launch(StatementListActivity.class, null);
        await(() -> rows(list) == 2);
        tapInRow(list, 0, R.id.btnReconc);
        // The reconcile button starts the detail for result, carrying the first row's statement
        // id.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AgreeSettleDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("ST2024070001", open.intent.getStringExtra("INTENT_PARAMS_STATEMENT_ID"));

        // Robolectric does not start the activity itself, so the captured intent is launched by
        // hand.
        AgreeSettleDetailActivity detail = launch(AgreeSettleDetailActivity.class, open.intent);
        await(() -> texts(detail).contains("共2条"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("确认对账单") && shown.contains("未确认") && shown.contains("2024-07-02 至 2024-07-09")
                && shown.contains("￥5,580.0") && shown.contains("+￥200.0") && shown.contains("￥-300.0") && shown.contains("￥5,480.0"));
        agree(detail);
        await(detail::isFinishing);
        // Finishing alone is not checked as success: the stored status must become 3 and the
        // result code RESULT_OK, which the list uses to reload.
        assertEquals(3L, status("ST2024070001"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The detail's result is handed back to the list by hand; the reload must drop the
        // confirmed statement and leave one.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, null);
        await(() -> rows(list) == 1);
        assertFalse(texts(list).contains("ST2024070001"));
        assertTrue(texts(list).contains("共1条记录"));
    }

    @Test
    public void aConfirmedStatementIsOnlyShown() {
        loginToHome();
        AgreeSettleDetailActivity detail = launch(AgreeSettleDetailActivity.class, statement("ST2024050001"));
        await(() -> texts(detail).contains("对账单详情"));
        assertTrue(texts(detail).contains("已确认"));
        // A confirmed statement hides both the agree buttons and the withholding row.
        assertEquals(View.GONE, detail.findViewById(R.id.llButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llWithhold).getVisibility());
    }

    @Test
    public void aStatementConfirmedMeanwhileIsRefused() {
        loginToHome();
        AgreeSettleDetailActivity detail = launch(AgreeSettleDetailActivity.class, statement("ST2024070002"));
        await(() -> texts(detail).contains("确认对账单"));
        // The status changes on the server after the screen loaded, so agree is still offered but
        // the server must refuse it and the screen stays open.
        server.store.find("accountBills", "pyaAccountBillId", "ST2024070002").put("accountBillStatus", 3L);
        agree(detail);
        await(() -> dialogTexts().contains("对账单当前状态不能确认"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aStatementWithoutIdIsNotAskedFor() {
        loginToHome();
        AgreeSettleDetailActivity detail = launch(AgreeSettleDetailActivity.class, new Intent());
        // The error dialog is checked without await, and the title keeps its placeholder dash
        // since no statement was loaded.
        assertTrue(dialogTexts().contains("对账单id不能为空。"));
        assertEquals("-", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aSettlingStatementShowsItsPaidBills() {
        loginToHome();
        SettleDetailActivity detail = launch(SettleDetailActivity.class, statement("ST2024050002"));
        await(() -> texts(detail).contains("结算中"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("共2条") && shown.contains("￥5,530.0") && shown.contains("￥-100.0")
                && shown.contains("￥5,430.0") && shown.contains("￥3,000.0") && shown.contains("￥2,430.0"));
        // The paid-bill count view and the lvState adapter must both report the one bill.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvStateBillCount)).getText().toString());
        assertEquals(1, ((ListView) detail.findViewById(R.id.lvState)).getAdapter().getCount());
        assertTrue(shown, shown.contains("已付款") && shown.contains("银行卡") && shown.contains("2024-06-20"));
    }

    @Test
    public void drillDownsShowWaybillsWithTheirFeesAdjustmentsAndWithholdings() {
        loginToHome();
        SettleDetailActivity detail = launch(SettleDetailActivity.class, statement("ST2024070001"));
        // Each poll clicks again, since a click before the waybills arrive starts nothing; the
        // poll ends once an intent is pending.
        await(() -> {
            click(detail.findViewById(R.id.llWaybillCount)); // 运单列表为空 until the waybills are in
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        SettleWaybillListActivity waybills = launch(SettleWaybillListActivity.class, next(detail));
        assertEquals(2, rows(waybills));
        assertTrue(texts(waybills).contains("共2条记录") && texts(waybills).contains("YD20240702001"));
        // The fee cell of the first waybill opens a popup with its fee breakdown, which is awaited
        // because its content comes in after the tap.
        tapInRow(waybills, 0, R.id.llFee);
        await(() -> popupTexts().contains("YD20240702001"));
        String fees = popupTexts();
        assertTrue(fees, fees.contains("￥3,200.0") && fees.contains("装卸费") && fees.contains("时效奖励")
                && fees.contains("+￥60.0") && fees.contains("￥2,560.0"));
        // The second row's body opens its waybill record keyed by WAYBILLNUMBER, and its phone
        // cell starts a tel: intent.
        tapInRow(waybills, 1, R.id.rlMain);
        Intent record = next(waybills);
        assertEquals(WaybillRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("YD20240709002", record.getStringExtra("WAYBILLNUMBER"));
        tapInRow(waybills, 1, R.id.llPhone);
        assertEquals("tel:13800000001", next(waybills).getDataString());

        click(detail.findViewById(R.id.llAdjust));
        SettleAdjustActivity adjust = launch(SettleAdjustActivity.class, next(detail));
        assertEquals(1, rows(adjust));
        assertTrue(texts(adjust).contains("月度安全奖励") && texts(adjust).contains("+￥200.0"));
        // Refreshing again must not duplicate or clear the single adjustment row.
        adjust.onRefresh(); // the list's pull to refresh
        assertEquals("a pull keeps the adjustments", 1, rows(adjust));
        click(detail.findViewById(R.id.llWithhold));
        SettleWithholdActivity withhold = launch(SettleWithholdActivity.class, next(detail));
        assertTrue(texts(withhold).contains("油卡代扣") && texts(withhold).contains("￥-300.0"));
    }
}
