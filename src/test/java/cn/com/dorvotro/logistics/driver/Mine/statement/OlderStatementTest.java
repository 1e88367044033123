/*
 * Checks the older receivable statement screens opened from Mine: the list, the unconfirmed and
 * settled details, the waybill and adjustment lists, and the log. Rows are counted through the
 * RecyclerView found in each screen's window. Screens reached from a detail are launched with the
 * intent the detail started, so their extras arrive as the detail set them. The class's Config
 * gives a 4000dp tall screen, so long pages can lay out all their rows.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import static org.junit.Assert.assertEquals;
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
import cn.com.dorvotro.logistics.driver.R;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** 应收账单 as the older screens, started from 我的, show it; and their log screen */
@Config(qualifiers = "w400dp-h4000dp")
public class OlderStatementTest extends AppTestBase {

    /**
     * Returns -1 while no RecyclerView or adapter exists yet, so a wait for a row count cannot
     * match before the list is built.
     */
    private static int rows(Activity activity) {
        RecyclerView list = recycler(activity.getWindow().getDecorView());
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void theOlderListOpensTheOlderDetailWithItsWaybillsAndAdjustments() {
        loginToHome();
        StatementListActivity list = launch(StatementListActivity.class, null);
        // Two statements fill the default tab; row 0 opens the unconfirmed one for a result in the
        // agree screen.
        await(() -> rows(list) == 2);
        assertTrue(texts(list).contains("共2条记录") && texts(list).contains("ST2024070001"));
        tapInRow(list, 0, R.id.llView);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AgreeSettleDetailActivity.class.getName(), open.intent.getComponent().getClassName());

        AgreeSettleDetailActivity detail = launch(AgreeSettleDetailActivity.class, open.intent);
        await(() -> texts(detail).contains("共2条"));
        String shown = texts(detail);
        // Worked amounts: ¥5,580.0 plus the +¥200.0 adjustment gives the ¥5,780.0 shown as the
        // total.
        assertTrue(shown, shown.contains("确认对账单") && shown.contains("未确认") && shown.contains("￥5,580.0")
                && shown.contains("+￥200.0") && shown.contains("￥5,780.0") && shown.contains("示例商业银行"));
        click(detail.findViewById(R.id.llTotalFee));
        SettleWaybillListActivity waybills = launch(SettleWaybillListActivity.class, next(detail));
        assertEquals(2, rows(waybills));
        tapInRow(waybills, 1, R.id.llFee);
        PopupWindow[] popup = new PopupWindow[1];
        // The popup is captured in a one-element array because a lambda cannot assign to a local
        // variable.
        await(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing());
        String fees = texts(popup[0].getContentView());
        assertTrue(fees, fees.contains("YD20240709002") && fees.contains("货损扣款") && fees.contains("￥3,020.0"));

        click(detail.findViewById(R.id.llAdjust));
        SettleAdjustActivity adjust = launch(SettleAdjustActivity.class, next(detail));
        assertEquals(1, rows(adjust));
        assertTrue(texts(adjust).contains("当月无事故"));
        // Called directly in place of a pull gesture; the one adjustment row must survive the
        // reload.
        adjust.onRefresh(); // the list's pull to refresh
        assertEquals("a pull keeps the adjustments", 1, rows(adjust));

        ((NavigationTabStrip) list.findViewById(R.id.ntsTab)).setTabIndex(3);
        await(() -> texts(list).contains("ST2024060001"));
        tapInRow(list, 0, R.id.llView);
        assertEquals(SettleDetailActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void aSettledStatementShowsItsPaidBills() {
        loginToHome();
        SettleDetailActivity detail = launch(SettleDetailActivity.class,
                new Intent().putExtra("INTENT_PARAMS_STATEMENT_ID", "ST2024060001"));
        await(() -> texts(detail).contains("已结算"));
        // A settled statement shows its state block with one paid bill.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llState).getVisibility());
        assertEquals(1, ((ListView) detail.findViewById(R.id.lvState)).getAdapter().getCount());
        assertTrue(texts(detail), texts(detail).contains("￥2,420.0") && texts(detail).contains("￥0.0"));
    }

    @Test
    public void anUnconfirmedStatementHidesThePaidBills() {
        loginToHome();
        SettleDetailActivity detail = launch(SettleDetailActivity.class,
                new Intent().putExtra("INTENT_PARAMS_STATEMENT_ID", "ST2024070002"));
        await(() -> texts(detail).contains("共1条"));
        // An unconfirmed statement hides both the state block and the paid info.
        assertEquals(View.GONE, detail.findViewById(R.id.llState).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llPaidInfo).getVisibility());
    }

    @Test
    public void theLogOpensEmpty() {
        // The log screen opens without signing in, and its list starts with no rows.
        SettleTimeLineActivity log = launch(SettleTimeLineActivity.class, null);
        assertEquals("日志", ((TextView) log.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, ((ListView) log.findViewById(R.id.list)).getAdapter().getCount());
    }
}
