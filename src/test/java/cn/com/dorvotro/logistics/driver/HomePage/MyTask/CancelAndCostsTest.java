/*
 * Covers cancelling a waybill with a reason and filling in the costs of a delivered one, each
 * through its own screen launched with that waybill's data. Success is read from the server store:
 * a cancel sets status "-1" and stores the cause, and the costs move the status from "11" to "15"
 * and store mileage, road and parking costs. A refusal shows a dialog and leaves the status
 * unchanged.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.dorvotro.logistics.driver.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** 取消运单 and 填费用 */
public class CancelAndCostsTest extends TaskTestBase {

    @Test
    public void cancelsWithAReason() {
        CancelTaskAcitivity cancel = launch(CancelTaskAcitivity.class, rowExtras("YDE2001"));
        type(cancel, R.id.etFeedback, "车辆临时检修");
        click(cancel.findViewById(R.id.btnCancel));
        // The cancel is sent asynchronously, so the stored status is polled before the cause and
        // the screen's RESULT_OK are checked.
        await(() -> "-1".equals(status("YDE2001")));
        assertEquals("车辆临时检修", ((Map<?, ?>) waybill("YDE2001").get("waybillCancel")).get("CANCEL_CAUSE"));
        await(cancel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
    }

    @Test
    public void anEmptyReasonIsRefused() {
        CancelTaskAcitivity cancel = launch(CancelTaskAcitivity.class, rowExtras("YDE2001"));
        click(cancel.findViewById(R.id.btnCancel));
        assertTrue(shownDialogs().contains("请输入取消原因"));
        // "2" is YDE2001's status before any change, so its staying "2" shows no cancel went
        // through.
        assertEquals("2", status("YDE2001"));
    }

    private FillInExpensesActivity costs() {
        FillInExpensesActivity costs = launch(FillInExpensesActivity.class, new Intent().putExtra("WAYBILLNUMBER", "YDE2006"));
        // Typing before costId is loaded would commit against no cost record, so every costs test
        // waits for this private field first.
        await(() -> ReflectionHelpers.getField(costs, "costId") != null); // the waybill's cost record, loaded
        return costs;
    }

    @Test
    public void theCostsAreSavedToTheWaybill() {
        FillInExpensesActivity costs = costs();
        type(costs, R.id.etLimt, "210");
        type(costs, R.id.etBrige, "45");
        // Zero is accepted as a parking cost. Only an empty field is refused, as
        // anEmptyCostIsRefused shows.
        type(costs, R.id.etParking, "0");
        click(costs.findViewById(R.id.btnCommit));
        await(() -> "15".equals(status("YDE2006")));
        Map<?, ?> cost = (Map<?, ?>) waybill("YDE2006").get("waybillCost");
        // Joining the three stored values into one string lets one assertion check all three
        // fields and keep them apart.
        assertEquals("210/45/0", cost.get("TRANSPORT_MILE") + "/" + cost.get("ROAD_COST") + "/" + cost.get("PARKING_COST"));
        await(costs::isFinishing);
    }

    @Test
    public void anEmptyCostIsRefused() {
        FillInExpensesActivity costs = costs();
        type(costs, R.id.etLimt, "210");
        type(costs, R.id.etBrige, "45");
        click(costs.findViewById(R.id.btnCommit));
        assertTrue(shownDialogs().contains("请输入停车费用"));
        assertEquals("11", status("YDE2006"));
    }
}
