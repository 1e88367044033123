/*
 * Drives the contract screens through the app's own navigation: a withdrawal record's contract
 * button, a loan bill's contract list, a direct open by withdrawal id, and the user contract with
 * its agree checkbox. Each test signs in first, which also empties the queue of started
 * activities. That way lastStarted later finds only the intent the test's own click produced, and
 * the test relaunches that intent by hand. Results are checked on screen, in the server's store
 * and in the user preferences.
 */
package cn.com.dorvotro.logistics.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.advance.AdvanceRecordActivity;
import cn.com.dorvotro.logistics.driver.Mine.statement.FinancialRecordActivity;
import cn.com.dorvotro.logistics.driver.Mine.statement.LoanBillDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** the loan contracts of withdrawals, and the user's platform contract */
public class ContractTest extends AppTestBase {


    /**
     * True only when the view itself is VISIBLE, so a visible view inside a hidden parent still
     * counts; an id missing from the layout fails with a NullPointerException.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Drains the shadow's queue of started intents and keeps the last, so an earlier intent still
     * queued never wins. Returns null when nothing was started, and because the queue is emptied,
     * a second call right after also returns null.
     */
    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** xUtils drops an @Event click that follows the last one by less than 300 ms of real time */
    private static void quickClickGap() {
        try {
            // Thread.sleep rather than idling the looper, since the gap must pass in real time;
            // 350 ms clears the 300 ms window by 50 ms.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so the test fails instead of clicking too early.
            throw new RuntimeException(e);
        }
    }

    /** logs in as the driver and forgets the screens the login opened */
    private void signIn() {
        // The gap comes first so the login's own click is not within the window of a click made
        // just before signIn.
        quickClickGap();
        loginAsDriver();
        // Empties the application's queue of started activities, so intents left behind by login
        // are not taken for the ones the test triggers later.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** the 查看合同 button of the withdrawal record on screen that shows the id, or null */
    private static View contractButton(View view, String id) {
        // A row is taken to be a direct child of a RecyclerView whose texts contain the id; its
        // btnContract is returned, which is null if that row has no such view.
        if (view.getParent() instanceof RecyclerView && texts(view).contains(id)) {
            return view.findViewById(R.id.btnContract);
        }
        // Depth-first over the children in order. The instanceof test in the loop condition ends
        // the loop at once for a leaf view, and the first match found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = contractButton(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The w400dp-h2000dp qualifier gives a tall screen, so more rows of the record list are laid
     * out as views that contractButton can reach.
     */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void aWithdrawalRecordsContractShowsWithItsPageCount() {
        signIn();
        AdvanceRecordActivity records = launch(AdvanceRecordActivity.class, null);
        // Records load after launch, so the button is polled for before being clicked; the next
        // line looks it up again because the lambda's result is not kept.
        await(() -> contractButton(records.getWindow().getDecorView(), "W2001") != null);
        contractButton(records.getWindow().getDecorView(), "W2001").performClick();
        // Idling the main looper lets the click's handler run and start the contract screen before
        // lastStarted reads the queue.
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is not opened by itself here, so it is launched from the captured
        // intent.
        ContractDetailActivity activity = launch(ContractDetailActivity.class, lastStarted(records));
        // pageTv reading 2 marks the contract as loaded and counted; pageTv1 then shows the prefix
        // 1/.
        await(() -> text(activity, R.id.pageTv).equals("2"));
        assertEquals("1/", text(activity, R.id.pageTv1));
    }

    @Test
    public void aWithdrawalWithoutContractShowsTheDownloadFailure() {
        signIn();
        // Opened straight from an intent carrying only the withdrawal id W2003, with no record
        // screen in between.
        ContractDetailActivity activity = launch(ContractDetailActivity.class,
                new Intent().putExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID, "W2003"));
        await(() -> toast().equals("合同下载失败"));
        // The page count stays empty when the download fails.
        assertEquals("", text(activity, R.id.pageTv));
    }

    @Test
    public void aLoanBillsContractShowsWithItsPageCount() {
        signIn();
        FinancialRecordActivity records = launch(FinancialRecordActivity.class, null);
        ListView bills = ((PullToRefreshListView) records.findViewById(R.id.ptrListView)).getRefreshableView();
        // Position 1 is clicked next, so the wait asks for more than one item to make that
        // position exist.
        await(() -> bills.getAdapter().getCount() > 1);
        bills.performItemClick(null, 1, 0);
        LoanBillDetailActivity bill = launch(LoanBillDetailActivity.class, lastStarted(records));
        click(bill.findViewById(R.id.txtCheckContract));
        ContractListActivity contracts = launch(ContractListActivity.class, lastStarted(bill));
        ListView list = contracts.findViewById(R.id.listView);
        // The adapter may only be set once contracts arrive, hence the null check before expecting
        // exactly one contract.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(texts(contracts).contains("《提前结付合同》"));
        list.performItemClick(null, 0, 0);
        ContractDetailActivity activity = launch(ContractDetailActivity.class, lastStarted(contracts));
        await(() -> text(activity, R.id.pageTv).equals("2"));
    }

    @Test
    public void theUserContractIsSignedOnlyWhenAgreedTo() {
        signIn();
        UserContractActivity activity = launch(UserContractActivity.class, null);
        // Waiting for the checkbox row and the page count means the contract has loaded before
        // confirm is pressed.
        await(() -> shown(activity, R.id.llCheckContract) && text(activity, R.id.pageTv).equals("1"));
        quickClickGap();
        // Confirming with the checkbox not ticked must give the warning toast and leave the
        // server's status at 0.
        activity.findViewById(R.id.btnConfirmContract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先勾选同意签署合同", toast());
        assertEquals("0", server.store.find("userContracts", "Uid", "u1001").get("status"));

        activity.findViewById(R.id.cbAgreeContract).performClick();
        // Spaces the second confirm from the clicks before it so it is not dropped.
        quickClickGap();
        activity.findViewById(R.id.btnConfirmContract).performClick();
        await(() -> toast().equals("签约成功"));
        // Signing sets both the server row and the saved tw_contract_status to 2, and hides the
        // confirm button.
        assertEquals("2", server.store.find("userContracts", "Uid", "u1001").get("status"));
        assertEquals("2", userPrefs().getString("tw_contract_status", null));
        assertFalse(shown(activity, R.id.btnConfirmContract));
    }

    @Test
    public void signManagementShowsTheUserContractWithItsPageCount() {
        signIn();
        SignActivity sign = launch(SignActivity.class, null);
        // SignActivity is only the way in; the user contract is launched from the intent its
        // llUserContract click started.
        click(sign.findViewById(R.id.llUserContract));
        UserContractActivity activity = launch(UserContractActivity.class, lastStarted(sign));
        await(() -> text(activity, R.id.pageTv).equals("1"));
    }
}
