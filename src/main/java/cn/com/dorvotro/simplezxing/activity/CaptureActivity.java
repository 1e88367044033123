/*
 * Base scan screen that opens the camera once its preview surface exists and closes it on pause.
 * onResume starts the camera right away if the surface is already there; otherwise it registers
 * for surfaceCreated, which starts it. Starting opens the CameraController on the holder and
 * creates the CaptureActivityHandler, which getHandler exposes. onPause stops that handler
 * synchronously before closing the camera. Subclasses supply only handleDecode.
 */
package cn.com.dorvotro.simplezxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.google.zxing.Result;

import java.io.IOException;

import support.kit.core.scan.camera.CameraController;

/**
 * 扫码页基类：相机预览就绪后由 CaptureActivityHandler 逐帧交给解码线程，解出的结果交给 handleDecode
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private final CameraController cameraController = new CameraController();
    private CaptureActivityHandler handler;
    private View viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, not in onPause, so a resume can tell
     * whether the surface survived.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        viewfinderView = findViewById(R.id.viewfinder_view);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // A surface that survived the pause gets no new surfaceCreated call, so the camera has to
        // start here.
        if (hasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // The handler is stopped and dropped before the camera closes. Until the next start,
            // getHandler returns null.
            handler.quitSynchronously();
            handler = null;
        }
        cameraController.close();
        // The callback is removed only when no surface came up, so a late surfaceCreated can't
        // open the camera while paused. onResume adds the callback again.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            cameraController.open(holder);
            handler = new CaptureActivityHandler(this, cameraController);
        } catch (IOException | RuntimeException e) {
            cameraController.close();
            Toast.makeText(this, "无法打开相机，请检查相机权限或相机是否被其他应用占用", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second start when the callback arrives while a surface is already
        // counted.
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is closed in onPause.
        hasSurface = false;
    }

    public Handler getHandler() {
        return handler;
    }

    View getViewfinderView() {
        return viewfinderView;
    }

    void drawViewfinder() {
        // invalidate() must run on the main thread; ViewfinderCallback uses postInvalidate from
        // other threads.
        viewfinderView.invalidate();
    }

    /** 解码成功 */
    public abstract void handleDecode(Result result);
}
