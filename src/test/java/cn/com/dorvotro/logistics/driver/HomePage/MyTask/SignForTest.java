/*
 * Drives the sign-for screen of YDE2005: counts, mileage and costs, departure and sign times, the
 * seal codes loaded from the server, and three photos. Tests fill the form, choose photos and
 * commit, then read the stored waybill. Pieces and sign time sit in the first order, the seal and
 * evidence photos at point 0 and the sign photo at point 1. A refusal shows a dialog and leaves
 * status "11". The draft test closes a filled screen and checks that a new one restores it.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** 签收: pieces, boards, times, seal codes and the photos */
public class SignForTest extends TaskTestBase {

    private SignForActivity open() {
        SignForActivity sign = launch(SignForActivity.class, rowExtras("YDE2005"));
        // Seal code FC501 on screen means the waybill's details have arrived from the server.
        await(() -> texts(sign).contains("FC501"));
        return sign;
    }


    /** chooses the photo for the kind the button stands for and waits until it is compressed */
    private void choosePhoto(SignForActivity sign, int button, String name) throws Exception {
        click(sign.findViewById(button));
        chooseFromGallery(sign, photo(name));
        await(() -> !shownDialogs().contains("加载中"));
    }

    /**
     * Times as the screen shows them. fillIn sets them and later assertions compare against them,
     * including in the draft test.
     */
    private String departed, signed;

    private void fillIn(SignForActivity sign) {
        type(sign, R.id.etGoodsJianNum, "80");
        type(sign, R.id.etGoodsBanNum, "5");
        type(sign, R.id.etLimt, "140");
        type(sign, R.id.etBrige, "35");
        type(sign, R.id.etParking, "10");
        // Departure is two days ago at 09:00 and sign-off the same day at 18:30, so the sign time
        // follows the departure.
        departed = pickTime(sign, R.id.llDeparTime, 2, 9, 0);
        signed = pickTime(sign, R.id.llSignTime, 2, 18, 30);
    }

    @Test
    public void signsWithTheRequiredPhotosUploaded() throws Exception {
        SignForActivity sign = open();
        assertEquals(android.view.View.VISIBLE, sign.findViewById(R.id.llTrans).getVisibility());
        fillIn(sign);
        choosePhoto(sign, R.id.btnShiFeng, "seal.jpg");
        choosePhoto(sign, R.id.btnCarsGoods, "goods.jpg");
        choosePhoto(sign, R.id.btnPageOne, "bill.jpg");
        click(sign.findViewById(R.id.btnCommit));
        await(() -> "15".equals(status("YDE2005")));
        Map<String, Object> w = waybill("YDE2005");
        // Seal codes are stored comma-joined in the order the screen lists them.
        assertEquals("FC501,FC502", w.get("SEALING_CODES"));
        assertEquals("80", ((java.util.List<Map<String, Object>>) w.get("orderList")).get(0).get("PIECE_NO"));
        assertEquals("5", w.get("BOARD_NO"));
        assertEquals("140", w.get("TRANSPORT_MILE"));
        assertEquals(signed, ((java.util.List<Map<String, Object>>) w.get("orderList")).get(0).get("REAL_SIGN_TIME"));
        // Each pair is a point index and a photo field on that point. Every stored name must be an
        // upload the server has.
        for (String[] photo : new String[][]{{"0", "SEAL_CAR_IMG"}, {"0", "EVIDENCE_IMG"}, {"1", "SIGN_IMG"}}) {
            String stored = String.valueOf(point(w, Integer.parseInt(photo[0])).get(photo[1]));
            assertNotNull(photo[1] + " " + stored, server.store.upload(stored));
        }
        await(sign::isFinishing);
    }

    @Test
    public void aSignTimeBeforeTheDepartureIsRefused() {
        SignForActivity sign = open();
        pickTime(sign, R.id.llDeparTime, 2, 9, 0);
        // Sign-off at 08:00 is an hour before the 09:00 departure on the same day, so the screen
        // refuses it and leaves the sign time empty.
        pickTime(sign, R.id.llSignTime, 2, 8, 0);
        assertTrue(shownDialogs().contains("您的签收时间有误"));
        assertEquals("", text(sign, R.id.tvSignTime));
    }

    @Test
    public void aMissingPhotoIsRefused() throws Exception {
        SignForActivity sign = open();
        fillIn(sign);
        choosePhoto(sign, R.id.btnCarsGoods, "goods.jpg");
        choosePhoto(sign, R.id.btnPageOne, "bill.jpg");
        click(sign.findViewById(R.id.btnCommit));
        // Only the seal photo is missing, so its message is the one expected.
        assertTrue(shownDialogs().contains("请上传施封照片"));
        assertEquals("11", status("YDE2005"));
    }

    @Test
    public void theDraftIsSavedAndRestored() throws Exception {
        // Built through a controller rather than launch, so the test can pause, stop and destroy
        // it before reopening.
        ActivityController<SignForActivity> first = ActivityController.of(new SignForActivity(), rowExtras("YDE2005").setClass(context(), SignForActivity.class)).setup();
        SignForActivity sign = first.get();
        await(() -> texts(sign).contains("FC501"));
        fillIn(sign);
        File seal = photo("seal.jpg");
        click(sign.findViewById(R.id.btnShiFeng));
        chooseFromGallery(sign, seal);
        await(() -> !shownDialogs().contains("加载中"));
        first.pause().stop().destroy();
        SignForActivity again = open();
        await(() -> "80".equals(text(again, R.id.etGoodsJianNum)));
        assertEquals("5", text(again, R.id.etGoodsBanNum));
        // Mileage comes back as "140.0" while pieces and boards come back as typed, so the
        // expected texts differ in form.
        assertEquals("140.0", text(again, R.id.etLimt));
        assertEquals(departed, text(again, R.id.tvDeparTime));
        assertEquals(signed, text(again, R.id.tvSignTime));
        // The draft's seal photo is shown again once it has loaded.
        await(() -> ((android.widget.ImageView) again.findViewById(R.id.ivShiFeng)).getDrawable() != null);
    }
}
