/*
 * Static helpers for the app's screens: they format dates, timestamps, money and distances, turn
 * numeric status codes into Chinese labels or styled TextViews, build MaterialDialog instances,
 * and start other apps by intent. The class holds no fields, so no state is shared between calls,
 * and formatters and dialogs are created fresh inside each method. Some helpers build on others:
 * requestWithDialog relies on isActivityOnTop and createAlertDialog, formatSignedYuan goes through
 * formatYuan and formatThousands, formatDistance goes through formatDecimal, and weekMondayMillis
 * goes through toUnixSecondsString. Depending on the method, bad input either comes back as a
 * fallback value such as "", "0", "-" or 0, or throws to the caller.
 */
package cn.com.dorvotro.logistics.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.com.dorvotro.logistics.adapter.StringTypeAdapterFactory;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.FssRoleEntity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class util {
    /**
     * 获取周日日期
     */
    public static String formatWeekSunday(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // The first day of the week is set to Monday before DAY_OF_WEEK is changed, so SUNDAY
        // resolves to the end of the week that holds timeMillis; a Wednesday input gives the
        // Sunday after it, not the one before.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(timeMillis);

        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return sdf.format(cal.getTime());
    }
    public static String formatUnixTime(long seconds){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
        // The input is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects; 90 seconds becomes 90,000 ms. The output uses the device's default time zone.
        return sdf.format(new Date(seconds * 1000)) ;
    }

    public static void hideKeyboard(Activity activity) {
        // The decor view's window token is used so the keyboard is hidden whichever view holds
        // focus; HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isActivityOnTop(Activity context) {
        // Compares the activity's own fully qualified class name with the top activity of the
        // newest task.
        return isActivityClassOnTop(context, context.getClass().getName());
    }

    public static boolean isActivityClassOnTop(Activity context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested; its topActivity class name must match exactly. A
        // null context, an empty name or an empty task list all give false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName topCn = list.get(0).topActivity;
            return className.equals(topCn.getClassName());
        }
        return false;
    }

    /**
     * 判断用户是否含有司机角色
     */
    public static boolean hasDriverRole(Context context) {
        SharedPreferences mUserPrefs = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);
        // The roles are kept as a JSON array string under "fss_role" in the user-info preferences;
        // when the key is missing the default "" makes the method return false.
        String fssRoleStr = mUserPrefs.getString("fss_role", "");
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
        if (TextUtils.isEmpty(fssRoleStr)) {
            return false;
        }
        try {
            // Returns true at the first entry whose role id is 4. An empty array, or any exception
            // while parsing or reading the result, gives false.
            FssRoleEntity[] roleList = gson.fromJson(fssRoleStr, FssRoleEntity[].class);
            if (roleList.length > 0) {
                for (int i = 0; i < roleList.length; i++) {
                    if (roleList[i].getRoleId() == 4) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否安装了微信
     */
    public static boolean isWeChatInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        // Matches each installed package name exactly against com.tencent.mm; a null list counts
        // as not installed.
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 高德地图终点导航
     */
    public static void startAmapRoute(Activity context, String latitude, String longitude, String name) {
        // Latitude, longitude and name must all be non-empty; otherwise a toast is shown and no
        // intent is sent.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(name)) {
            showToast(context, "终点信息不能为空");
            return;
        }
        if (!CommonTools.isAppInstalled(context, "com.autonavi.minimap")) {
            showToast(context, "请您先安装高德地图app");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // Checking for the app first keeps startActivity from throwing when nothing handles the
        // amapuri scheme. The name's % & # are escaped before it is concatenated into the URI.
        intent.setData(Uri.parse("amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude + "&dname=" + name.replace("%", "%25").replace("&", "%26").replace("#", "%23") + "&dev=" + 1 + "&t=" + 0));
        context.startActivity(intent);
    }

    /**
     * 百度地图终点导航
     */
    public static void startBaiduRoute(Activity context, String latitude, String longitude, String name) {

        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(name)) {
            showToast(context, "终点信息不能为空");
            return;
        }
        if (!CommonTools.isAppInstalled(context, "com.baidu.BaiduMap")) {
            showToast(context, "请您先安装百度地图app");
            return;
        }
        //加载百度地图
        Intent intent = new Intent();
        // '%' is escaped first so the '%' in later escapes is not escaped again ("a&b" becomes
        // "a%26b", not "a%2526b"). '|' is also escaped because it separates name from latlng in
        // the destination value, so "A|B" becomes "A%7CB". coord_type=bd09ll names the coordinate
        // system that latitude and longitude must already be in.
        intent.setData(Uri.parse("baidumap://map/direction?destination=name:"+name.replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("|", "%7C")+"|latlng:"+latitude+","+longitude+"&coord_type=bd09ll&mode=driving&src=cn.com.dorvotro.logistics.driver"));
        context.startActivity(intent);
    }

    /**
     * Only installs the start and error callbacks; it neither sends the request nor closes the
     * dialog on success, so the caller has to dismiss it on that path. Both callbacks check
     * isActivityOnTop so no dialog is shown over, or by, an activity that is no longer in front.
     */
    public static void requestWithDialog(final Activity context, HttpRequestHelper requestHelper, final MaterialDialog dialog, final String msg) {
        requestHelper.setStartCallback(new HttpRequestHelper.StartCallback() {
            @Override
            public void onStart() {
                if (isActivityOnTop(context)) {
                    dialog.setContent(msg);
                    dialog.show();
                }
            }
        });

        requestHelper.setErrorCallback(new HttpRequestHelper.ErrorCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isActivityOnTop(context)) {
                    dialog.dismiss();
                    // The loading dialog is dismissed before the failure alert is built, so the
                    // two never stack; the isOnCallback flag is not used.
                    util.createAlertDialog(context, context.getString(R.string.request_failed)).show();
                }
            }
        });
    }

    /**
     * 设置异常原因
     */
    public static void setIncidentText(TextView cancelReasonTv, int incidentType) {
        // Incident codes 0 to 5 each get a fixed label; any other value leaves the TextView's
        // current text unchanged.
        switch (incidentType) {
            case 0:
                cancelReasonTv.setText("道路拥堵");
                break;
            case 1:
                cancelReasonTv.setText("仓库爆仓");
                break;
            case 2:
                cancelReasonTv.setText("交通事故");
                break;
            case 3:
                cancelReasonTv.setText("车辆故障");
                break;
            case 4:
                cancelReasonTv.setText("单据缺失");
                break;
            case 5:
                cancelReasonTv.setText("其他");
                break;
        }
    }

    /**
     * 设置订单状态text
     */
    public static void setOrderStatusText(Context context, TextView textView, int orderStatus) {
        // Codes without a case leave the view untouched. Only -16 changes the text color, so the
        // other codes keep whatever color the view already had, including a red left over when a
        // recycled view last showed -16.
        switch (orderStatus) {
            case 1:
                textView.setText("已派单");
                break;
            case 2:
                textView.setText("已接单");
                break;
            case 3:
                textView.setText("已发车");
                break;
            case 5:
                textView.setText("已部分提货");
                break;
            case 7:
                textView.setText("已提货");
                break;
            case 9:
                textView.setText("已部分到达");
                break;
            case 11:
                textView.setText("已到达");
                break;
            case 13:
                textView.setText("已部分签收");
                break;
            case 15:
                textView.setText("已签收");
                break;
            case 16:
                textView.setText("审核通过");
                break;
            case -1:
                textView.setText("已取消");
                break;
            case -16:
                textView.setText("审核不通过");
                textView.setTextColor(Color.RED);
                break;
        }
    }
    /**
     * 设置订单状态
     */
    public static void setOrderStatusStyle(Context context, TextView textView, int orderStatus) {
        // Uses the same labels as setOrderStatusText and adds a background by stage: codes 1 to 3
        // and -16 share one color, 5 to 11 share another, 13 and 15 a third, while 16 and -1 each
        // have their own. Unknown codes change neither text nor background.
        switch (orderStatus) {
            case 1:
                textView.setText("已派单");
                textView.setBackgroundColor(context.getResources().getColor(R.color.text_orange_yellow));
                break;
            case 2:
                textView.setText("已接单");
                textView.setBackgroundColor(context.getResources().getColor(R.color.text_orange_yellow));
                break;
            case 3:
                textView.setText("已发车");
                textView.setBackgroundColor(context.getResources().getColor(R.color.text_orange_yellow));
                break;
            case 5:
                textView.setText("已部分提货");
                textView.setBackgroundColor(context.getResources().getColor(R.color.btn_title_right));
                break;
            case 7:
                textView.setText("已提货");
                textView.setBackgroundColor(context.getResources().getColor(R.color.btn_title_right));
                break;
            case 9:
                textView.setText("已部分到达");
                textView.setBackgroundColor(context.getResources().getColor(R.color.btn_title_right));
                break;
            case 11:
                textView.setText("已到达");
                textView.setBackgroundColor(context.getResources().getColor(R.color.btn_title_right));
                break;
            case 13:
                textView.setText("已部分签收");
                textView.setBackgroundColor(context.getResources().getColor(R.color.text_color_deep_green));
                break;
            case 15:
                textView.setText("已签收");
                textView.setBackgroundColor(context.getResources().getColor(R.color.text_color_deep_green));
                break;
            case 16:
                textView.setText("审核通过");
                textView.setBackgroundColor(context.getResources().getColor(R.color.blue_bg));
                break;
            case -1:
                textView.setText("已取消");
                textView.setBackgroundColor(context.getResources().getColor(R.color.white_line));
                break;
            case -16:
                textView.setText("审核不通过");
                textView.setBackgroundColor(context.getResources().getColor(R.color.text_orange_yellow));
                break;
        }
    }

    /**
     * 吐司
     */
    public static void showToast(Context context, String msg){
        // A null context or an empty message does nothing, so callers may pass either without
        // checking.
        if (context != null && !TextUtils.isEmpty(msg)) {
            new CustomToast(context).showMessage(msg);
        }
    }
    /**
     * 打开微信
     */
    public static void openWeChat(Context context){
        // The launcher component is named explicitly. FLAG_ACTIVITY_NEW_TASK is needed because the
        // context may not be an Activity, and starting an activity from any other context requires
        // a new task.
        if (isWeChatInstalled(context)) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } else {
            new CustomToast(context).showMessage("您未安装微信！");
        }
    }

    /**
     * 格式化为千分位
     */
    public static String formatThousands(String str){
        // ",###" groups integer digits and keeps no fraction, rounding half-even: "1234567" gives
        // "1,234,567", "1234.6" gives "1,235". Non-numeric input throws NumberFormatException, and
        // the separator follows the default locale.
        DecimalFormat decimalFormat=new DecimalFormat(",###");//格式化
        return decimalFormat.format(Double.parseDouble(str));//返回String类型
    }
    /**
     *  电话号码 中间 隐藏成 ****
     */
    public static String maskMiddleDigits(String mobile) {
        // Input must be longer than 6 characters; otherwise the result is "0". Indices 3 to 6
        // become '*': "13812345678" gives "138****5678", and a 7-character "1234567" gives
        // "123****".
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 6){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mobile.length(); i++) {
                char c = mobile.charAt(i);
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }else {
            return "0";
        }
    }

    /**
     * 显示 alert dialog
     */
    public  static MaterialDialog createAlertDialog(Activity activity,String msg) {
        // Builds the dialog without showing it, so callers call show(). The single positive button
        // has no click callback.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder
                .content(msg)
                .title("提示")
                .titleColor(activity.getResources().getColor(R.color.black_title))
                .backgroundColor(activity.getResources().getColor(R.color.white))
                .contentColor(activity.getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER)
                .positiveText("知道了");
        return builder.build();
    }
    /**
     * 显示 alert dialog
     * 点击按钮后执行 activity.finish()
     */
    public static MaterialDialog createFinishDialog(final Activity activity, String msg) {
        // Same appearance as createAlertDialog, but the positive button finishes the activity, so
        // use it only where leaving the screen is the intended result.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder
                .content(msg)
                .title("提示")
                .titleColor(activity.getResources().getColor(R.color.black_title))
                .backgroundColor(activity.getResources().getColor(R.color.white))
                .contentColor(activity.getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER)
                .positiveText("知道了")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.finish();
                    }
                });
        return builder.build();
    }
    /**
     * 显示 loading dialog
     */
    public static MaterialDialog createLoadingDialog(Activity activity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // progress(true, 0) gives an indeterminate spinner with no text until setContent is
        // called, as requestWithDialog does.
        builder.progress(true, 0)
                .backgroundColor(activity.getResources().getColor(R.color.white))
                .contentColor(activity.getResources().getColor(R.color.gray_text1));
        MaterialDialog loadingDialog = builder.build();
        // Back presses and outside touches cannot close it, so code must dismiss it on every
        // outcome of the work it covers.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    /**
     * 分转元字符串
     */
    public static String formatYuan(String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            return "￥0";
        }
        // The input is in cents, so it is divided by 100; String.valueOf(double) then decides the
        // digits after the point. "123456" gives 1234.56, so "￥1,234.56"; "100" gives 1.0, so
        // "￥1.0"; "-250" gives "￥-2.5".
        double value=Double.valueOf(strValue)/100;
        String valueStr=String.valueOf(value);
        String[] values = valueStr.split("\\.");
        if(values != null){
            // Only the integer part goes through formatThousands, because that format would drop
            // the fraction.
            return "￥" + formatThousands(values[0]) + "." + values[1];
        }else {
            return "￥0";
        }
    }

    /**
     * 两点间相距 距离（m）
     */
    public static double calculateDistance(LatLng locationA,LatLng locationB){
        // Spherical law of cosines: acos(cos φ1·cos φ2·cos Δλ + sin φ1·sin φ2) times a 6,371 km
        // radius expressed in metres. radLat1 and radLat2 hold the longitudes in radians, and
        // their difference is Δλ. Two points on the equator 1° of longitude apart give l = cos 1°,
        // about 0.017453 rad, so roughly 111,195 m.
        double radLat1=(locationA.longitude*Math.PI)/180;
        double radLat2=(locationB.longitude*Math.PI)/180;
        double l=Math.cos((locationA.latitude*Math.PI)/180)*Math.cos((locationB.latitude*Math.PI)/180)* Math.cos(radLat1-radLat2)+Math.sin((locationA.latitude*Math.PI)/180)*Math.sin((locationB.latitude*Math.PI)/180);
        return 6371*1000*Math.acos(l);
    }

    /**
     * 米 转 公里，保留两位小数
     */
    public static String formatDistance(double meters) {
        // Metres to kilometres with two decimals: 1234.0 gives "1.23", while exactly 0 gives "0".
        return formatDecimal(meters / 1000);
    }

    /**
     * 毫秒时间戳 转 MM.dd
     */
    public static String formatMonthDay(long timesLong) {
        // Input is milliseconds, formatted in the default time zone; use formatShortDate for
        // second-based strings.
        SimpleDateFormat sdr = new SimpleDateFormat("MM.dd");
        String times = sdr.format(new Date(timesLong));
        return times;
    }
    /**
     * 10位unix时间戳 转 月日
     */
    public static String formatShortDate(String time) {
        if(TextUtils.isEmpty(time)){
            return "";
        }
        SimpleDateFormat sdr = new SimpleDateFormat("MM-dd");
        // The string must be an int-range integer: Integer.parseInt throws NumberFormatException
        // otherwise. Multiplying by 1000L makes the product a long, so it cannot overflow; 86400
        // becomes 86,400,000 ms.
        Long lcc = Long.valueOf(time);
        int i = Integer.parseInt(time);
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }
    /**
     * 10位unix时间戳 转 月日 时分
     */
    public static String formatShortDateTime(String time) {
        if(TextUtils.isEmpty(time)){
            return "";
        }
        // Same parsing and range rules as formatShortDate, with hours and minutes added to the
        // output.
        SimpleDateFormat sdr = new SimpleDateFormat("MM-dd HH:mm");
        Long lcc = Long.valueOf(time);
        int i = Integer.parseInt(time);
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }
    /**
     * 分转元字符串 带正负符号
     */
    public static String formatSignedYuan(String strValue) {
        if (TextUtils.isEmpty(strValue)) {
            return "￥0";
        }
        // Positive amounts get a leading "+": "250" gives "+￥2.5". Zero, including "0.0", gives
        // "￥0". Negatives keep the minus that formatYuan places after the currency sign.
        // Non-numeric input throws NumberFormatException.
        if(Double.valueOf(strValue) > 0){
            return "+" + formatYuan(strValue);
        }else if(Double.valueOf(strValue) == 0){
            return "￥" + "0";
        }else {
            return formatYuan(strValue);
        }
    }

    /**
     * 根据字典值获取字典标签
     * 添加了默认值
     */
    public static String getDictLabel(Activity activity,String type){
        // Scans the cached dictionary array in order, comparing each entry's int "dictValue" with
        // type parsed as an int. The first match returns its "dictLabel", with "--" passed as the
        // default. Parse errors are caught per entry, so a non-numeric type fails on every entry
        // and the method ends with "".
        DictCache dictCache = DictCache.getInstance(activity.getApplication());
        JSONArray dict = dictCache.getDictArray();
        for (int i = 0; i < dict.length(); i++) {
            try {
                JSONObject jsonObj = dict.getJSONObject(i);
                int sort = jsonObj.getInt("dictValue");
                if(sort == Integer.valueOf(type)){
                    return CommonTools.getJsonString(jsonObj, "dictLabel", "--");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 根据 审批状态 获取text
     */
    public static String getApproveStatusText(String type){
        int status = 0 ;
        try{
            // Null or non-numeric input is caught here and reported as "未知", the same label as an
            // unknown code.
            status = Integer.valueOf(type);
        }catch (Exception e){
            return "未知";
        }
        switch (status){
            case 0:return "新建";
            case 1:return "待审批";
            case 2:return "审批不通过";
            case 3:return "延期支付";
            case 4:return "审批通过，待支付";
            case 5:return "已付款";
            default:return "未知";
        }
    }

    /**
     * 根据 支付方式 获取text
     */
    public static String getPayTypeName(String payType){
        int status = 0 ;
        try{
            // Codes 0 to 5 and 7 have labels; 6, like any other unlisted value, falls to "未知".
            status = Integer.valueOf(payType);
        }catch (Exception e){
            return "未知";
        }
        switch (status){
            case 0:return "现金";
            case 1:return "油卡";
            case 2:return "汇票";
            case 3:return "支票";
            case 4:return "银行卡";
            case 5:return "微信";
            case 7:return "支付宝";
            default:return "未知";
        }
    }


    /**
     * yyyy-MM-dd HH:mm:ss 转 yyyy-MM-dd HH:mm
     */
    public static String formatDateTimeToMinute(String time) {
        if(TextUtils.isEmpty(time)){
            return "-" ;
        }
        // Parses the full seconds pattern, then reformats without seconds, so "08:30:15" becomes
        // "08:30". Empty input gives "-", and unparseable input gives "" because dataSStr keeps
        // its initial value. parse reads from the start and ignores trailing text.
        SimpleDateFormat originSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dataSStr = "";
        try {
            Date data = originSdf.parse(time);
            long dataL = data.getTime();
            dataSStr = newSdf.format(new Date(dataL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转 MM月dd日 HH:mm
     */
    public static String formatChineseDateTime(String time) {
        if(TextUtils.isEmpty(time)){
            return "-" ;
        }
        SimpleDateFormat originSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Same flow as formatDateTimeToMinute, but the output swaps the year for Chinese month and
        // day markers.
        SimpleDateFormat newSdf = new SimpleDateFormat("MM月dd日 HH:mm");
        String dataSStr = "";
        try {
            Date data = originSdf.parse(time);
            long dataL = data.getTime();
            dataSStr = newSdf.format(new Date(dataL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSStr;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转 10位 秒级 unix 时间戳
     */
    public static String toUnixSecondsString(String time) {
        // Keeping the first 10 characters drops the last three digits, which equals dividing by
        // 1000 only while the millisecond value has exactly 13 digits. A null or unparseable
        // string, or a value shorter than 10 characters, throws inside the try and yields "".
        SimpleDateFormat originSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String dataSStr = "";
        try {
            Date data = originSdf.parse(time);
            long dataL = data.getTime();
            dataSStr = String.valueOf(dataL).substring(0,10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSStr;
    }
    /**
     * yyyy-MM-dd HH:mm:ss 转 unix 时间戳(毫秒级)
     */
    public static long parseDateTimeMillis(String time) {
        // Returns 0 both for empty and for unparseable input, so callers cannot tell the two
        // apart.
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat originSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date data = originSdf.parse(time);
            return data.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * yyyy-MM-dd 转 unix 时间戳(毫秒级)
     */
    public static long parseDateMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // Locale.CHINA sets the locale, not the time zone, so the result is midnight of that day
        // in the device's default zone.
        SimpleDateFormat originSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return originSdf.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * yyyy-MM-dd HH:mm 转 10位 秒级 unix 时间戳
     */
    public static String parseMinuteToUnixSeconds(String time) {
        // Minute-precision variant of toUnixSecondsString, with the same 10-character truncation
        // and "" on failure. A null input also gives "", because parse throws inside the try.
        SimpleDateFormat originSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String dataSStr = "";
        try {
            Date data = originSdf.parse(time);
            long dataL = data.getTime();
            dataSStr = String.valueOf(dataL).substring(0,10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSStr;
    }

    /**
     * 格式化 只保留两位小数
     */
    public static String formatDecimal(double data) {
        // Exactly zero returns "0" instead of "0.00". Other values round half-even to two places:
        // 1.234 gives "1.23", and a nonzero 0.001 still gives "0.00".
        if (data - 0 == 0) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(data);
    }


    /**
     * 获取出发城市
     */
    public static String getFromCity(Map<String, String> map){
        // Returns the first non-empty value among from_alias, from_city and FROM_ADDR_ALIAS, in
        // that order. If all three are empty, FROMCITY's value is returned as is, which can be
        // null or empty. A null map gives "".
        String result = "";
        if(map != null){
            result = map.get("from_alias");
            if(TextUtils.isEmpty(result)){
                result = map.get("from_city");
            }else {
                return result;
            }
            if(TextUtils.isEmpty(result)){
                result = map.get("FROM_ADDR_ALIAS");
            }else {
                return result;
            }
            if(TextUtils.isEmpty(result)){
                return map.get("FROMCITY");
            }
        }
        return result;
    }

    /**
     * 获取到达城市
     */
    public static String getToCity(Map<String, String> map){
        // Same lookup order as getFromCity, using the to_alias, to_city, TO_ADDR_ALIAS and TOCITY
        // keys.
        String result = "";
        if(map != null){
            result = map.get("to_alias");
            if(TextUtils.isEmpty(result)){
                result = map.get("to_city");
            }else {
                return result;
            }
            if(TextUtils.isEmpty(result)){
                result = map.get("TO_ADDR_ALIAS");
            }else {
                return result;
            }
            if(TextUtils.isEmpty(result)){
                return map.get("TOCITY");
            }
        }
        return result;
    }


    /**
     * 获取周一日期
     */
    public static String formatWeekMonday(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // With Monday as the first day of the week, a Sunday input moves back six days to the
        // Monday before it, not forward to the next one.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(timeMillis);

        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return sdf.format(cal.getTime());
    }
    /**
     * 获取周一零点零分毫秒数，与 formatWeekMonday(long timeMillis) 方法配合使用
     */
    public static long weekMondayMillis(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(timeMillis);

        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // Joins the Monday's date with midnight and converts it to seconds, then multiplies by
        // 1000, giving the local start of that Monday in milliseconds. This relies on
        // toUnixSecondsString returning digits, because Long.valueOf throws on "".
        String unix = toUnixSecondsString(sdf.format(cal.getTime()) + " 00:00:00");
        return Long.valueOf(unix)*1000;
    }

    /**
     * 本应用的 versionCode，取不到时为 -1
     */
    public static int getVersionCode(Context context) {
        try {
            // -1 is returned only when the package lookup throws NameNotFoundException.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 结算明细支付状态 获取text
     */
    public static String getPayStatusLabel(int status) {
        // Codes 1 to 6 all share one label; any code not listed falls through to "未知".
        switch (status) {
            case 0: return "未预支";
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: return "放款中";
            case 7: return "提现失败";
            case 8: return "提现成功";
            case 9: return "已撤销";
            case 10: return "财务审批中";
            case 11: return "财务审批通过";
            case 12: return "财务审核不通过";
        }
        return "未知";
    }

    /**
     * 状态栏与标题栏同色
     */
    public static void setStatusBar(Activity activity) {
        // Window.setStatusBarColor exists from API level 21 onward, so this needs a device at that
        // level or higher.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.blue_bg));
    }
}
