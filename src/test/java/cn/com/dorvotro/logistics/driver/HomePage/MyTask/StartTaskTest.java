/*
 * Tests the departure screen of YDE2001: a consignment number plus seal codes in a list of rows,
 * typed or scanned. Seal codes must fill the rows from the top with no empty row between them. On
 * success the status becomes "3" and the codes are stored comma-joined; a refusal leaves status
 * "2". The scan path builds the real scanner activity, feeds it a decoded barcode and delivers its
 * result back. The draft test closes a filled screen and checks that a new one restores the
 * number, the codes and the row count.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dorvotro.logistics.ThirdFrame.HMS.ScanActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** 发车: consignment number and consecutive seal codes, typed or scanned */
public class StartTaskTest extends TaskTestBase {

    private StartTaskActivity open() {
        return launch(StartTaskActivity.class, rowExtras("YDE2001"));
    }

    /** the seal code input of the row */
    private static EditText seal(Activity depart, int row) {
        // Idles first so rows added or changed by the previous step are laid out before the child
        // is read.
        idle();
        ListView list = depart.findViewById(R.id.listView);
        // getChildAt counts the list's visible child views, which matches the row index only while
        // every row is on screen.
        return list.getChildAt(row).findViewById(R.id.etFengCarNum);
    }

    /** scans the code into the row's seal code through the scanner screen */
    private static void scanSeal(StartTaskActivity depart, int row, String code) {
        ListView list = depart.findViewById(R.id.listView);
        // Called only for its idle and layout step, so the row's scan button exists before it is
        // clicked.
        seal(depart, row);
        list.getChildAt(row).findViewById(R.id.ivScaner).performClick();
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(depart).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is built from the intent the departure screen sent, so it sees the same
        // extras.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        // Hands a decoded CODE_128 result straight to the scanner, with no camera involved. The
        // scanner's result code and intent are then delivered to the departure screen as if it had
        // returned.
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.CODE_128));
        shadowOf(depart).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void departsWithTheConsignmentNumberAndScannedAndTypedSealCodes() {
        StartTaskActivity depart = open();
        type(depart, R.id.etTuoWayNumber, "TY-NEW-1");
        scanSeal(depart, 0, "FC901");
        seal(depart, 1).setText("FC902");
        click(depart.findViewById(R.id.btnCommit));
        await(() -> "3".equals(status("YDE2001")));
        assertEquals("FC901,FC902", waybill("YDE2001").get("SEALING_CODES"));
        assertEquals("TY-NEW-1", waybill("YDE2001").get("BOOKINGNOTE_NUMBERS"));
        await(depart::isFinishing);
    }

    @Test
    public void aGapInTheSealCodesIsRefused() {
        StartTaskActivity depart = open();
        type(depart, R.id.etTuoWayNumber, "TY-NEW-2");
        seal(depart, 0).setText("FC901");
        // Rows 0 and 2 are filled and row 1 is left empty, which is a gap, so the commit is
        // refused.
        seal(depart, 2).setText("FC903");
        click(depart.findViewById(R.id.btnCommit));
        assertTrue(shownDialogs().contains("请按顺序填写封车码"));
        assertEquals("2", status("YDE2001"));
    }

    @Test
    public void aGapAfterTheSecondSealCodeIsRefused() {
        StartTaskActivity depart = open();
        // Adds a fourth row so row 3 exists. Filling rows 0, 1 and 3 leaves row 2 empty between
        // them.
        click(depart.findViewById(R.id.llAdd));
        type(depart, R.id.etTuoWayNumber, "TY-NEW-3");
        seal(depart, 0).setText("FC901");
        seal(depart, 1).setText("FC902");
        seal(depart, 3).setText("FC904");
        click(depart.findViewById(R.id.btnCommit));
        assertTrue(shownDialogs().contains("请按顺序填写封车码"));
        assertEquals("2", status("YDE2001"));
    }

    @Test
    public void anEmptyConsignmentNumberIsRefused() {
        StartTaskActivity depart = open();
        seal(depart, 0).setText("FC901");
        click(depart.findViewById(R.id.btnCommit));
        assertTrue(shownDialogs().contains("请输入托运单号"));
        assertEquals("2", status("YDE2001"));
    }

    @Test
    public void theDraftComesBackWhenTheScreenIsOpenedAgain() {
        // Built through a controller so the screen can be paused, stopped and destroyed before a
        // new one opens.
        ActivityController<StartTaskActivity> first = ActivityController.of(new StartTaskActivity(), rowExtras("YDE2001").setClass(context(), StartTaskActivity.class)).setup();
        type(first.get(), R.id.etTuoWayNumber, "TY-DRAFT");
        seal(first.get(), 0).setText("FC801");
        seal(first.get(), 1).setText("FC802");
        first.pause().stop().destroy();
        StartTaskActivity again = open();
        await(() -> "TY-DRAFT".equals(((EditText) again.findViewById(R.id.etTuoWayNumber)).getText().toString()));
        assertEquals("FC801", seal(again, 0).getText().toString());
        assertEquals("FC802", seal(again, 1).getText().toString());
        // A fresh screen already has rows 0 to 2 without tapping add, and the restored one keeps
        // those three rows.
        assertEquals(3, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
