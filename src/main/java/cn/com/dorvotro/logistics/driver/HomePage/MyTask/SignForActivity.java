/*
 * Lets a driver sign for a waybill by filling in counts, seal codes, dispatch and sign times,
 * optional mileage and fees, and several photos, then sending it all to the server. Startup reads
 * the waybill from the intent, fetches order details, then restores any local draft through
 * LoadCacheTask. Commit validates the form and starts two uploads at once, fixed-slot photos and
 * extra bill photos, each setting its own flag. trySubmit waits for both flags before submitSign
 * posts the confirmation. Form state lives in imagePaths, mixFullPath, mLSealList and
 * mLBillPhotoList, and is saved as a draft on every stop until signing succeeds.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.ThirdFrame.HMS.ScanActivity;
import cn.com.dorvotro.logistics.adapter.SignForAdapter;
import cn.com.dorvotro.logistics.adapter.SignForPicUploadAdapter;
import cn.com.dorvotro.logistics.application.AppDatabaseHolder;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.sql.entity.FeeRecord;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.ImageFileUtil;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.ImageChooseDialogWindow;
import cn.com.dorvotro.logistics.view.ImageDetailActivity;
import cn.com.dorvotro.logistics.view.MyGridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SignForActivity extends BaseActivity {
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;
    @ViewInject(R.id.tvTitle)
    TextView tvTitle;
    @ViewInject(R.id.tvDeparTime)
    TextView tvDeparTime;
    @ViewInject(R.id.tvSignTime)
    TextView tvSignTime;
    @ViewInject(R.id.etGoodsJianNum)
    EditText etGoodsJianNum;
    @ViewInject(R.id.etGoodsBanNum)
    EditText etGoodsBanNum;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.ivShiFeng)
    ImageView ivShiFengPhoto;
    @ViewInject(R.id.ivJieFeng)
    ImageView ivJieFengPhoto;
    @ViewInject(R.id.ivCarsGoods)
    ImageView ivCarsGoods;
    @ViewInject(R.id.ivPageOne)
    ImageView pageOnePhoto;
    @ViewInject(R.id.ivPageTwo)
    ImageView pageTwoPhoto;
    @ViewInject(R.id.gvGrid)
    MyGridView gvGrid;
    @ViewInject(R.id.btnCommit)
    Button btnCommit;
    @ViewInject(R.id.llTrans)
    LinearLayout llTrans;
    @ViewInject(R.id.etLimt)
    EditText etLimt;
    @ViewInject(R.id.etBrige)
    EditText etBrige;
    @ViewInject(R.id.etParking)
    EditText etParking;
    private String mWaybillNumber;//运单号
    private SharedPreferences spHelper;
    /**
     * Local paths of the compressed photos, keyed by the slot names TAKEGOODS, SEALIMAGE,
     * UNSEALIMAGE, BILLIMAGEONE and BILLIMAGETWO. compressImage and LoadCacheTask fill it.
     * uploadImages sends each key as the multipart field name, and saveToCache stores the paths.
     */
    private Map<String, String> imagePaths = new HashMap<>();
    private SignForAdapter adapter;
    /**
     * Map passed in the WAYBILLDATA extra. Its ISSOCIALDRIVER value is read with Integer.valueOf
     * in several places, so it must hold an integer string. Values 0, 3 and 4 switch on the
     * mileage, bridge and parking fields.
     */
    private Map<String, String> waybillData;
    /**
     * Server-side file names returned by the uploads, keyed by the RAWNAME in each response item.
     * The key BILLIMAGE also holds a comma-joined list of the extra bill photo names. trySubmit
     * reads this map to build the sign request.
     */
    private Map<String, String> mixFullPath = new HashMap<>();

    /**
     * Gives other objects access to mHandler so they can post the message codes it handles.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Handles row and photo events by msg.what, with msg.arg1 carrying a list index. The codes
     * are: -1 removes a seal row, 2001 scans into a seal row, -2 removes a bill photo, 1 adds a
     * bill photo and 3 shows a bill photo full size.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == -1) {
                // A fresh SignForAdapter is built over the shortened list. fixListViewHeight must
                // follow because the list sits inside the ScrollView with its height set by hand.
                mLSealList.remove(msg.arg1);// 移除index索引所在的条目
                adapter = new SignForAdapter(SignForActivity.this, mLSealList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                fixListViewHeight(listView);
            } else if (what == 2001) {// 点击扫码图标
                // Remembers which seal row the scan is for. onActivityResult writes the result for
                // request code 2002 back into that index.
                scanIndex = msg.arg1;
                XXPermissions permissionRequest = XXPermissions.with(SignForActivity.this);
                permissionRequest.permission(Manifest.permission.CAMERA);
                permissionRequest.request(new OnPermissionCallback() {
                    @Override
                    public void a(List<String> permissions, boolean doNotAskAgain) {
                        util.createAlertDialog(SignForActivity.this, "您未授予相机权限。").show();
                    }

                    @Override
                    public void b(List<String> permissions, boolean doNotAskAgain) {
                        Intent intent = new Intent(SignForActivity.this, ScanActivity.class);
                        startActivityForResult(intent, 2002);
                    }
                });
            } else if (what == -2) {// 减号号点击
                // Only the path is dropped from the list; the compressed file itself is not
                // deleted here.
                mLBillPhotoList.remove(msg.arg1);
                adapter1.notifyDataSetChanged();
            } else if (what == 1) {// 添加照片
                // The BILLIMAGE prefix makes compressImage append the result to mLBillPhotoList
                // rather than fill a fixed slot. The prefix is set before the permission check so
                // that it is already in place when an image comes back.
                ImageFileUtil.imageNamePrefix = "BILLIMAGE";
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                // When the camera permission is already granted, the request is skipped and the
                // chooser opens at once.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    XXPermissions permissionRequest = XXPermissions.with(SignForActivity.this);
                    permissionRequest.permission(Manifest.permission.CAMERA);
                    permissionRequest.request(new OnPermissionCallback() {
                        @Override
                        public void a(List<String> permissions, boolean doNotAskAgain) {
                            util.createAlertDialog(SignForActivity.this, "您未授予相机权限。").show();
                        }

                        @Override
                        public void b(List<String> permissions, boolean doNotAskAgain) {
                            // The chooser popup is anchored to btnCommit at the bottom centre of
                            // the screen.
                            imageChooseDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            imageChooseDialogWindow.showAtLocation(btnCommit,
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    });
                } else {
                    imageChooseDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    imageChooseDialogWindow.showAtLocation(btnCommit,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

            } else if (what == 3) {// 查看大图
                // arg1 indexes mLBillPhotoList, so it must be a valid position in it or get
                // throws.
                String billImagePath = mLBillPhotoList.get(msg.arg1);
                startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", billImagePath).putExtra("imageType", 1005));
            }
        }
    };
    private Context context;
    private SharedPreferences configPref;
    private TimePickerView pvTime;
    private ImageChooseDialogWindow imageChooseDialogWindow;
    private SignForPicUploadAdapter adapter1;
    /**
     * Paths of the extra bill photos shown in gvGrid. SignForPicUploadAdapter is built over this
     * same list instance, so changes only need notifyDataSetChanged.
     */
    private List<String> mLBillPhotoList = new ArrayList<>();
    private String carId;
    private String orderNo;
    private String costId;

    /**
     * Builds the seal code string from the adapter's entered values, skipping blank entries. For
     * example, values "A1", "" and "B2" give "A1,B2", and all-blank values give "". The order
     * follows the iteration order of the map returned by getEnteredPlates.
     */
    private String getMixList() {
        String mixStr = "";
        for (String mapValue : adapter.getEnteredPlates().values()) {
            System.out.println(mapValue);
            if (!TextUtils.isEmpty(mapValue)) {
                if (TextUtils.isEmpty(mixStr)) {
                    mixStr += mapValue;
                } else {
                    mixStr += "," + mapValue;
                }
            }
        }
        return mixStr;
    }

    /**
     * Bound by xUtils to every listed view id. Each button picks a photo slot, each image view
     * opens its stored photo, and the rest handle back, adding a seal row and the two time
     * pickers.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnCarsGoods, R.id.ivCarsGoods, R.id.btnShiFeng, R.id.ivShiFeng, R.id.btnJieFeng, R.id.ivJieFeng, R.id.btnPageOne,
            R.id.ivPageOne, R.id.btnPageTwo, R.id.ivPageTwo, R.id.btnLeft, R.id.llAdd, R.id.llDeparTime, R.id.llSignTime})

    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnCarsGoods:
                chooseImage("TAKEGOODS");
                break;
            case R.id.ivCarsGoods://查看大图
                // Full-size viewing works only once a photo is stored for the slot; otherwise an
                // alert asks the user to choose an image first.
                if (imagePaths.containsKey("TAKEGOODS")) {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imagePaths.get("TAKEGOODS")).putExtra("imageType", 1005));
                } else {
                    util.createAlertDialog(SignForActivity.this, "请先选择图片").show();
                }
                break;
            case R.id.btnShiFeng:
                chooseImage("SEALIMAGE");
                break;
            case R.id.ivShiFeng://查看大图
                if (imagePaths.containsKey("SEALIMAGE")) {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imagePaths.get("SEALIMAGE")).putExtra("imageType", 1005));
                } else {
                    util.createAlertDialog(SignForActivity.this, "请先选择图片").show();
                }
                break;
            case R.id.btnJieFeng:
                chooseImage("UNSEALIMAGE");
                break;
            case R.id.ivJieFeng://查看大图
                if (imagePaths.containsKey("UNSEALIMAGE")) {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imagePaths.get("UNSEALIMAGE")).putExtra("imageType", 1005));
                } else {
                    util.createAlertDialog(SignForActivity.this, "请先选择图片").show();
                }
                break;
            case R.id.btnPageOne:
                chooseImage("BILLIMAGEONE");
                break;
            case R.id.ivPageOne://查看大图
                if (imagePaths.containsKey("BILLIMAGEONE")) {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imagePaths.get("BILLIMAGEONE")).putExtra("imageType", 1005));
                } else {
                    util.createAlertDialog(SignForActivity.this, "请先选择图片").show();
                }
                break;
            case R.id.btnPageTwo:
                chooseImage("BILLIMAGETWO");
                break;
            case R.id.ivPageTwo://查看大图
                if (imagePaths.containsKey("BILLIMAGETWO")) {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imagePaths.get("BILLIMAGETWO")).putExtra("imageType", 1005));
                } else {
                    util.createAlertDialog(SignForActivity.this, "请先选择图片").show();
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.llAdd:
                // A new empty row is appended, and the adapter is rebuilt over the list so the
                // extra row shows. The height is then refixed.
                mLSealList.add("");
                adapter = new SignForAdapter(this, mLSealList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                fixListViewHeight(listView);
                break;
            case R.id.llDeparTime:
                // Tag 3001 means the dispatch time and tag 3002 the sign time; the current value
                // seeds the picker.
                showTimePicker(3001, departTime);
                break;
            case R.id.llSignTime:
                showTimePicker(3002, signTime);
                break;
        }
    }

    /**
     * Adds mileage, parking and road cost, plus the two actual times, to the sign request. For
     * driver types other than 0, 3 or 4, the three cost keys are still sent, but as empty strings.
     */
    private void addTransportParams(RequestParams params) {
        if ((0 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER")) || 3 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER"))
                || 4 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER")))) {
            params.addBodyParameter("TRANSPORT_MILE", etLimt.getText().toString());
            params.addBodyParameter("PARKING_COST", etParking.getText().toString());
            params.addBodyParameter("ROAD_COST", etBrige.getText().toString());
        } else {
            params.addBodyParameter("TRANSPORT_MILE", "");
            params.addBodyParameter("PARKING_COST", "");
            params.addBodyParameter("ROAD_COST", "");
        }
        // A TextView still showing its placeholder text (which contains 选择) counts as no time and
        // is sent as "".
        String tvSignTimeStr = tvSignTime.getText().toString().contains("选择") ? "" : tvSignTime.getText().toString();
        String tvDelyTimeStr = tvDeparTime.getText().toString().contains("选择") ? "" : tvDeparTime.getText().toString();
        params.addBodyParameter("REAL_SIGN_TIME", tvSignTimeStr);
        params.addBodyParameter("REAL_DISPATCH_TIME", tvDelyTimeStr);
    }

    /**
     * The static ImageFileUtil.imageNamePrefix carries the slot through the camera or gallery
     * round trip. compressImage reads it in onSuccess, so only one choice can be in flight at a
     * time.
     */
    private void chooseImage(String tag) {
        ImageFileUtil.imageNamePrefix = tag;
        imageChooseDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageChooseDialogWindow.showAtLocation((View) findViewById(R.id.btnCommit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens a year-to-minute picker seeded from originalDate, or from now if originalDate is empty
     * or fails to parse. The picker range runs from before_months months ago (default 12) to
     * after_minute minutes ahead (default 30), both read from the settings prefs.
     */
    private void showTimePicker(int tag, String originalDate) {
        Calendar initDate = Calendar.getInstance();
        if (!TextUtils.isEmpty(originalDate)) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(originalDate);
                initDate.setTime(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final int before_months = configPref.getInt("before_months", 12);
        final int after_minute = configPref.getInt("after_minute", 30);
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -before_months);
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));

        Calendar endDate = Calendar.getInstance();
        // With the default of 30 and a current time of 10:00, the picker's upper bound becomes
        // 10:30.
        endDate.add(Calendar.MINUTE, after_minute);
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE), endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE));
        TimePickerView.Builder timePickerViewBuilder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Log.d("ss", date.toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date_str = sdf.format(date);
                // Computed in int before widening to long, so it is exact only while after_minute
                // stays below 35,792.
                long after_millis = after_minute * 60 * 1000;
                long selected_date_millis = util.parseDateTimeMillis(date_str);
                long current_millis = System.currentTimeMillis();

                // Rejects any choice at or past now plus after_minute. With the default of 30 and
                // a current time of 10:00:00, picking 10:30 is rejected and 10:29 is accepted.
                if ((selected_date_millis - (current_millis + after_millis)) >= 0) {
                    util.createAlertDialog(SignForActivity.this, "您选择的日期和时间已经超越" + after_minute + "分钟后的时间。请您重新选择！").show();
                } else {
                    // A dispatch time that is not before the stored sign time clears both the
                    // label and departTime. The cleared label then fails the empty check in
                    // validateAndCommit.
                    if (tag == 3001) {
                        if (isDepartTimeValid(date_str)) {
                            tvDeparTime.setText(date_str);
                            departTime = date_str;
                        } else {
                            tvDeparTime.setText("");
                            departTime = "";
                            util.createAlertDialog(SignForActivity.this, "您的发车时间有误。发车时间必须小于签收时间（" + signTime + "）。请您重新选择发车时间。").show();
                        }
                    } else if (tag == 3002) {
                        // This is the mirror check: a sign time that is not after the stored
                        // dispatch time clears signTime and its label.
                        if (isSignTimeValid(date_str)) {
                            tvSignTime.setText(date_str);
                            signTime = date_str;
                        } else {
                            tvSignTime.setText("");
                            signTime = "";
                            util.createAlertDialog(SignForActivity.this, "您的签收时间有误。签收时间必须大于发车时间（" + departTime + "）。请您重新选择签收时间。").show();
                        }
                    }
                }
            }
        });

        // The flags enable year, month, day, hour and minute and hide seconds. The empty last
        // label matches the hidden field.
        timePickerViewBuilder.setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "")
                .U(true)
                .Y(Color.DKGRAY)
                .V(16)
                .setDate(initDate)
                .setRangDate(startDate, endDate)// 起始终止年月日设定
                .X(null)
        ;
        pvTime = timePickerViewBuilder.T();
        pvTime.u();
    }

    /**
     * Seal code rows backing SignForAdapter. Startup, server load and cache restore each pad it to
     * at least three entries with empty strings.
     */
    private ArrayList<String> mLSealList = new ArrayList<>();
    /**
     * The last accepted dispatch and sign times, in yyyy-MM-dd HH:mm:ss form. An empty or null
     * value means unset, which makes the opposite validity check pass.
     */
    private String departTime;
    private String signTime;

    /**
     * The parameter shadows the signTime field, so the candidate is compared with the departTime
     * field. The check is strict, so a sign time equal to the dispatch time is rejected.
     */
    private boolean isSignTimeValid(String signTime) {
        if (TextUtils.isEmpty(departTime)) {
            return true;
        }
        long departTimeMillis = Long.valueOf(util.toUnixSecondsString(departTime));
        long signTimeMillis = Long.valueOf(util.toUnixSecondsString(signTime));
        if (signTimeMillis > departTimeMillis) {
            return true;
        }
        return false;
    }

    /**
     * The parameter shadows the departTime field; the candidate must be strictly earlier than the
     * stored signTime. Both values go through util.toUnixSecondsString and are compared as longs.
     */
    private boolean isDepartTimeValid(String departTime) {
        if (TextUtils.isEmpty(signTime)) {
            return true;
        }
        long departTimeMillis = Long.valueOf(util.toUnixSecondsString(departTime));
        long signTimeMillis = Long.valueOf(util.toUnixSecondsString(signTime));
        if (signTimeMillis > departTimeMillis) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order, and the first failure shows an alert and stops. The order is:
     * mileage (driver types 0, 3 and 4 only), pieces, boards, sign time, dispatch time, seal codes
     * and their order, seal photo, goods photo, and at least one of the two bill pages.
     */
    private void validateAndCommit() {
        if (0 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER")) || 3 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER"))
                || 4 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER"))) {
            if (etLimt.getText().toString().equals("")) {
                util.createAlertDialog(SignForActivity.this, "请输入里程").show();
                return;
            }
        }
        if (etGoodsJianNum.getText().toString().equals("")) {
            util.createAlertDialog(SignForActivity.this, "请输入件数。如果没有，请填写0。").show();
            return;
        }

        if (etGoodsBanNum.getText().toString().equals("")) {
            util.createAlertDialog(SignForActivity.this, "请输入板数。如果没有，请填写0。").show();
            return;
        }
        if (tvSignTime.getText().toString().contains("选择") || TextUtils.isEmpty(tvSignTime.getText().toString())) {
            util.createAlertDialog(SignForActivity.this, "请选择签收时间").show();
            return;
        }
        if (tvDeparTime.getText().toString().contains("选择") || TextUtils.isEmpty(tvDeparTime.getText().toString())) {
            util.createAlertDialog(SignForActivity.this, "请选择发车时间").show();
            return;
        }

        //判断mixList是否为空
        String mixStr = getMixList();
        if (TextUtils.isEmpty(mixStr)) {
            util.createAlertDialog(SignForActivity.this, "请填写封车码").show();
        } else if (!adapter.isSequential()) {
            util.createAlertDialog(SignForActivity.this, "请按顺序填写封车码").show();
        } else if (imagePaths.get("SEALIMAGE") == null) {
            util.createAlertDialog(SignForActivity.this, "请上传施封照片").show();
        } else if (imagePaths.get("TAKEGOODS") == null) {
            util.createAlertDialog(SignForActivity.this, "请上传车厢装货照片").show();
        } else if ((imagePaths.get("BILLIMAGEONE") == null) && (imagePaths.get("BILLIMAGETWO") == null)) {
            util.createAlertDialog(SignForActivity.this, "请上传回单照片").show();
        } else {
            // The button stays disabled until an upload fails or the sign request returns.
            btnCommit.setEnabled(false);
            progressDialog.setContent("正在提交...");
            progressDialog.show();
            // Both flags are reset so that trySubmit waits for this attempt's two uploads.
            // BILLIMAGE is removed so a retry does not append to names joined by an earlier
            // attempt.
            imagesUploaded = false;
            billUploaded = false;
            mixFullPath.remove("BILLIMAGE");
            // The two uploads are started back to back without waiting; trySubmit runs from
            // whichever callback finishes second.
            uploadImages(imagePaths);
            uploadBillImages(mLBillPhotoList);
        }
    }

    /**
     * Sends every slot whose file still exists as one multipart request, using the slot key as the
     * field name. On status "1", each returned RAWNAME and FILENAME pair goes into mixFullPath.
     * Validation guarantees at least the seal and goods slots are present, so the map is not empty
     * on this path.
     */
    private void uploadImages(Map<String, String> imagePathMap) {
        String url = getString(R.string.server_url);
        String sUrl = url + "api/common/upload?";
        RequestParams params = new RequestParams(sUrl);
        params.setMultipart(true);
        if (imagePathMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : imagePathMap.entrySet()) {
            String key = entry.getKey();
            String path = entry.getValue();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    params.addBodyParameter(key, file);
                }
            }
        }
        HttpRequestHelper helper = new HttpRequestHelper(SignForActivity.this);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // This endpoint reports success in "status", while the order and sign
                    // endpoints use "state".
                    if ("1".equals(status)) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); ++i) {
                            JSONObject tempJsonObj = data.getJSONObject(i);
                            String file_name = tempJsonObj.getString("FILENAME");
                            String raw_name = tempJsonObj.getString("RAWNAME");
                            // 以上传时的参数名为键保存服务器返回的文件名
                            mixFullPath.put(raw_name, file_name);
                        }
                        imagesUploaded = true;
                        trySubmit();
                    } else {
                        // On failure, the progress dialog is closed and the button is re-enabled
                        // so the user can commit again. imagesUploaded stays false.
                        progressDialog.dismiss();
                        util.createAlertDialog(SignForActivity.this, message).show();
                        btnCommit.setEnabled(true);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    util.createAlertDialog(SignForActivity.this, getString(R.string.parsing_failed)).show();
                    btnCommit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Uploads the extra bill photos as fields BILLIMAGE0, BILLIMAGE1 and so on, by list index,
     * skipping missing files. The returned names are then joined into mixFullPath under BILLIMAGE.
     */
    private void uploadBillImages(List<String> mLBillImagePath) {
        if (mLBillImagePath != null && !mLBillImagePath.isEmpty()) {
            String url1 = getString(R.string.server_url);
            String sUrl1 = url1 + "api/common/upload?";
            RequestParams params1 = new RequestParams(sUrl1);
            params1.setMultipart(true);
            for (int i = 0; i < mLBillImagePath.size(); i++) {
                String path = mLBillImagePath.get(i);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        params1.addBodyParameter("BILLIMAGE" + i, file);
                    }
                }
            }
            HttpRequestHelper helper = new HttpRequestHelper(SignForActivity.this);
            helper.request(params1, false, new HttpRequestHelper.ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        if ("1".equals(status)) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); ++i) {
                                JSONObject tempJsonObj = data.getJSONObject(i);
                                String file_name = tempJsonObj.getString("FILENAME");
                                String raw_name = tempJsonObj.getString("RAWNAME");
                                // Names are appended in response order. For example, two items
                                // named f1 and f2 leave BILLIMAGE as "f1,f2".
                                if (mixFullPath.get("BILLIMAGE") == null) {
                                    mixFullPath.put("BILLIMAGE", file_name);
                                } else {
                                    String billPaths = mixFullPath.get("BILLIMAGE");
                                    billPaths += "," + file_name;
                                    mixFullPath.put("BILLIMAGE", billPaths);
                                }
                            }
                            billUploaded = true;
                            trySubmit();
                        } else {
                            progressDialog.dismiss();
                            util.createAlertDialog(SignForActivity.this, message).show();
                            btnCommit.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        util.createAlertDialog(SignForActivity.this, getString(R.string.parsing_failed)).show();
                        btnCommit.setEnabled(true);
                    }
                }
            });
        } else {
            // With no extra bill photos there is nothing to upload, so the flag is set directly.
            // trySubmit still waits for imagesUploaded.
            billUploaded = true;
            trySubmit();
        }
    }

    /**
     * Does nothing until both upload flags are true. It then joins the two bill page names: "a"
     * and "b" give "a,b", only "b" gives "b", and neither gives "".
     */
    private void trySubmit() {
        if (imagesUploaded && billUploaded) {
            String billImagePath;
            if (mixFullPath.get("BILLIMAGEONE") != null) {
                String str1 = mixFullPath.get("BILLIMAGEONE");
                billImagePath = str1;
            } else {
                billImagePath = "";
            }
            String pageTwoImagePath;
            if (mixFullPath.get("BILLIMAGETWO") != null) {
                String str1 = mixFullPath.get("BILLIMAGETWO");
                pageTwoImagePath = str1;
            } else {
                pageTwoImagePath = "";
            }
            String billFinalImage = "";
            if (TextUtils.isEmpty(billImagePath)) {
                if (TextUtils.isEmpty(pageTwoImagePath)) {
                    billFinalImage = "";
                } else {
                    billFinalImage = pageTwoImagePath;
                }
            } else {
                if (!TextUtils.isEmpty(pageTwoImagePath)) {
                    billFinalImage = billImagePath + "," + pageTwoImagePath;
                } else {
                    billFinalImage = billImagePath;
                }
            }
            String addressImages = "";
            if (mixFullPath.containsKey("BILLIMAGE")) {
                String str1 = mixFullPath.get("BILLIMAGE");
                addressImages = str1;
            }
            // The argument order is goods, seal, unseal, extra bill images, then bill pages,
            // matching submitSign's parameters.
            submitSign(mixFullPath.get("TAKEGOODS"),mixFullPath.get("SEALIMAGE"), mixFullPath.get("UNSEALIMAGE"), addressImages, billFinalImage);//提交运单并附照片
        }
    }

    /**
     * One dialog is shared by data loading, uploads, compression and submission, and each path
     * shows and dismisses it itself.
     */
    private MaterialDialog progressDialog;

    /**
     * Requires the WAYBILLDATA extra, because waybillData.get is called on it straight away. It
     * must run after spHelper and progressDialog are set, since fetchOrderDetails uses both.
     */
    private void loadIntentData() {
        mWaybillNumber = getIntent().getStringExtra("WAYBILLNUMBER");
        waybillData = (Map<String, String>) getIntent().getSerializableExtra("WAYBILLDATA");
        orderNo = waybillData.get("order_no");

        showTransportFields();
        fetchOrderDetails();
    }

    /**
     * Only ever shows the transport fields; for other driver types their visibility stays as the
     * layout sets it.
     */
    private void showTransportFields() {
        if ((0 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER")) || 3 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER"))
                || 4 == Integer.valueOf(waybillData.get("ISSOCIALDRIVER")))) {
            llTrans.setVisibility(View.VISIBLE);
        }
    }

    //从服务器获取运单详情数据
    private void fetchOrderDetails() {
        // Posts the stored phone and password, and passes the waybill number as ORDER_NO in the
        // query string.
        String sUrl = getResources().getString(R.string.server_url) + "api/wlpt/cdsorder/orderDetails?";
        RequestParams params = new RequestParams(sUrl);
        params.addBodyParameter("USERNAME", spHelper.getString("phone", null));
        params.addBodyParameter("PASSWORD", spHelper.getString("password", null));
        params.addQueryStringParameter("ORDER_NO", mWaybillNumber);
        HttpRequestHelper helper = new HttpRequestHelper(SignForActivity.this);
        util.requestWithDialog(SignForActivity.this, helper, progressDialog, "正在获取数据...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("state");
                    String message = jsonObject.getString("message");
                    // data is read before state is checked, so a reply without a data object goes
                    // to the parse-failure alert rather than showing its message.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if ("1".equals(status)) {
                        JSONObject waybillCost = data.getJSONObject("waybillCost");
                        costId = CommonTools.getJsonString(waybillCost, "COST_ID", "");
                        carId = data.getString("CAR_ID");
                        JSONArray orderList = data.getJSONArray("orderList");
                        // Reads the first order, so orderList must hold at least one element or a
                        // JSONException is raised.
                        JSONObject element = orderList.getJSONObject(0);
                        String sealingCodes = CommonTools.getJsonString(data, "SEALING_CODES", "");
                        if (TextUtils.isEmpty(sealingCodes)) {
                            Log.d("", "封车号为空");
                        } else {
                            mLSealList.clear();
                            // Server seal codes replace the rows only when SEALING_CODES is
                            // non-empty. Either way the list is then padded to three rows.
                            String[] array = sealingCodes.split(",");
                            for (int i = 0; i < array.length; i++) {
                                mLSealList.add(array[i]);
                            }
                        }
                        if (mLSealList.size() < 3) {
                            while (mLSealList.size() < 3) {
                                mLSealList.add("");
                            }
                        }
                        adapter = new SignForAdapter(SignForActivity.this, mLSealList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        fixListViewHeight(listView);
                        if (TextUtils.isEmpty(mWaybillNumber)){
                            LogUtil.log("mWaybillNumber 为空");
                            return;
                        }
                        // The local draft loads only after the server data, so a cached seal code
                        // list overrides the server one.
                        new LoadCacheTask().execute(mWaybillNumber);
                    } else {
                        util.createAlertDialog(SignForActivity.this, message).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(SignForActivity.this, getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    /**
     * Must run after view injection. It sets up the prefs, dialogs and adapters, and pads the seal
     * list to three empty rows until the server reply arrives.
     */
    private void initViews() {
        context = this;
        progressDialog = util.createLoadingDialog(this);
        tvTitle.setText("签收");
        spHelper = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        configPref = getSharedPreferences(SharedPrefNames.settingPrefsName, 0);
        imageChooseDialogWindow = new ImageChooseDialogWindow(this);
        loadIntentData();

        if (mLSealList.size() < 3) {
            while (mLSealList.size() < 3) {
                mLSealList.add("");
            }
        }
        adapter = new SignForAdapter(this, mLSealList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fixListViewHeight(listView);
        adapter1 = new SignForPicUploadAdapter(this, mLBillPhotoList, 4);
        gvGrid.setAdapter(adapter1);
        // Clicks reaching onValidClick run validation and commit; onRapidClick is empty, so clicks
        // arriving too quickly are dropped.
        btnCommit.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                validateAndCommit();
            }

            @Override
            protected void onRapidClick() {

            }
        });
    }

    /**
     * 计算所有子项高度之和，并为ListView赋予这个高度值，使其完整显示所有子项。
     */
    public void fixListViewHeight(ListView listView) {
        if (listView == null) {
            return;
        }
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        totalHeight += ((listView.getDividerHeight()) * (listAdapter.getCount() - 1));
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Saves the form as a FeeRecord draft keyed by the waybill number, storing local photo paths
     * rather than server names. Several fields are reused: boards go in status, pieces in count,
     * mileage in transportFee, bridge in otherFee and parking in adjustFee. Seal codes go in
     * carNo, photos in driverPhone, remark, vehicle, number and customer, and extra bill photos in
     * address. LoadCacheTask reads back the same mapping, so the two must change together.
     */
    private void saveToCache() {
        if (TextUtils.isEmpty(mWaybillNumber)){
            LogUtil.log("mWaybillNumber 为空");
            return;
        }
        String boardNum = etGoodsBanNum.getText().toString();
        String pieceNum = etGoodsJianNum.getText().toString();
        String mileage = etLimt.getText().toString();
        String bridge = etBrige.getText().toString();
        String parking = etParking.getText().toString();
        String deliverTime = tvDeparTime.getText().toString();
        // This local shadows the signTime field; it holds the label text, which may still be the
        // placeholder.
        String signTime = tvSignTime.getText().toString();
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setOrderNo(mWaybillNumber);
        if (!TextUtils.isEmpty(boardNum)) {
            feeRecord.setStatus(Integer.valueOf(boardNum));
        }
        if (!TextUtils.isEmpty(pieceNum)) {
            feeRecord.setCount(Integer.valueOf(pieceNum));
        }
        if (!TextUtils.isEmpty(mileage)) {
            feeRecord.setTransportFee(Double.valueOf(mileage));
        }

        if (!TextUtils.isEmpty(bridge)) {
            feeRecord.setOtherFee(Double.valueOf(bridge));
        }
        if (!TextUtils.isEmpty(parking)) {
            feeRecord.setAdjustFee(Double.valueOf(parking));
        }
        if (!TextUtils.isEmpty(deliverTime)) {
            if (!deliverTime.contains("选择")) {
                // Times are stored as the long parsed from util.toUnixSecondsString, and
                // LoadCacheTask turns them back with util.formatUnixTime.
                feeRecord.setStartTime(Long.parseLong(util.toUnixSecondsString(deliverTime)));
            }
        }
        if (!TextUtils.isEmpty(signTime)) {
            if (!signTime.contains("选择")) {
                feeRecord.setEndTime(Long.parseLong(util.toUnixSecondsString(signTime)));
            }
        }
        if (!TextUtils.isEmpty(getMixList())) {
            feeRecord.setCarNo(getMixList());
        }
        if (imagePaths.containsKey("SEALIMAGE")) {
            feeRecord.setDriverPhone(imagePaths.get("SEALIMAGE"));
        }
        if (imagePaths.containsKey("UNSEALIMAGE")) {
            feeRecord.setRemark(imagePaths.get("UNSEALIMAGE"));
        }
        if (imagePaths.containsKey("TAKEGOODS")) {
            feeRecord.setVehicle(imagePaths.get("TAKEGOODS"));
        }
        if (imagePaths.containsKey("BILLIMAGEONE")) {
            feeRecord.setNumber(imagePaths.get("BILLIMAGEONE"));
        }
        if (imagePaths.containsKey("BILLIMAGETWO")) {
            feeRecord.setCustomer(imagePaths.get("BILLIMAGETWO"));
        }

        // Bill photo paths are comma-joined, which LoadCacheTask splits again on ",".
        if (mLBillPhotoList.size() > 0) {
            String images = "";
            for (int i = 0; i < mLBillPhotoList.size(); i++) {
                if (TextUtils.isEmpty(images)) {
                    images = mLBillPhotoList.get(i);
                } else {
                    images += "," + mLBillPhotoList.get(i);
                }
            }
            feeRecord.setAddress(images);
        }
        // The uid from user prefs tags the draft, falling back to "defaultAdmin" when no uid is
        // stored.
        feeRecord.setPhone(spHelper.getString("uid", "defaultAdmin"));
        feeRecord.setUpdateTime(System.currentTimeMillis());
        FeeRecord[] feeRecordArray = new FeeRecord[1];
        feeRecordArray[0] = feeRecord;
        new SaveCacheTask().execute(feeRecordArray);
    }
    /**
     * Looks up the draft for mWaybillNumber off the main thread and fills the form in
     * onPostExecute. Any lookup exception, or a missing record, yields null and leaves the form
     * untouched.
     */
    private class LoadCacheTask extends AsyncTask<String,Void,FeeRecord>{
        @Override
        protected FeeRecord doInBackground(String... strings) {
            FeeRecord record = null;
            try {
                record = AppDatabaseHolder.getDatabase(getApplication()).signForDao().findByWaybillId(mWaybillNumber);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (record == null) {
                return null;
            }
            return record;
        }

        @Override
        protected void onPostExecute(FeeRecord feeRecord) {
            super.onPostExecute(feeRecord);
            if (feeRecord == null) return;
            // The numeric fields are always written, so a draft saved with empty inputs shows "0"
            // for counts and "0.0" for amounts.
            etGoodsBanNum.setText(Integer.valueOf(feeRecord.getStatus()).toString());
            etGoodsJianNum.setText(Integer.valueOf(feeRecord.getCount()).toString());
            etLimt.setText(Double.valueOf(feeRecord.getTransportFee()).toString());
            etBrige.setText(Double.valueOf(feeRecord.getOtherFee()).toString());
            etParking.setText(Double.valueOf(feeRecord.getAdjustFee()).toString());
            long startTime = feeRecord.getStartTime();
            // A zero time means none was stored. Non-zero values also set departTime and signTime
            // so the picker validity checks see them.
            if (startTime!=0){
                departTime = util.formatUnixTime(startTime);
                tvDeparTime.setText(departTime);
            }
            long endTime = feeRecord.getEndTime();
            if (endTime!=0){
                signTime =  util.formatUnixTime(endTime);
                tvSignTime.setText(signTime);
            }
            String carNumbers = feeRecord.getCarNo();
            // Cached seal codes replace the current rows and are padded to three. For example,
            // "A1,B2" becomes the rows A1, B2 and an empty one.
            if (!TextUtils.isEmpty(carNumbers)) {
                String[] numArray = carNumbers.split(",");
                if (numArray.length > 0) {
                    mLSealList.clear();
                }
                for (int i = 0; i < numArray.length; i++) {
                    mLSealList.add(numArray[i]);
                }
                if (mLSealList.size() < 3) {
                    int diff_value = 3 - mLSealList.size();
                    for (int i = 0; i < diff_value; i++) {
                        mLSealList.add("");
                    }
                }
                adapter = new SignForAdapter(SignForActivity.this, mLSealList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                fixListViewHeight(listView);
            }
            String photoContent = feeRecord.getDriverPhone();
            if (!TextUtils.isEmpty(photoContent)) {
                // Each photo is restored only if its file still exists, and it is put back into
                // imagePaths so it can be uploaded again.
                File imgFile = new File(photoContent);
                if (imgFile.exists()) {
                    Glide.with(SignForActivity.this).load(imgFile).into(ivShiFengPhoto);
                    imagePaths.put("SEALIMAGE", imgFile.getPath());
                }
            }
            photoContent = feeRecord.getRemark();
            if (!TextUtils.isEmpty(photoContent)) {
                File imgFile = new File(photoContent);
                if (imgFile.exists()) {
                    Glide.with(SignForActivity.this).load(imgFile).into(ivJieFengPhoto);
                    imagePaths.put("UNSEALIMAGE", imgFile.getPath());
                }
            }
            photoContent = feeRecord.getVehicle();
            if (!TextUtils.isEmpty(photoContent)) {
                File imgFile = new File(photoContent);
                if (imgFile.exists()) {
                    Glide.with(SignForActivity.this).load(imgFile).into(ivCarsGoods);
                    imagePaths.put("TAKEGOODS", imgFile.getPath());
                }
            }
            photoContent = feeRecord.getNumber();
            if (!TextUtils.isEmpty(photoContent)) {
                File imgFile = new File(photoContent);
                if (imgFile.exists()) {
                    Glide.with(SignForActivity.this).load(imgFile).into(pageOnePhoto);
                    imagePaths.put("BILLIMAGEONE", imgFile.getPath());
                }
            }
            photoContent = feeRecord.getCustomer();
            if (!TextUtils.isEmpty(photoContent)) {
                File imgFile = new File(photoContent);
                if (imgFile.exists()) {
                    Glide.with(SignForActivity.this).load(imgFile).into(pageTwoPhoto);
                    imagePaths.put("BILLIMAGETWO", imgFile.getPath());
                }
            }
            //billImages
            photoContent = feeRecord.getAddress();
            if (!TextUtils.isEmpty(photoContent)) {
                // Restored bill paths are appended to the list without clearing it first.
                String[] images = photoContent.split(",");
                for (int i = 0; i < images.length; i++) {
                    File imgFile = new File(images[i]);
                    if (imgFile.exists()) {
                        mLBillPhotoList.add(imgFile.getPath());
                    }
                }
                if (mLBillPhotoList.size() > 0) {
                    adapter1.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Inserts the draft when none exists for the waybill number, and updates it otherwise. The
     * lookup and write run on the background thread.
     */
    private class SaveCacheTask extends AsyncTask<FeeRecord, Void, Void> {
        @Override
        protected Void doInBackground(FeeRecord... feeRecords) {
            FeeRecord record = AppDatabaseHolder.getDatabase(getApplication()).signForDao().findByWaybillId(mWaybillNumber);
            if (record == null) {
                AppDatabaseHolder.getDatabase(getApplication()).signForDao().insert(feeRecords[0]);
            } else {
                AppDatabaseHolder.getDatabase(getApplication()).signForDao().update(feeRecords[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Removes the draft after a successful sign. delete is given a new FeeRecord carrying only the
     * order number, and only when a stored record is found.
     */
    private class UpdateCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            FeeRecord feeRecord = new FeeRecord();
            feeRecord.setOrderNo(mWaybillNumber);
            FeeRecord record = AppDatabaseHolder.getDatabase(getApplication()).signForDao().findByWaybillId(mWaybillNumber);
            if (record != null) {
                AppDatabaseHolder.getDatabase(getApplication()).signForDao().delete(feeRecord);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Re-checks the server names for the seal, goods and bill images, since a slot can be missing
     * even after its upload returned. A bill image string shorter than 5 characters is refused.
     * Otherwise it posts the full sign request with credentials, counts, cost id, transport fields
     * and the last stored location from user prefs.
     */
    private void submitSign(String takeGoods, String imgStrSealing, String imgStrUnsealing, String addressImages, String wayBillImage) {
        if (TextUtils.isEmpty(imgStrSealing)) {
            progressDialog.dismiss();
            btnCommit.setEnabled(true);
            util.createAlertDialog(SignForActivity.this, "请上传施封照片").show();
            return;
        }
        if (TextUtils.isEmpty(takeGoods)) {
            progressDialog.dismiss();
            btnCommit.setEnabled(true);
            util.createAlertDialog(SignForActivity.this, "请上传车厢装货照片").show();
            return;
        }
        if (TextUtils.isEmpty(wayBillImage) || wayBillImage.length() < 5) {
            progressDialog.dismiss();
            btnCommit.setEnabled(true);
            util.createAlertDialog(SignForActivity.this, "请上传回单照片").show();
            return;
        }
        String url2 = getString(R.string.server_url);
        String sUrl = url2 + "api/wlpt/cdsorder/confirmSignOrder?";
        RequestParams params = new RequestParams(sUrl);
        params.addBodyParameter("USERNAME", spHelper.getString("phone", null));
        params.addBodyParameter("PASSWORD", spHelper.getString("password", null));
        params.addBodyParameter("WAYBILL_NUMBER", mWaybillNumber);//运单号
        params.addBodyParameter("ORDER_NO", orderNo);
        params.addBodyParameter("SEALING_CODES", getMixList());//封车码
        params.addBodyParameter("EVIDENCE_IMG", takeGoods);
        params.addBodyParameter("SEAL_CAR_IMG", imgStrSealing);
        params.addBodyParameter("DOCUMENT_IMG", addressImages);
        params.addBodyParameter("SIGN_IMG", wayBillImage);
        params.addBodyParameter("PIECE_NO", etGoodsJianNum.getText().toString());//件数
        params.addBodyParameter("BOARD_NO", etGoodsBanNum.getText().toString());//板数
        params.addBodyParameter("COST_ID", costId);//费用编号
        addTransportParams(params);
        // The unseal photo is optional and its field is sent only when a name exists.
        if (!TextUtils.isEmpty(imgStrUnsealing)) {
            params.addBodyParameter("UNSEAL_CAR_IMG", imgStrUnsealing);
        }

        params.addBodyParameter("TRACE_LON", spHelper.getString("longitude", ""));//经度
        params.addBodyParameter("TRACE_LAT", spHelper.getString("latitude", ""));//纬度
        params.addBodyParameter("TRACE_PROVINCE", spHelper.getString("current_province", ""));//当前位置省
        params.addBodyParameter("TRACE_CITY", spHelper.getString("current_city", ""));//当前位置市
        params.addBodyParameter("TRACE_DISTRICT", spHelper.getString("current_district", ""));//当前位置区
        // The street name and street number are concatenated with no separator between them.
        params.addBodyParameter("TRACE_ADDRESS", spHelper.getString("current_street", "") + spHelper.getString("current_streetnumber", ""));//当前位置详细街道位置

        HttpRequestHelper helper = new HttpRequestHelper(SignForActivity.this);
        util.requestWithDialog(SignForActivity.this, helper, progressDialog, "正在提交...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                btnCommit.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("state");
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if ("1".equals(status)) {
                        CustomToast signOK = new CustomToast(SignForActivity.this);
                        signOK.showMessage("签收成功！");
                        // Setting signedOff stops onStop from saving the draft again after
                        // UpdateCacheTask has removed it.
                        signedOff = true;
                        if (TextUtils.isEmpty(mWaybillNumber)){
                            LogUtil.log("mWaybillNumber 为空");
                        }else {
                            new UpdateCacheTask().execute();
                        }
                        finish();
                    } else {
                        util.createAlertDialog(SignForActivity.this, message).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(SignForActivity.this, getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    /**
     * Set before compressImage is called to show where the image came from: 1001 for the request
     * code 0 result and 1002 for request code 1. compressImage returns without doing anything for
     * any other value.
     */
    private int picSource;

    private boolean imagesUploaded;
    private boolean billUploaded;
    private boolean signedOff;

    // 拍照或者打开图片后结果回调

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2002:// 扫码结果
                    final HmsScan hmsScan = data.getParcelableExtra("scanResult");
                    if (TextUtils.isEmpty(hmsScan.toString())) {
                        util.createAlertDialog(SignForActivity.this, "请扫描正确的条码或二维码").show();
                    } else {
                        // The scanned showResult replaces the row chosen earlier through
                        // scanIndex, and the adapter is rebuilt so the row shows it.
                        mLSealList.set(scanIndex, hmsScan.showResult);
                        adapter = new SignForAdapter(SignForActivity.this, mLSealList);
                        listView.setAdapter(adapter);
                        fixListViewHeight(listView);
                    }
                    break;

                case 1:// 从相册选取
                    picSource = 1002;
                    if ((data != null) && (data.getData() != null) && (!ImageFileUtil.isPathEmpty(SignForActivity.this, data.getData()))) {
                        // The previous file for the same slot is deleted before compressing the
                        // new one. For the BILLIMAGE prefix, imagePaths has no entry, so the old
                        // path is null.
                        String oldImagePath = imagePaths.get(ImageFileUtil.imageNamePrefix);
                        ImageFileUtil.deleteFile(oldImagePath);
                        compressImage(data.getData());//压缩图片
                    }
                    break;

                case 0://拍照成功
                    picSource = 1001;
                    // The capture URI is static on ImageFileUtil, and its image must pass
                    // prepareImagePath before compression starts.
                    if ((ImageFileUtil.captureUri != null) && ImageFileUtil.prepareImagePath(this, ImageFileUtil.captureUri)) {
                        Log.d("SignForActivity", "true");
                        String oldImagePath1 = imagePaths.get(ImageFileUtil.imageNamePrefix);
                        ImageFileUtil.deleteFile(oldImagePath1);
                        compressImage(ImageFileUtil.captureUri);//压缩图片
                    }
                    break;
            }
        }
    }

    // 压缩图片
    public void compressImage(Uri uri) {
        File imgFile = null;
        if (picSource == 1001) {//拍照选取的图片
            imgFile = new File(ImageFileUtil.getCapturedImagePath(this));
        } else if (picSource == 1002) {//从相册选取的图片
            imgFile = new File(ImageFileUtil.getPathFromUri(this, uri));
        } else {
            return;
        }
        Luban.Builder lubanBuilder = Luban.with(context).load(imgFile);
        lubanBuilder.ignoreBy(100);
        lubanBuilder.j(ImageFileUtil.getZipImageDir(this));
        lubanBuilder.setCompressListener(new OnCompressListener() {
                           @Override
                           public void onSuccess(File file) {
                               progressDialog.dismiss();
                               // The slot is decided by the static prefix at the time compression
                               // finishes, so it must not change while Luban is running.
                               if (ImageFileUtil.imageNamePrefix.equals("SEALIMAGE")) {//施封照片
                                   imagePaths.put("SEALIMAGE", file.getPath());
                                   Glide.with(context).load(file).into(ivShiFengPhoto);
                               } else if (ImageFileUtil.imageNamePrefix.equals("UNSEALIMAGE")) {//解封照片
                                   imagePaths.put("UNSEALIMAGE", file.getPath());
                                   Glide.with(context).load(file).into(ivJieFengPhoto);
                               }else if (ImageFileUtil.imageNamePrefix.equals("TAKEGOODS")) {//车厢装货照片
                                   imagePaths.put("TAKEGOODS", file.getPath());
                                   Glide.with(context).load(file).into(ivCarsGoods);
                               } else if (ImageFileUtil.imageNamePrefix.equals("BILLIMAGEONE")) {//回单照片1
                                   imagePaths.put("BILLIMAGEONE", file.getPath());
                                   Glide.with(context).load(file).into(pageOnePhoto);
                               } else if (ImageFileUtil.imageNamePrefix.equals("BILLIMAGETWO")) {//回单照片2
                                   imagePaths.put("BILLIMAGETWO", file.getPath());
                                   Glide.with(context).load(file).into(pageTwoPhoto);
                               } else if (ImageFileUtil.imageNamePrefix.equals("BILLIMAGE")) {
                                   // An extra bill photo is appended to the grid's list, and the
                                   // grid is flagged with setNeedBroadcast before the adapter
                                   // refresh.
                                   gvGrid.setNeedBroadcast(true);
                                   mLBillPhotoList.add(file.getPath());
                                   adapter1.notifyDataSetChanged();
                               }
                           }

                           @Override
                           public void onError(Throwable e) {
                               e.printStackTrace();
                               progressDialog.dismiss();
                               CustomToast customToast = new CustomToast(SignForActivity.this);
                               customToast.showMessage("处理失败，请重新选择图片!！");
                           }

                           @Override
                           public void onStart() {
                               progressDialog.setContent("加载中...");
                               progressDialog.show();
                           }
                       }
        );
        lubanBuilder.g();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_for);
        x.view().inject(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.dorvotro.logistics.driver.SCROLL_BOTTOM_ACTION");
        registerReceiver(scrollReceiver, intentFilter);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scrollReceiver);
    }

    /**
     * Index of the seal row awaiting a scan result; it starts at the first row.
     */
    private int scanIndex = 0;

    /**
     * Scrolls the page to the bottom whenever a broadcast with the SCROLL_BOTTOM action arrives.
     */
    private BroadcastReceiver scrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!signedOff) {
            saveToCache();
        }
    }
}
