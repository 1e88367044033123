/*
 * Runs a camera scan screen that hands a code back to its caller through setResult under the
 * "scanResult" extra, or an empty string with RESULT_CANCELED. onCreate injects the views and
 * calls setupListeners, which wires the back and flash buttons, requests the camera permission and
 * starts a ten-second Timer. The scanner is configured, and given this activity as its Callback,
 * only inside the permission callback b, so result() can fire only after that body runs. If the
 * timer fires first, the handler pauses the scanner and opens a dialog for typing a bank card
 * number by hand. ScanViewFinder draws the dimmed mask, corner marks and moving scan line over the
 * preview.
 */
package cn.com.dorvotro.logistics.ThirdFrame.shouzhong;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import com.shouzhong.scanner.Callback;
import com.shouzhong.scanner.IViewFinder;
import com.shouzhong.scanner.Result;
import com.shouzhong.scanner.ScannerView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScanActivity extends BaseActivity implements Callback {

    @ViewInject(R.id.sv)
    ScannerView scannerView;

    @ViewInject(R.id.btnLeft)
    ImageView backButton;

    @ViewInject(R.id.ivFlash)
    ImageView flashButton;


    private Timer timer;

    /**
     * Created while the activity is built, so it is bound to that thread's looper; the Timer's
     * background thread posts 1001 here, and the pause and dialog run on that thread rather than
     * on the timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1001 is the only code sent, from startTimer's task, and it means ten seconds passed
            // without a scan result.
            if (msg.what == 1001) {
                pauseScanner();
                showBankCardDialog();
            }
        }
    };

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(Activity.RESULT_CANCELED, "");
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected flag flips on each tap together with toggleFlash, so the button's
                // state tracks the flash from the button's side.
                if (v.isSelected())
                    v.setSelected(false);
                else
                    v.setSelected(true);
                scannerView.toggleFlash();
                // Any flash tap restarts the ten-second countdown, so the manual entry dialog is
                // pushed back while the user is still scanning.
                resetTimer();
            }
        });

        // The timer below is started regardless of how this request ends, so the dialog can still
        // appear when the camera is unavailable.
        XXPermissions permission = XXPermissions.with(this);
        permission.permission(Manifest.permission.CAMERA);
        permission.request(new OnPermissionCallback() {
            @Override
            public void a(List<String> permissions, boolean never) {

                // Shows an alert that the camera permission was not granted and points to the
                // system settings; the scanner is left unconfigured.
                util.createAlertDialog(ScanActivity.this, "您未授予相机权限，相机将不可用。请在【设置】——【应用管理】中授予相机权限").show();
            }

            @Override
            public void b(List<String> permissions, boolean all) {
                // All scanner options, including bank card recognition and the custom view finder,
                // are set only here, with setCallback last, so result() is reached only once this
                // body has run.
                scannerView.setShouldAdjustFocusArea(true);
                scannerView.setViewFinder(new ScanViewFinder(ScanActivity.this));
                scannerView.setSaveBmp(true);
                scannerView.setRotateDegree90Recognition(true);
                scannerView.setEnableBankCard(true);
                scannerView.setCallback(ScanActivity.this);
            }
        });

        startTimer();
    }

    /**
     * cancel drops the pending task and startTimer schedules a fresh ten-second one; when timer is
     * null nothing is started.
     */
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            startTimer();
        }
    }

    /**
     * 返回操作结果
     */
    private void finishWithResult(int resultCode, String BarCode) {
        // Every exit goes through here, and the cancel paths pass an empty string, so the caller
        // always finds a "scanResult" extra.
        setResult(resultCode, new Intent().putExtra("scanResult", BarCode));
        finish();
    }

    private void pauseScanner() {
        // Stops the camera before the dialog opens so no scan result arrives while the user types.
        scannerView.onPause();
    }

    /**
     * 显示银行卡输入框
     */
    private void showBankCardDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(R.layout.bank_card_input_dialog, false);
        builder.titleColor(getResources().getColor(R.color.black_title));
        builder.backgroundColor((getResources().getColor(R.color.white)));
        builder.contentColor(getResources().getColor(R.color.black_text));
        builder.contentGravity(GravityEnum.CENTER);
        builder.negativeText("放弃");
        builder.positiveText("完成");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // etNO is looked up in the custom view inflated from bank_card_input_dialog.
                EditText et = dialog.getCustomView().findViewById(R.id.etNO);
                // An empty entry on 完成 is treated like 放弃: the activity finishes with
                // RESULT_CANCELED and an empty string.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    finishWithResult(Activity.RESULT_CANCELED, "");
                } else {
                    finishWithResult(Activity.RESULT_OK, et.getText().toString());
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finishWithResult(Activity.RESULT_CANCELED, "");
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        // A new Timer is made on each start, and only the latest one is kept in the field for
        // resetTimer and onDestroy to cancel.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1001);
            }
        };
        // One-shot task: it fires once after 10 * 1000 ms = 10 s and does not repeat.
        timer.schedule(task, 10 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shouzhong_scan);

        // Must run before setupListeners so the @ViewInject fields are set; the listeners below
        // dereference them.
        x.view().inject(this);

        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending 1001 from opening a dialog after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding the lifecycle releases the camera while the activity is in the background and
        // reopens it in onResume.
        scannerView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.onResume();
    }

    @Override
    public void result(Result res) {
        // Paused first so no further frames are decoded while the activity finishes; if the
        // result's string form is empty, the scanner stays paused and the activity stays open.
        scannerView.onPause();
        if (!TextUtils.isEmpty(res.toString())) {
            finishWithResult(Activity.RESULT_OK, res.data);
        }
    }

    /**
     * 实现扫码样式
     */
    class ScanViewFinder extends View implements IViewFinder {
        /**
         * Null until the first onSizeChanged; onDraw draws nothing while it is null.
         */
        private Rect framingRect;
        /**
         * Frame width is 90% of the view width, and its height is 0.5626 of that width.
         */
        private float widthRatio = 0.9f;
        private float heightRatio = 0.5626f;
        private int scanLineOffset = 0;
        /**
         * A value of zero or more pins the frame's left or top edge; the default -1 centres it on
         * that axis.
         */
        private int leftOverride = -1;
        private int topOverride = -1;
        private int scanLineColor = 0xff008577;
        private int maskColor = 0x60000000;
        private int frameColor = 0xff008577;
        private int cornerStrokeWidth = 12;
        private int cornerLength = 72;
        private Paint maskPaint, framePaint, scanLinePaint;

        public ScanViewFinder(Context context) {
            super(context);
            // A plain View skips onDraw by default; clearing this flag lets the mask, corners and
            // scan line be drawn.
            setWillNotDraw(false);

            scanLinePaint = new Paint();
            scanLinePaint.setColor(scanLineColor);
            scanLinePaint.setStyle(Paint.Style.FILL);

            maskPaint = new Paint();
            maskPaint.setColor(maskColor);

            framePaint = new Paint();
            framePaint.setColor(frameColor);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(cornerStrokeWidth);
            framePaint.setAntiAlias(true);
        }

        private void drawScanLine(Canvas canvas) {
            Rect framingRect = getFramingRect();
            // The bar is 5 px tall and inset 10 px from the frame's left, top and right edges,
            // moved down by scanLineOffset.
            int y = framingRect.top + 10 + scanLineOffset;
            canvas.drawRect(framingRect.left + 10, y, framingRect.right - 10, y + 5, scanLinePaint);
            int height = framingRect.bottom - framingRect.top;
            // Advances 2 px per frame and wraps to 0 once the offset exceeds height - 25; for a
            // 546 px frame the offset climbs 0, 2, ... 522 and then resets, so the bar's bottom
            // stays at most 537 px below the frame top.
            scanLineOffset = height - 25 < scanLineOffset ? 0 : scanLineOffset + 2;
            // Each draw schedules a redraw of the frame interior 20 ms later, which keeps the line
            // moving for as long as the view is drawn.
            postInvalidateDelayed(20, framingRect.left + 10, framingRect.top + 10, framingRect.right - 10, framingRect.bottom - 10);
        }

        private void drawCorners(Canvas canvas) {
            Rect framingRect = getFramingRect();

            // One Path is reused, and each corner's subpath is added to it, so every drawPath call
            // draws all corners added so far; each corner is an L of two 72 px strokes meeting at
            // a frame vertex.
            Path path = new Path();
            path.moveTo(framingRect.left, framingRect.top + cornerLength);
            path.lineTo(framingRect.left, framingRect.top);
            path.lineTo(framingRect.left + cornerLength, framingRect.top);
            canvas.drawPath(path, framePaint);

            path.moveTo(framingRect.right, framingRect.top + cornerLength);
            path.lineTo(framingRect.right, framingRect.top);
            path.lineTo(framingRect.right - cornerLength, framingRect.top);
            canvas.drawPath(path, framePaint);

            path.moveTo(framingRect.right, framingRect.bottom - cornerLength);
            path.lineTo(framingRect.right, framingRect.bottom);
            path.lineTo(framingRect.right - cornerLength, framingRect.bottom);
            canvas.drawPath(path, framePaint);

            path.moveTo(framingRect.left, framingRect.bottom - cornerLength);
            path.lineTo(framingRect.left, framingRect.bottom);
            path.lineTo(framingRect.left + cornerLength, framingRect.bottom);
            canvas.drawPath(path, framePaint);
        }

        private void drawMask(Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            Rect framingRect = getFramingRect();
            // Four rectangles dim everything outside the frame: full-width bands above and below
            // it, and side strips between its top and bottom, leaving the frame itself clear.
            canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
            canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, maskPaint);
            canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, maskPaint);
            canvas.drawRect(0, framingRect.bottom, width, height, maskPaint);
        }

        private synchronized void updateFramingRect() {
            Point size = new Point(getWidth(), getHeight());
            int left = getWidth() * 801 / 1080;
            int top = getWidth() * 811 / 1080;

            // Example for a 1080 x 1920 view: width 972, height (int)(972 * 0.5626) = 546, left
            // (1080 - 972) / 2 = 54, top (1920 - 546) / 2 = 687, giving Rect(54, 687, 1026, 1233).
            int width = (int) (getWidth() * widthRatio);
            int height = (int) (width * heightRatio);
            left = leftOverride < 0 ? (size.x - width) / 2 : leftOverride;
            top = topOverride < 0 ? (size.y - height) / 2 : topOverride;
            framingRect = new Rect(left, top, left + width, top + height);
        }

        @Override
        public Rect getFramingRect() {
            return framingRect;
        }

        @Override
        public void onDraw(Canvas canvas) {
            Rect framingRect = getFramingRect();
            if (framingRect == null) {
                return;
            }

            // The mask goes first so the corners and scan line are painted over it.
            drawMask(canvas);
            drawCorners(canvas);
            drawScanLine(canvas);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The frame is recomputed on every size change, so it follows rotation and relayout.
            updateFramingRect();
        }
    }

}
