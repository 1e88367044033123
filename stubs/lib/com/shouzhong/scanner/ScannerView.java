/*
 * Stand-in for the shouzhong ScannerView, which no registry here serves, with the members the app
 * calls. It shows the camera preview (support.kit's CameraController over android.hardware.Camera)
 * with the given view finder on top, decodes preview frames with zxing core on a worker thread
 * and hands the first decoded text to the callback. Bank-card recognition, focus-area tuning,
 * 90-degree retries and bitmap saving are settings of the original engine and are only kept.
 */
package com.shouzhong.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import support.kit.core.scan.camera.CameraController;

/**
 * start goes ahead only once onResume has run and the surface exists, and stop runs when either
 * ends. start opens the camera and a decode thread. Each frame is decoded on that thread, then the
 * main thread either passes the text on or asks for the next frame, so only one frame is in flight
 * at a time.
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final CameraController camera = new CameraController();
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Callback callback;
    private boolean surfaceReady, resumed, running, torch;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void setViewFinder(IViewFinder viewFinder) {
        if (viewFinder instanceof View) {
            addView((View) viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setShouldAdjustFocusArea(boolean value) {
    }

    public void setSaveBmp(boolean value) {
    }

    public void setRotateDegree90Recognition(boolean value) {
    }

    public void setEnableBankCard(boolean value) {
    }

    public void toggleFlash() {
        torch = !torch;
        camera.setTorch(torch);
    }

    public void onResume() {
        resumed = true;
        start();
    }

    public void onPause() {
        resumed = false;
        stop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stop();
    }

    private void start() {
        if (!resumed || !surfaceReady || running) {
            return;
        }
        try {
            camera.open(surfaceView.getHolder());
        } catch (IOException | RuntimeException e) {
            camera.close();
            return;
        }
        running = true;
        decodeThread = new HandlerThread("scanner");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
                return true;
            }
        });
        camera.startPreview();
        camera.requestPreviewFrame(decodeHandler, 1);
    }

    private void stop() {
        if (!running) {
            return;
        }
        running = false;
        camera.stopPreview();
        camera.close();
        decodeThread.quitSafely();
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        final String decoded = text;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                if (decoded != null && callback != null) {
                    callback.result(new Result(decoded));
                } else {
                    camera.requestPreviewFrame(decodeHandler, 1);
                }
            }
        });
    }
}
