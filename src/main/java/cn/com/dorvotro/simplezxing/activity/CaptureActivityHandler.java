/*
 * Runs the capture loop between the camera preview and a background decode thread. Construction
 * starts the decode thread and the preview, then asks for the first frame. Each decode failure
 * asks for another frame. Each success hands the Result to the activity and stops asking.
 * quitSynchronously stops the preview, tells the decode thread to quit, waits for it, and drops
 * any pending result messages.
 */
package cn.com.dorvotro.simplezxing.activity;

import android.os.Handler;
import android.os.Message;

import support.kit.core.scan.camera.CameraController;
import support.kit.core.scan.decode.DecodeThread;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.simplezxing.view.ViewfinderCallback;

import com.google.zxing.Result;

/**
 * This class handles all the messaging which comprises the state machine for capture.
  */
final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    /**
     * PREVIEW means a frame request is outstanding; SUCCESS means decoding has stopped on a
     * result; DONE means shutdown.
     */
    private State state;
    private final CameraController cameraController;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    CaptureActivityHandler(CaptureActivity activity, CameraController cameraController) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, new ViewfinderCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets the guard in restartPreviewAndDecode pass, so the first frame
        // is requested.
        state = State.SUCCESS;

        this.cameraController = cameraController;
        cameraController.startPreview();

        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        int resId = message.what;
        if (resId== R.id.decode_succeeded) {
            state = State.SUCCESS;
            // No new frame is requested here, so scanning pauses after a result.
            activity.handleDecode((Result) message.obj);
        } else if (resId == R.id.decode_failed) {
            state = State.PREVIEW;
            // Asking for the next frame on failure keeps the loop going until something decodes.
            cameraController.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    void quitSynchronously() {
        state = State.DONE;
        cameraController.stopPreview();
        // The quit message is handled on the decode thread's own handler, which lets the join
        // below finish.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Only restarts from SUCCESS, so a call while a frame is already pending, or after
        // shutdown, does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraController.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }

}
