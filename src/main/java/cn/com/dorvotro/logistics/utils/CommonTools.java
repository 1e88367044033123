/*
 * Assorted helpers: JSON field access with defaults, phone-number and network checks, dialing, a
 * loading dialog, and date arithmetic on formatted strings. Most are static. The two instance
 * methods take their own Activity or Context as arguments.
 */
package cn.com.dorvotro.logistics.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonTools {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Context context;

    public CommonTools(Context context) {
        this.context = context;
    }

    /**
     * 拨打联系人电话：打开拨号盘并填入号码
     */
    public void callPhone(Activity activity, String name, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 带提示文字的加载对话框
     */
    public Dialog createLoadingDialog(Context context, String message) {
        // Shows indeterminate progress and cannot be cancelled by the user, so the caller must
        // dismiss it.
        return new MaterialDialog.Builder(context).content(message).progress(true, 0).cancelable(false).build();
    }

    /**
     * 取 JSON 字段的字符串值，字段缺失或为 null 时返回默认值
     */
    public static String getJsonString(JSONObject jsonObject, String key, String defaultValue) {
        // has and isNull are checked first because optString would turn a JSON null into the text
        // "null".
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        // Non-string values come back as text, e.g. 12 gives "12".
        return jsonObject.optString(key, defaultValue);
    }

    /**
     * 取 JSON 字段的整数值，字段缺失、为 null 或不是数字时返回默认值
     */
    public static int getJsonInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        // optInt also converts numeric strings and truncates decimals: "7" gives 7 and 7.9 gives
        // 7. Other text returns defaultValue.
        return jsonObject.optInt(key, defaultValue);
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for basic info only; an unknown package throws NameNotFoundException,
            // which reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 手机号码：1 开头的 11 位数字
     */
    public static boolean isMobileNumber(String number) {
        // The second digit must be 3 to 9, followed by nine more digits: "13812345678" matches and
        // "12812345678" does not.
        return number != null && Pattern.matches("1[3-9]\\d{9}", number);
    }

    /**
     * 固定电话：区号 3 到 4 位（可带 -），号码 7 到 8 位
     */
    public static boolean isFixedPhone(String number) {
        // A leading 0 is required: "010-12345678" and "02112345678" match, and "1012345678" does
        // not.
        return number != null && Pattern.matches("0\\d{2,3}-?\\d{7,8}", number);
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        // A new formatter each call, since SimpleDateFormat is not thread-safe; it uses the
        // default time zone and locale.
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
    }

    /**
     * 两个时间相差的秒数（前者减后者），格式不对时为 0
     */
    public static long getTimeDiffSeconds(String time, String otherTime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // Whole seconds, truncated toward zero: 10:00:30 minus 10:00:00 gives 30, and swapping
            // the arguments gives -30.
            return (sdf.parse(time).getTime() - sdf.parse(otherTime).getTime()) / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * 两个 yyyy-MM-dd HH:mm:ss 时间相差的秒数（前者减后者）
     */
    public static long getTimeDiffSeconds(String time, String otherTime) {
        return getTimeDiffSeconds(time, otherTime, DATE_TIME_FORMAT);
    }

    /**
     * 秒数转为 x天x小时x分钟
     */
    public static String formatDuration(long seconds) {
        // e.g. 90061 s gives 1 day, remainder 3661 / 3600 = 1 hour, and 61 / 60 = 1 minute,
        // printed as "1天1小时1分钟". Leftover seconds are dropped.
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Hours print whenever there are days, even when zero: 86400 gives "1天0小时0分钟". Under an
        // hour only minutes show.
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        return sb.append(minutes).append("分钟").toString();
    }

    /**
     * 日期加上 days 天（direction 为 1 向后、-1 向前），按 format 输出
     */
    public static String addDateDays(String date, int days, String format, int direction) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(date));
            // Moves by days times direction: days 3 with direction -1 goes back 3 days, and
            // Calendar rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, days * direction);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            // Unparsable text comes back unchanged.
            return date;
        }
    }
}
