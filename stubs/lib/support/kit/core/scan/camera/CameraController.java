/*
 * Stand-in for the scanner's camera helper (support.kit.core.scan.camera), a package that exists
 * only in the app's imports. It drives android.hardware.Camera: open on a preview surface, start
 * and stop the preview, the torch, and one preview frame at a time handed to a Handler
 * (message what, arg1 = width, arg2 = height, obj = the NV21 bytes).
 */
package support.kit.core.scan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraController {
    private Camera camera;

    public void open(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null) camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) camera.stopPreview();
    }

    public void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void setTorch(boolean on) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || handler == null) return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }
}
