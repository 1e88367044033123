/*
 * Robolectric tests of the two image detail screens and of ScanActivity. Each image screen is
 * launched with an imageType and an imagename extra. The test then waits for the ImageView to get
 * a drawable, or a background when the image fails to load, since loading completes after launch.
 * The scanner is given a Result directly, and the test checks the scanResult extra or the
 * cancelled result it returns.
 */
package cn.com.dorvotro.logistics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import cn.com.dorvotro.logistics.ThirdFrame.shouzhong.ScanActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.TaskTestBase;
import cn.com.dorvotro.logistics.driver.R;

import com.shouzhong.scanner.Result;


import org.junit.Test;

/** the image screens by imageType, and the scanner that returns a typed or scanned number */
public class ImageAndScanTest extends TaskTestBase {

    /**
     * Waits for a drawable rather than checking it at once, because the image is set only after
     * launch returns.
     */
    private ImageView shown(Class<? extends Activity> screen, int type, String name) {
        Activity activity = launch(screen, new Intent().putExtra("imageType", type).putExtra("imagename", name));
        ImageView image = activity.findViewById(R.id.pv_bigimg);
        await(() -> image.getDrawable() != null);
        return image;
    }

    @Test
    public void aBundledSampleAServerImageAndALocalFileAreShown() throws Exception {
        shown(ImageDetailActivity.class, 1003, null);
        shown(ImageDetailActivity.class, 1002, "e_guide.jpg");
        // photo comes from TaskTestBase; its file path serves as the imagename for this type.
        shown(ImageDetailTransActivity.class, 1005, photo("local.jpg").getPath());
    }

    @Test
    public void aServerImageThatIsMissingShowsTheFailIcon() {
        ImageDetailTransActivity detail = launch(ImageDetailTransActivity.class,
                new Intent().putExtra("imageType", 1002).putExtra("imagename", "gone.jpg"));
        ImageView image = detail.findViewById(R.id.pv_bigimg);
        // A failed load shows up as a background, not a drawable, so waiting for a drawable here
        // would never succeed.
        await(() -> image.getBackground() != null);
        click(detail.findViewById(R.id.ivClose));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theScannerReturnsTheScannedNumberOrCancels() {
        ScanActivity scanner = launch(ScanActivity.class, null);
        // Calls the decode callback directly, so no camera frame is needed.
        scanner.result(new Result("6222020200112233445"));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("6222020200112233445", shadowOf(scanner).getResultIntent().getStringExtra("scanResult"));

        ScanActivity cancelled = launch(ScanActivity.class, null);
        click(cancelled.findViewById(R.id.btnLeft));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancelling still sets a result intent, so callers get a non-null intent even on
        // RESULT_CANCELED.
        assertNotNull(shadowOf(cancelled).getResultIntent());
    }
}
