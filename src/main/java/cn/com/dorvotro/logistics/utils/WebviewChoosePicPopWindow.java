/*
 * Full-screen popup offering three choices: take a photo, pick from the album, or cancel. The
 * constructor sends the three option views' clicks to onClick. onClick closes the window first and
 * then calls the listener that matches the tapped view. Each listener is optional and set on its
 * own; if it is unset, its option only closes the window.
 */
package cn.com.dorvotro.logistics.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.com.dorvotro.logistics.driver.R;

/**
 * 网页选择图片时的底部弹窗：拍照、从相册选择、取消，各自回调后关闭
 */
public class WebviewChoosePicPopWindow extends PopupWindow implements View.OnClickListener {

    public interface TakePicListener {
        void onTakePic();
    }

    public interface FromPicListener {
        void onFromPic();
    }

    public interface CancelListener {
        void cancel();
    }

    private TakePicListener takePicListener;
    private FromPicListener fromPicListener;
    private CancelListener cancelListener;

    public WebviewChoosePicPopWindow(Activity activity) {
        super(activity);
        View rootView = activity.getLayoutInflater().inflate(R.layout.choose_pic_pop, null);
        rootView.findViewById(R.id.tvTakePic).setOnClickListener(this);
        rootView.findViewById(R.id.tvFromPic).setOnClickListener(this);
        rootView.findViewById(R.id.tvCancel).setOnClickListener(this);
        setContentView(rootView);
        setWidth(LayoutParams.MATCH_PARENT);
        // Match-parent height lets the translucent background cover the whole screen behind the
        // choices.
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Semi-transparent black in ARGB, alpha 0xb0 of 0xff.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means a listener that opens another screen does so with
        // this popup already gone.
        dismiss();
        int id = v.getId();
        if (id == R.id.tvTakePic && takePicListener != null) {
            takePicListener.onTakePic();
        } else if (id == R.id.tvFromPic && fromPicListener != null) {
            fromPicListener.onFromPic();
        } else if (id == R.id.tvCancel && cancelListener != null) {
            cancelListener.cancel();
        }
    }

    public void setTakePicListener(TakePicListener listener) {
        this.takePicListener = listener;
    }

    public void setFromPicListener(FromPicListener listener) {
        this.fromPicListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }
}
