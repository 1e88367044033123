package cn.com.dorvotro.logistics.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** the loan contracts of withdrawals, and the user's platform contract */
@Config(shadows = ShadowPdfiumCore.class, instrumentedPackages = "com.shockwave.pdfium")
public class ContractTest extends AppTestBase {


    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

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
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** logs in as the driver and forgets the screens the login opened */
    private void signIn() {
        quickClickGap();
        loginAsDriver();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void contractDetailShowsTheWithdrawalsContractWithItsPageCount() {
        signIn();
        ContractDetailActivity activity = launch(ContractDetailActivity.class,
                new Intent().putExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID, "W2001"));
        await(() -> text(activity, R.id.pageTv).equals("2"));
        assertEquals("1/", text(activity, R.id.pageTv1));
    }

    @Test
    public void aWithdrawalWithoutContractShowsTheDownloadFailure() {
        signIn();
        ContractDetailActivity activity = launch(ContractDetailActivity.class,
                new Intent().putExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID, "W2003"));
        await(() -> toast().equals("合同下载失败"));
        assertEquals("", text(activity, R.id.pageTv));
    }

    @Test
    public void contractListOpensTheLoansContract() {
        signIn();
        ContractListActivity activity = launch(ContractListActivity.class, new Intent().putExtra("LOAN_APPLY_ID", "W2001"));
        ListView list = activity.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(texts(activity).contains("《借款合同》\n《委托扣款授权书》"));
        list.performItemClick(null, 1, 1);
        Intent detail = lastStarted(activity);
        assertEquals(ContractDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("W2001", detail.getStringExtra(ContractDetailActivity.EXTRA_APPLY_WITHDRAWAL_ID));
    }

    @Test
    public void theUserContractIsSignedOnlyWhenAgreedTo() {
        signIn();
        UserContractActivity activity = launch(UserContractActivity.class, null);
        await(() -> shown(activity, R.id.llCheckContract) && text(activity, R.id.pageTv).equals("1"));
        quickClickGap();
        activity.findViewById(R.id.btnConfirmContract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先勾选同意签署合同", toast());
        assertEquals("0", server.store.find("userContracts", "Uid", "u1001").get("status"));

        activity.findViewById(R.id.cbAgreeContract).performClick();
        quickClickGap();
        activity.findViewById(R.id.btnConfirmContract).performClick();
        await(() -> toast().equals("签约成功"));
        assertEquals("2", server.store.find("userContracts", "Uid", "u1001").get("status"));
        assertEquals("2", userPrefs().getString("tw_contract_status", null));
        assertFalse(shown(activity, R.id.btnConfirmContract));
    }

    @Test
    public void signManagementOpensTheUserContract() {
        SignActivity activity = launch(SignActivity.class, null);
        quickClickGap();
        activity.findViewById(R.id.llUserContract).performClick();
        assertEquals(UserContractActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
    }
}
