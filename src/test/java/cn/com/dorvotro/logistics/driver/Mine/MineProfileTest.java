/*
 * Drives the driver's "Mine" screens end to end against the stub server in server.store and checks
 * what each screen shows and which rows and preferences it writes. Each test first calls signIn,
 * which logs in as the seeded driver and drains the activities the login started, so next() later
 * returns only intents fired by the screen under test. Screens are launched directly and taps go
 * through tap. Popups are read from the application shadow, and screens started for a result are
 * answered with receiveResult. Many steps wait on a condition because the screens fill in from
 * server replies.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;
import cn.com.dorvotro.logistics.AppTestBase;
import java.lang.reflect.Field;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.UserContractActivity;
import cn.com.dorvotro.logistics.driver.Mine.AuthActivity;
import cn.com.dorvotro.logistics.driver.Mine.AuthFailActivity;
import cn.com.dorvotro.logistics.driver.Mine.EditPersonalInfoActivity;
import cn.com.dorvotro.logistics.driver.Mine.MineActivity;
import cn.com.dorvotro.logistics.driver.Mine.ModifyPasswordActivity;
import cn.com.dorvotro.logistics.driver.Mine.MyCarActivity;
import cn.com.dorvotro.logistics.driver.Mine.bankCard.BankCardDetailActivity;
import cn.com.dorvotro.logistics.driver.Mine.bankCard.CreateBankCardActivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.PersonalMoreActivity;
import cn.com.dorvotro.logistics.driver.Mine.statement.FinancialRecordActivity;
import cn.com.dorvotro.logistics.driver.Mine.statement.StatementListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** "Mine": the overview with its entries, verification, the profile, the car and the bank card */
public class MineProfileTest extends AppTestBase {
    /**
     * The seeded driver's id; every store lookup and every row added here is keyed by it.
     */
    private static final String UID = "u1001";


    @Test
    public void mineShowsTheDriverAndOpensEachEntry() {
        // A waybill created now with status 2 is added so the day's count can be checked as 1; its
        // time is formatted as yyyy-MM-dd HH:mm:ss.
        Map<String, Object> today = new LinkedHashMap<>();
        today.put("Uid", UID);
        today.put("STATUS", "2");
        today.put("CREATE_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.store.table("waybills").add(today);
        // Counted after the insert, so the expected history total includes today's waybill
        // whatever the seed holds.
        String all = String.valueOf(server.store.where("waybills", "Uid", UID).size());
        signIn();
        MineActivity mine = launch(MineActivity.class, null);
        // The greeting, history count, statement entry and car number are awaited together because
        // they fill in from separate loads; the assertions below then read settled text.
        await(() -> texts(mine).contains("您好~张建国") && all.equals(text(mine, R.id.tvHistory))
                && mine.findViewById(R.id.LlStatement).getVisibility() == View.VISIBLE
                && !text(mine, R.id.tvCarNumber).isEmpty());
        assertEquals("1", text(mine, R.id.tvDaySta));
        assertEquals("粤B12345", text(mine, R.id.tvCarNumber));
        assertEquals("审核不通过", text(mine, R.id.tvRealNameAuthState));
        assertEquals("待签约", text(mine, R.id.tvSignContract));

        // entries and screens are parallel arrays: tapping entries[i] must start screens[i], so
        // both need the same length and order. The auth entry leads to the failure screen because
        // the seeded certification is rejected, as the state text above shows.
        int[] entries = {R.id.LlAuth, R.id.tvSignContract, R.id.LlPerson, R.id.LlCar, R.id.LlStatement,
                R.id.LlChangePwd, R.id.LlSetting, R.id.llMyFinancialRecord};
        Class<?>[] screens = {AuthFailActivity.class, UserContractActivity.class, EditPersonalInfoActivity.class,
                MyCarActivity.class, StatementListActivity.class, ModifyPasswordActivity.class,
                PersonalMoreActivity.class, FinancialRecordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(mine, entries[i]);
            assertEquals(screens[i].getName(), next(mine).getComponent().getClassName());
        }
    }

    @Test
    public void aCarNumberUnderSevenCharactersGivesTheNoCarDialog() {
        // With the cars table empty the driver has no car number, so the car entry must show the
        // no-car dialog and start nothing, which a null from next confirms.
        server.store.table("cars").clear();
        signIn();
        MineActivity mine = launch(MineActivity.class, null);
        await(() -> texts(mine).contains("您好~张建国"));
        tap(mine, R.id.LlCar);
        assertTrue(dialogTexts().contains("您尚未分配车辆，请联系调度员。"));
        assertNull(next(mine));
    }

    @Test
    public void aRejectedDriverSeesTheReasonAndResubmits() {
        signIn();
        AuthFailActivity fail = launch(AuthFailActivity.class, null);
        // The seeded certification carries this rejection reason.
        await(() -> text(fail, R.id.tvFail).equals("身份证照片不清晰，请重新提交"));
        tap(fail, R.id.btnAuth);
        // The resubmit button starts AuthActivity for a result; the request is kept so its intent
        // can launch that screen and later be answered.
        ShadowActivity.IntentForResult request = shadowOf(fail).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), request.intent.getComponent().getClassName());

        AuthActivity auth = launch(AuthActivity.class, request.intent);
        await(() -> text(auth, R.id.etRealName).equals("张建国"));
        type(auth, R.id.etIdCardNo, "44030119850101231X");
        tap(auth, R.id.btnSubmitAuth);
        // Submitting finishes the screen with RESULT_OK. The certification row moves from its
        // seeded status 3 (see the next test) to 1, and the prefs status follows.
        await(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Map<String, Object> row = server.store.find("certifications", "Uid", UID);
        assertEquals("1", row.get("STATUS"));
        assertEquals("44030119850101231X", row.get("IDCARD"));
        assertEquals("1", userPrefs().getString("status", null));

        // Handing RESULT_OK back to the failure screen makes it close, which ends the resubmit
        // flow.
        shadowOf(fail).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(fail.isFinishing());
    }

    @Test
    public void anIdCardNumberNotOfEighteenCharactersIsRefused() {
        signIn();
        AuthActivity auth = launch(AuthActivity.class, null);
        await(() -> text(auth, R.id.etRealName).equals("张建国"));
        // Ten characters, not eighteen: the screen must refuse with a toast and leave the seeded
        // status 3 unchanged on the server.
        type(auth, R.id.etIdCardNo, "4403011985");
        tap(auth, R.id.btnSubmitAuth);
        assertEquals("请输入18位身份证号码", toast());
        assertEquals("3", server.store.find("certifications", "Uid", UID).get("STATUS"));
    }

    @Test
    public void theProfileTakesSexPhoneAndACompressedUploadedAvatar() throws Exception {
        // Both storage permissions are granted up front so choosing a photo from the album is not
        // held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 200 x 200 PNG written to the cache dir is the image the album pick returns below.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        signIn();
        EditPersonalInfoActivity edit = launch(EditPersonalInfoActivity.class, null);
        assertTrue(((RadioButton) edit.findViewById(R.id.rbMan)).isChecked());
        assertEquals(DRIVER_PHONE, text(edit, R.id.etTelephone));

        tap(edit, R.id.civHeadImg);
        // The avatar popup's album choice starts a picker for a result; the main looper is idled
        // so that start is queued before it is read.
        popup().getContentView().findViewById(R.id.tvPhoneChoose).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Answering with the file's Uri lets the screen load and compress the image; headImagePath
        // becoming non-null marks that this work has finished.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> field(edit, "headImagePath") != null);

        ((RadioButton) edit.findViewById(R.id.rbWoman)).setChecked(true);
        type(edit, R.id.etTelephone, "13900000009");
        // The save button ignores taps within 2 s of the previous one, so the test waits before
        // tapping it.
        afterTwoSeconds();
        tap(edit, R.id.btnSaveEdit);
        await(edit::isFinishing);
        Map<String, Object> user = driverRow();
        // rbWoman is stored as sex "0"; rbMan was checked when the screen opened.
        assertEquals("0", user.get("Sex"));
        assertEquals("13900000009", user.get("Phone"));
        String head = String.valueOf(user.get("HeadPhotoUrl"));
        // The saved photo URL must name an upload the stub store holds, and the same URL, sex and
        // phone must be written to the user prefs.
        assertNotNull(server.store.upload(head));
        assertEquals("0", userPrefs().getString("sex", null));
        assertEquals("13900000009", userPrefs().getString("phone", null));
        assertEquals(head, userPrefs().getString("head_photo_url", null));
    }

    @Test
    public void myCarShowsTheCarFromTheServer() {
        signIn();
        MyCarActivity car = launch(MyCarActivity.class, null);
        await(() -> text(car, R.id.tvCarNumber).equals("粤B12345"));
        assertEquals("厢式货车", text(car, R.id.tvCarType));
        assertEquals("载重：10吨", text(car, R.id.tvCarWeight));
        assertEquals("车长：9.6米", text(car, R.id.tvCarLength));
        assertEquals("体积：45方", text(car, R.id.tvCarVol));
        Map<String, Object> row = server.store.find("cars", "Uid", UID);
        // Both licence image URLs in the car row must resolve to stored uploads.
        assertNotNull(server.store.upload(String.valueOf(row.get("TRAVELLICIMG"))));
        assertNotNull(server.store.upload(String.valueOf(row.get("DRIVERLICIMG"))));
    }

    @Test
    public void aCardIsBoundByScanAndBankListThenShown() {
        signIn();
        CreateBankCardActivity create = launch(CreateBankCardActivity.class, null);
        type(create, R.id.etBankCardUserName, "张建国");
        type(create, R.id.etBankCardNum, "62170000");
        // An eight-digit number is rejected with a dialog.
        tap(create, R.id.btnCommit);
        assertTrue(dialogTexts().contains("请输入正确的银行卡号"));

        tap(create, R.id.ivScaner);
        ShadowActivity.IntentForResult scan = shadowOf(create).getNextStartedActivityForResult();
        // The scanner returns the card number in the scanResult extra, and the screen copies it
        // into the number field.
        shadowOf(create).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "6217000010012345678"));
        assertEquals("6217000010012345678", text(create, R.id.etBankCardNum));
        tap(create, R.id.llBankName);
        ListView banks = (ListView) popup().getContentView();
        // Position 1 is the second entry of the bank list popup.
        banks.performItemClick(null, 1, 1);
        assertEquals("建设银行", text(create, R.id.tvBankName));
        type(create, R.id.etChildBankName, "深圳科技园支行");
        SystemClock.sleep(1100); // the commit button takes one tap a second (SystemClock)
        tap(create, R.id.btnCommit);
        await(create::isFinishing);
        assertEquals("银行卡信息已提交！", toast());

        // The detail screen reads the card back, so the values typed above must round-trip through
        // the server; the screen must then stay open.
        BankCardDetailActivity detail = launch(BankCardDetailActivity.class, null);
        await(() -> text(detail, R.id.tvBankCardNum).equals("6217000010012345678"));
        assertEquals("张建国", text(detail, R.id.tvBankCardUserName));
        assertEquals("建设银行", text(detail, R.id.tvBankName));
        assertEquals("深圳科技园支行", text(detail, R.id.tvChildBankName));
        assertFalse(detail.isFinishing());
    }

    /** logs in as the seeded driver and forgets the screens the login opened */
    private void signIn() {
        loginAsDriver();
        // The empty loop pops every queued start intent, so none of the login's screens mix with
        // the ones the test checks.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Looks the view up by id on the activity and clicks it through the base class helper.
     */
    private static void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }



    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Map<String, Object> driverRow() {
        // The seeded driver's users row, read fresh from the store on each call.
        return server.store.find("users", "Uid", UID);
    }

    /** this screen takes a tap only 2 s (wall clock) after the last one it took */
    private static void afterTwoSeconds() {
        try {
            // 2100 ms leaves 100 ms over the 2 s the screen needs; an interrupt is turned into an
            // unchecked failure.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
