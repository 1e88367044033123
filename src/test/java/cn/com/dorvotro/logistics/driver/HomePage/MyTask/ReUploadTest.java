/*
 * Checks the resubmit screen for a rejected waybill. It loads the reason, the consignment number
 * and the server's photos, then adds new photos and sends them merged with the old ones. The
 * result is read from the waybill's delivery points: the sign photo is replaced, the new document
 * follows the server's one, the seal photo is kept, and the status becomes "15".
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.util.Map;

import org.junit.Test;

/** 重新提交: a rejected waybill with the server's photos, new photos merged in */
public class ReUploadTest extends TaskTestBase {

    private ReUploadActivity open() {
        ReUploadActivity reupload = launch(ReUploadActivity.class, new Intent().putExtra("WAYBILLNUMBER", "YDE2007"));
        // The reason text is filled once the waybill's details come back, so a non-empty reason
        // marks the screen as loaded.
        await(() -> ((TextView) reupload.findViewById(R.id.tvReson)).getText().length() > 0);
        return reupload;
    }

    @Test
    public void showsTheReasonAndPhotosThenResubmitsWithTheNewOnesMerged() throws Exception {
        ReUploadActivity reupload = open();
        assertEquals("回单照片不清晰，请重新上传回单", ((TextView) reupload.findViewById(R.id.tvReson)).getText().toString());
        assertEquals("TYE2007", ((TextView) reupload.findViewById(R.id.etTuoWayNumber)).getText().toString());
        GridView documents = reupload.findViewById(R.id.gvGrid);
        assertEquals(2, documents.getAdapter().getCount()); // the server's document and the add cell
        await(() -> ((ImageView) reupload.findViewById(R.id.ivJieFeng)).getDrawable() != null); // the server's photo

        // btnPageOne opens the chooser for the sign photo; documents are added instead through the
        // grid's last cell.
        click(reupload.findViewById(R.id.btnPageOne));
        chooseFromGallery(reupload, photo("bill-new.jpg"));
        await(() -> !shownDialogs().contains("加载中"));
        tapAddPhoto(documents);
        chooseFromGallery(reupload, photo("doc-new.jpg"));
        // A document add is confirmed by the grid growing from 2 to 3 cells.
        await(() -> documents.getAdapter().getCount() == 3);

        click(reupload.findViewById(R.id.btnCommit));
        await(() -> "15".equals(status("YDE2007")));
        Map<String, Object> unloading = point(waybill("YDE2007"), 1);
        String sign = String.valueOf(unloading.get("SIGN_IMG"));
        String[] docs = String.valueOf(unloading.get("DOCUMENT_IMG")).split(",");
        // The sign photo must be a new upload the server holds, not the name it had before.
        assertTrue(sign, !sign.equals("e_sign_2007.jpg") && server.store.upload(sign) != null);
        assertEquals("e_doc_2007.jpg", docs[0]);
        assertTrue(server.store.upload(docs[1]) != null);
        // The seal photo was not touched, so point 0 keeps its earlier name.
        assertEquals("e_seal_2007.jpg", point(waybill("YDE2007"), 0).get("SEAL_CAR_IMG"));
    }

    @Test
    public void anEmptySealCodeListIsRefused() {
        ReUploadActivity reupload = open();
        // Both seal-code rows are emptied, with an idle first so the list's child rows exist.
        for (int row = 0; row < 2; row++) {
            idle();
            android.widget.ListView list = reupload.findViewById(R.id.listView);
            ((TextView) list.getChildAt(row).findViewById(R.id.etFengCarNum)).setText("");
        }
        click(reupload.findViewById(R.id.btnCommit));
        assertTrue(shownDialogs().contains("请填写封车号"));
        // "-16" is the rejected status the waybill started with; it is unchanged, so nothing was
        // sent.
        assertEquals("-16", status("YDE2007"));
    }
}
