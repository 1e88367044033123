/*
 * Decides on each launch whether to show the first-run guide or go straight to
 * WelcomePageActivity, based on whether a version code was ever saved in the settings preferences.
 * On first run it builds three full-screen image pages with a sliding dot and shows a privacy
 * dialog that cannot be cancelled. Agreeing submits the MobSDK grant, initializes the SDK and
 * shows a loading dialog that a timer hides after three seconds. Reaching the last page reveals
 * the start button, which saves the flags and opens LoginActivity.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.base.SdkInitializer;
import cn.com.dorvotro.logistics.adapter.PageViewAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.ServiceAgreementActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.MyViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 引导页面，只有初次使用时才会显示
 */
public class GuideAPPActivity extends BaseActivity {

    /**
     * Field initializer that holds this activity as a Context; onCreate uses it for package
     * lookups.
     */
    private Context context = GuideAPPActivity.this;

    private SharedPreferences prefs;
    /**
     * Filled from PackageInfo in onCreate; it stays 0 if the lookup throws, and that value is what
     * the start button then saves.
     */
    private int versionCode;

    private MaterialDialog progressDialog; // 请求对话框
    /**
     * Kept so onDestroy can cancel a pending dismissal.
     */
    private Timer dismissTimer; // 对话框消失计时器

    @ViewInject(R.id.viewPager)
    MyViewPager viewPager;
    @ViewInject(R.id.curDot)
    ImageView dotView;
    @ViewInject(R.id.llLoading)
    LinearLayout loadingLayout;
    @ViewInject(R.id.btnStart)
    Button startButton;

    /**
     * Its length sets the number of pages and the index of the last page, 2, which reveals the
     * start button.
     */
    private int[] guideImages = {R.drawable.img_welcome1, R.drawable.img_welcome2, R.drawable.img_welcome3};
    private List<View> pageViews = new ArrayList<View>();

    private int currentPage = 0;
    /**
     * Measured in a pre-draw listener, so it stays 0 until the dot has been laid out.
     */
    private int dotWidth;

    /**
     * -1 means no version code has been saved yet, which is the only case that shows the guide.
     */
    private int savedVersionCode = -1;

    /**
     * Slides the dot from the current page's offset to the target page's offset. With dotWidth 20,
     * going from page 0 to page 1 animates x from 0 to 20; setFillAfter keeps the dot at 20 after
     * 300 ms.
     */
    private void moveDot(int position){
        float start = currentPage * dotWidth;
        float to = dotWidth * position;
        TranslateAnimation translateAnimation = new TranslateAnimation(start, to, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        dotView.startAnimation(translateAnimation);
    }

    /**
     * 显示隐私声明对话框
     */
    private void showPrivacyDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // 加载布局文件作为对话框内容
        builder.customView(R.layout.privacy_statement_dialog, false);
        builder.backgroundColor(getResources().getColor(R.color.white));
        builder.contentGravity(GravityEnum.CENTER);
        // The negative button carries the agree text and the positive button the decline text; the
        // callbacks below follow that mapping.
        builder.negativeText("我同意"); // 同意按钮内容
        builder.positiveText("暂不使用");
        builder.positiveColor(getResources().getColor(R.color.text_color_light_gray));
        // 暂不使用按钮回调事件
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // 发送退出广播
                sendBroadcast(new Intent("finish"));
            }
        });
        // 同意按钮回调事件
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                // Grant result is submitted before the SDKs are initialized, matching the order of
                // these two calls.
                MobSDK.submitPolicyGrantResult(true, null);
                // 用户同意后初始化SDK
                new SdkInitializer().init(getApplication(), getApplicationContext()); 
                // progressDialog is non-null here because initPages creates it before
                // showPrivacyDialog is called.
                progressDialog.setContent("正在初始化...");
                progressDialog.show();
                startDismissTimer();
            }
        });

        // 创建对话框
        MaterialDialog privacyDialog = builder.build();
        // The custom view is only available after build(), so the spans are applied to the built
        // dialog's TextView.
        TextView privacyContentView = (TextView) privacyDialog.getCustomView().findViewById(R.id.tvInfo);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(privacyContentView.getText());
        // Offsets 67–73 and 74–80 index into the text loaded from the layout, so changing that
        // text means moving these ranges as well.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_bg)), 67, 73, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        spannableStringBuilder.setSpan(new UnderlineSpan(), 67, 73, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
        // 设置指定位置的超链接点击事件来启动新的Activity
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(GuideAPPActivity.this, ServiceAgreementActivity.class).putExtra("Code", "tyRegister"));
            }
        }, 67, 73, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_bg)), 74, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        spannableStringBuilder.setSpan(new UnderlineSpan(), 74, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
        // 设置指定位置的超链接点击事件来启动新的Activity
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(GuideAPPActivity.this, PrivacyActivity.class));
            }
        }, 74, 80, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan ranges receive taps.
        privacyContentView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContentView.setText(spannableStringBuilder);
        //  设置TextView或者其子类点击之后字符的背景变成透明色
        privacyContentView.setHighlightColor(Color.parseColor("#00ffffff"));
        // With cancel and outside-touch disabled, one of the two buttons is the only way to leave
        // the dialog.
        privacyDialog.setCancelable(false); // 物理返回键和空白处不会关闭弹窗
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
    }
    
    /**
     * One-shot Timer: the task runs 3000 ms after scheduling, hides the loading dialog, then
     * cancels its own timer so the timer thread ends.
     */
    public void startDismissTimer() {
        final Timer timer = new Timer();
        dismissTimer = timer;
        TimerTask dismissTimerTask = new TimerTask() {
            @Override
            public void run() {
                progressDialog.dismiss();
                timer.cancel();
            }
        };
        dismissTimer.schedule(dismissTimerTask, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 该Activity首次运行时会显示，之后直接跳转至欢迎页

        prefs = getSharedPreferences(SharedPrefNames.settingPrefsName, MODE_PRIVATE);

        boolean isFirstInstall = prefs.getBoolean("is_first_install", true);
        // The version code is read with -1 as its default, so only a run where nothing was ever
        // saved reaches the guide branch.
        savedVersionCode = prefs.getInt("version_code", -1);

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Any stored value, even one that differs from the current versionCode, skips the guide.
        if(savedVersionCode == -1){
            setContentView(R.layout.activity_welcome_page);

            x.view().inject(this);

            initPages();
            showPrivacyDialog();
        }else{
            Intent intent = new Intent(this, WelcomePageActivity.class);
            startActivity(intent);
            // finish removes this activity so Back from the welcome page does not return here.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Null when the guide branch never ran or the user never agreed; otherwise cancelling
        // drops a pending dismissal.
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化引导页和按钮监听器
     */
    public void initPages(){
        // Created before any listener or dialog uses it, since the agree callback shows it.
        progressDialog = util.createLoadingDialog(this);
        // 开始按钮点击事件
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the saved version code is in place before
                // gotoLogin starts the next activity; on the next launch onCreate then takes the
                // welcome branch.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_first_install", false);
                editor.putInt("version_code", versionCode);
                editor.commit();
                gotoLogin();
            }
        });
        ImageView pageView;
        for (int i=0; i<guideImages.length; i++){
            pageView = new ImageView(this);
            // Each drawable is loaded into a fresh ImageView stretched with FIT_XY to fill the
            // page.
            Glide.with(this).load(guideImages[i]).into(pageView);
            // 设置布局参数全屏
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pageView.setLayoutParams(lp);
            pageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(pageView);
        }

        dotView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets drawing continue; dotWidth is refreshed on every pre-draw
                // pass.
                dotWidth = dotView.getWidth();
                return true;
            }
        });

        final PageViewAdapter pageViewAdapter = new PageViewAdapter(pageViews);
        viewPager.setAdapter(pageViewAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                moveDot(i);
                // Reaching the last page shows the loading layout and the start button and calls
                // setScrollable(false) on the pager.
                if(i == guideImages.length -1){
                    loadingLayout.setVisibility(View.VISIBLE);
                    viewPager.setScrollable(false);
                    startButton.setVisibility(View.VISIBLE);
                }
                // Updated after moveDot, which needs the previous page as its start offset.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 跳转到登录界面
     */
    public void gotoLogin(){

        // finish closes the guide so it is not left on the back stack behind the login screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
