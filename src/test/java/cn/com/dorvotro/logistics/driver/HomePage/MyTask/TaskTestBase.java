/*
 * Shared base of the task screen tests: it signs the driver in, keeps one test's local drafts from
 * reaching another, and offers helpers for the store, the screens and their dialogs. Waybills are
 * the maps returned by the test server's store, and tests edit them before a screen loads them and
 * read them afterwards. The UI helpers work through the main looper and Robolectric's shadows:
 * they lay out lists, collect dialog texts, press buttons, pick times and answer the image chooser
 * with generated JPEG files.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.application.AppDatabaseHolder;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.view.ImageChooseDialogWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** the driver logged in, with the waybills of the task screens (area E's seed) */
public abstract class TaskTestBase extends AppTestBase {

    @Before
    public void signIn() {
        // Granting camera and storage permissions up front keeps the photo screens from asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAsDriver();
        // Drains the activities started during login from the queue, so the next one read belongs
        // to the test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** the drafts of one test are not another's */
    @After
    public void forgetDrafts() throws InterruptedException {
        // Runs on a separate thread and is joined, so the tables are empty before the next test
        // starts.
        Thread clear = new Thread(() -> AppDatabaseHolder.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables());
        clear.start();
        clear.join();
    }

    /** the stored waybill */
    protected Map<String, Object> waybill(String number) {
        Map<String, Object> w = server.store.find("waybills", "WAYBILL_NUMBER", number);
        // Fails with the waybill number as the message rather than with a later
        // NullPointerException.
        assertNotNull(number, w);
        return w;
    }

    protected String status(String number) {
        // String.valueOf turns a missing status into "null" rather than throwing.
        return String.valueOf(waybill(number).get("STATUS"));
    }

    /** the waybill as a row of the task lists hands it on: values as text, its first order's and route's at the top */
    @SuppressWarnings("unchecked")
    protected Intent rowExtras(String number) {
        HashMap<String, String> row = new HashMap<>();
        Map<String, Object> w = waybill(number);
        // Every value is turned into text, so numbers and nested lists arrive in their string
        // form.
        for (Map.Entry<String, Object> e : w.entrySet()) {
            row.put(e.getKey(), String.valueOf(e.getValue()));
        }
        ((List<Map<String, Object>>) w.get("orderList")).get(0).forEach((k, v) -> row.put(k, String.valueOf(v)));
        // Point 0 of deliverList gives the FROM alias and point 1 the TO alias.
        row.put("FROM_ADDR_ALIAS", String.valueOf(point(w, 0).get("ADDR_ALIAS")));
        row.put("TO_ADDR_ALIAS", String.valueOf(point(w, 1).get("ADDR_ALIAS")));
        return new Intent().putExtra("WAYBILLNUMBER", number).putExtra("WAYBILLDATA", (Serializable) row);
    }

    /** the laid-out row of the list that shows the text */
    protected static View row(RecyclerView list, String text) {
        // Measures 1080 wide and up to 20000 high so the RecyclerView lays out every row at once,
        // not only those a real screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // null when no row shows the text; callers poll on it or assert on it.
        return null;
    }

    protected static void idle() {
        // Runs every task posted to the main looper now, so the effects of clicks, adapter updates
        // and dialogs are visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** the texts of the dialogs on the screen */
    protected static String shownDialogs() {
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs already dismissed, so only those still showing
            // are counted.
            if (dialog.isShowing()) {
                texts.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts.toString();
    }

    /** presses the positive button of the MaterialDialog on the screen */
    protected static void confirm() {
        MaterialDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last showing MaterialDialog with a visible positive button is the one pressed;
            // plain AlertDialogs are passed over.
            if (dialog.isShowing() && dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE) {
                shown = (MaterialDialog) dialog;
            }
        }
        shown.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** picks the time, days before today at the hour and minute, in the picker the view opens; the time as shown */
    protected String pickTime(Activity activity, int id, int daysBefore, int hour, int minute) {
        java.util.Calendar time = java.util.Calendar.getInstance();
        // daysBefore is subtracted from today. For example, daysBefore 2, hour 9 and minute 0 give
        // two days ago at 09:00.
        time.add(java.util.Calendar.DAY_OF_MONTH, -daysBefore);
        click(activity.findViewById(id));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view has one child holding the date picker first and the time picker
        // second.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(time.get(java.util.Calendar.YEAR), time.get(java.util.Calendar.MONTH), time.get(java.util.Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(hour);
        ((TimePicker) pickers.getChildAt(1)).setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        time.set(java.util.Calendar.HOUR_OF_DAY, hour);
        time.set(java.util.Calendar.MINUTE, minute);
        // Seconds are always written as 00, the form the tests compare with the screen's text.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(time.getTime());
    }

    /** a photo file on the device */
    protected File photo(String name) throws Exception {
        File file = new File(context().getCacheDir(), name);
        // A 64 by 48 single-colour bitmap saved as JPEG gives a small real image the screens can
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** chooses the photo from the gallery in the image chooser the click opened */
    protected void chooseFromGallery(Activity activity, File file) {
        // phoneChooseText is reached statically, so a click must already have opened the chooser
        // before this is called.
        ImageChooseDialogWindow.phoneChooseText.performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("gallery not opened", pick);
        // Answers the gallery request with RESULT_OK and a file URI in the intent's data, the form
        // a gallery pick returns.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** taps the "add a photo" cell, the last of the photo grid */
    protected static void tapAddPhoto(android.widget.AdapterView<?> grid) {
        // Builds the last cell's view through the adapter and clicks its image, since the add cell
        // is the grid's last.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, (ViewGroup) grid).findViewById(R.id.ivImg).performClick();
        idle();
    }


    @SuppressWarnings("unchecked")
    protected static Map<String, Object> point(Map<String, Object> waybill, int index) {
        // Index 0 is the point the waybill starts from and index 1 its destination, as rowExtras
        // uses them.
        return ((List<Map<String, Object>>) waybill.get("deliverList")).get(index);
    }
}
