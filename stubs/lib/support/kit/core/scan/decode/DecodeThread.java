/*
 * Stand-in for the scanner's decode thread (support.kit.core.scan.decode), a package that exists
 * only in the app's imports. A looper thread that decodes each preview frame it is sent
 * (R.id.decode) with zxing core and answers the capture screen's handler with
 * R.id.decode_succeeded (obj = the zxing Result) or R.id.decode_failed; R.id.quit ends it.
 */
package support.kit.core.scan.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.simplezxing.activity.CaptureActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * getHandler blocks on the latch until run() has built the Handler on this thread's Looper, so
 * start() must come first or the caller waits forever. Each frame is decoded whole, never cropped
 * to a framing rectangle, and the reader is reset after every attempt.
 */
public class DecodeThread extends Thread {
    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        reader.setHints(hints);
    }

    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
                return true;
            }
        });
        ready.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        Handler target = activity.getHandler();
        if (target != null) {
            Message.obtain(target, result != null ? R.id.decode_succeeded : R.id.decode_failed, result).sendToTarget();
        }
    }
}
