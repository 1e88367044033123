/*
 * Drives the exception report and exception relieve screens and then checks what the test server's
 * stored waybill holds. The report tests pick a type, type a remark, add photos through the
 * gallery chooser and commit, then read the waybill's exception fields. The relieve test checks
 * the route and remark the screen shows before it clears the open exception.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.com.dorvotro.logistics.driver.R;

import java.util.Map;

import org.junit.Test;

/** 异常上报 and 解除异常 */
public class AbnormalTest extends TaskTestBase {

    /**
     * Adds one photo. It taps the grid's last cell, answers the chooser with a generated JPEG,
     * then waits until the "加载中" dialog is gone, so the next tap or commit sees the finished
     * photo.
     */
    private void addPhoto(AbnormalReportActivity report, String name) throws Exception {
        tapAddPhoto(report.findViewById(R.id.gvGrid));
        chooseFromGallery(report, photo(name));
        await(() -> !shownDialogs().contains("加载中"));
    }

    @Test
    public void reportsAnExceptionWithItsTypePhotosAndRemark() throws Exception {
        AbnormalReportActivity report = launch(AbnormalReportActivity.class, rowExtras("YDE2003"));
        click(report.findViewById(R.id.rbFault));
        type(report, R.id.etFeedback, "水箱漏水");
        addPhoto(report, "a.jpg");
        addPhoto(report, "b.jpg");
        click(report.findViewById(R.id.btnCommit));
        await(report::isFinishing);
        Map<String, Object> w = waybill("YDE2003");
        // The fault choice is expected to be stored as type "3" inside the nested waybillUNUSUAL
        // map, while the remark and photos sit at the top level of the waybill.
        assertEquals("3", ((Map<?, ?>) w.get("waybillUNUSUAL")).get("UNUSUAL_TYPE"));
        assertEquals("水箱漏水", w.get("UNUSUAL_CONTENT"));
        // Photos are stored as one comma-joined string, so two adds give two names, and the second
        // must be a file the server actually received.
        String[] photos = String.valueOf(w.get("UNUSUAL_IMG")).split(",");
        assertEquals(2, photos.length);
        assertTrue(server.store.upload(photos[1]) != null);
    }

    @Test
    public void noPhotoIsRefused() {
        AbnormalReportActivity report = launch(AbnormalReportActivity.class, rowExtras("YDE2003"));
        click(report.findViewById(R.id.btnCommit));
        assertTrue(shownDialogs().contains("请上传图片"));
    }

    @Test
    public void otherWithoutARemarkIsRefusedByTheServer() throws Exception {
        AbnormalReportActivity report = launch(AbnormalReportActivity.class, rowExtras("YDE2003"));
        click(report.findViewById(R.id.rbOther));
        // Choosing "other" shows the must-remark hint. The refusal itself comes back from the
        // server as a dialog, so the test waits for it and then checks that no exception record
        // was written.
        assertEquals(android.view.View.VISIBLE, report.findViewById(R.id.tvMustRemark).getVisibility());
        addPhoto(report, "a.jpg");
        click(report.findViewById(R.id.btnCommit));
        await(() -> shownDialogs().contains("请填写异常说明"));
        assertEquals(null, waybill("YDE2003").get("waybillUNUSUAL"));
    }

    @Test
    public void clearsTheOpenException() {
        AbnormalRelieveActivity relieve = launch(AbnormalRelieveActivity.class, rowExtras("YDE2008"));
        assertTrue(texts(relieve).contains("南山仓\n→\n白云分拨"));
        assertTrue(texts(relieve).contains("高速拥堵，预计晚到两小时"));
        click(relieve.findViewById(R.id.btnRelieve));
        // The request is answered asynchronously, so the test polls until the exception record's
        // status becomes "1".
        await(() -> "1".equals(((Map<?, ?>) waybill("YDE2008").get("waybillUNUSUAL")).get("UNUSUAL_STATUS")));
        await(relieve::isFinishing);
    }
}
