/*
 * Robolectric tests of the complaint screen and the waybill evaluation screen, each starting
 * logged in as the seeded driver. They work the screens through their views and check toasts, view
 * states and the rows the stub server stored. The complaint test walks the validation order and
 * then a full submission. The evaluation tests build their launch intent with evaluation().
 * BuyerIsComment "1" brings up an existing evaluation read-only, and "0" an editable new one.
 */
package cn.com.dorvotro.logistics.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** 投诉 and 运单评价: what they require, and what they keep or show */
public class ComplainEvaluateTest extends AppTestBase {

    @Before
    public void signIn() {
        // loginAsDriver returns only once the login token is stored, so every test starts with a
        // session.
        loginAsDriver();
    }


    @Test
    public void complaintNeedsTargetAndContentAndIsStored() {
        ComplainActivity complain = launch(ComplainActivity.class, null);
        EditText target = complain.findViewById(R.id.etComplainUser);
        EditText content = complain.findViewById(R.id.etComplain);
        View submit = complain.findViewById(R.id.btnSubmit);
        // Content alone enables the button: with only content typed it enables, yet the click is
        // refused for the missing target.
        assertFalse(submit.isEnabled());
        content.setText("司机在卸货时态度恶劣");
        assertTrue(submit.isEnabled());
        click(submit);
        assertEquals("请输入投诉对象!", toast());
        target.setText("白云分拨 王收货");
        content.setText("");
        click(submit);
        assertEquals("请输入投诉内容!", toast());
        // Neither refused submission reached the server.
        assertTrue(server.store.table("feedbacks").isEmpty());

        content.setText("卸货等待超过三小时");
        click(submit);
        // await turns the main looper until the screen finishes after the successful answer; the
        // toast is read afterwards.
        await(complain::isFinishing);
        assertEquals("投诉成功!", toast());
        List<Map<String, Object>> stored = server.store.table("feedbacks");
        assertEquals(1, stored.size());
        assertEquals("白云分拨 王收货", stored.get(0).get("COMPLAINT"));
        assertEquals("卸货等待超过三小时", stored.get(0).get("CONTENT"));
        // TYPE "1" and Uid "u1001" come from the app, not from the two inputs.
        assertEquals("1", stored.get(0).get("TYPE"));
        assertEquals("u1001", stored.get(0).get("Uid"));
    }

    /**
     * Extras shared by the evaluation tests: a fixed order number and supplier, with
     * BuyerIsComment as given.
     */
    private static Intent evaluation(String buyerIsComment) {
        return new Intent().putExtra("OrderNum", "DD20240601001").putExtra("SupplierID", "s01")
                .putExtra("BuyerIsComment", buyerIsComment);
    }

    @Test
    public void givenEvaluationShownReadOnly() {
        // SellerCommentResultType "1" checks the medium radio button rather than good, and each
        // point extra becomes a star rating.
        WayBillEvaluateActivity evaluate = launch(WayBillEvaluateActivity.class, evaluation("1")
                .putExtra("SellerCommentResultType", "1").putExtra("ServiceAttitudePoint", "4")
                .putExtra("TransportationCostPoint", "3").putExtra("TransportLimitationPoint", "5")
                .putExtra("GoodsSafetyPoint", "2").putExtra("CommentContent", "准时送达，货物完好无损"));
        assertTrue(((RadioButton) evaluate.findViewById(R.id.rbMedium)).isChecked());
        assertFalse(((RadioButton) evaluate.findViewById(R.id.rbGood)).isChecked());
        assertEquals("准时送达，货物完好无损", text(evaluate, R.id.etEvaluate));
        assertFalse(evaluate.findViewById(R.id.etEvaluate).isEnabled());
        RatingBar service = evaluate.findViewById(R.id.rBarServiceAttitude);
        assertEquals(4f, service.getRating(), 0);
        // isIndicator means the user can't change the rating.
        assertTrue(service.isIndicator());
        assertEquals(2f, ((RatingBar) evaluate.findViewById(R.id.rBarGoodsSafety)).getRating(), 0);
        assertEquals(View.GONE, evaluate.findViewById(R.id.btnApllyEvaluate).getVisibility());
        assertEquals("运单评价", text(evaluate, R.id.tvTitle));
    }

    @Test
    public void newEvaluationNeedsAtLeastTenCharacters() {
        WayBillEvaluateActivity evaluate = launch(WayBillEvaluateActivity.class, evaluation("0"));
        View apply = evaluate.findViewById(R.id.btnApllyEvaluate);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertTrue(evaluate.findViewById(R.id.etEvaluate).isEnabled());
        click(apply);
        // Checks run in order: empty text first, then length; "很好" has two characters, under the
        // ten required.
        assertEquals("评价内容不能为空！", toast());
        ((EditText) evaluate.findViewById(R.id.etEvaluate)).setText("很好");
        click(apply);
        assertEquals("评价内容不少于10个字符！", toast());
    }

    @Test
    public void evaluationWithoutOrderNumberRefused() {
        // The 14-character text passes the length check, so only the empty order number can refuse
        // the submission.
        WayBillEvaluateActivity evaluate = launch(WayBillEvaluateActivity.class, evaluation("0").putExtra("OrderNum", ""));
        ((EditText) evaluate.findViewById(R.id.etEvaluate)).setText("准时送达，货物完好无损，点赞");
        click(evaluate.findViewById(R.id.btnApllyEvaluate));
        assertEquals("订单号为空！", toast());
    }
}
