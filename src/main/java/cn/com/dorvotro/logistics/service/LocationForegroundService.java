/*
 * Runs an Android foreground service that keeps a Baidu LocationClient producing fixes, stores
 * each usable fix in the user-info SharedPreferences and uploads it to the server either on a
 * timer or on demand. onCreate loads the preferences, builds and starts the client, registers the
 * "SaveLocation" receiver, creates the LocationInfo binder and posts the notification. For each
 * fix, LocationCallback.onReceiveLocation fills the binder, measures the distance from the
 * previously saved coordinates and decides whether to call reportLocation. The receiver stores
 * waybill and order numbers, sets pendingSave and asks for a fresh fix, so the next callback
 * reports with those numbers; onDestroy undoes the setup and clears isRunning.
 */
package cn.com.dorvotro.logistics.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.HomePage.NotificationActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 前台服务，持续获取定位信息，定位信息会通过回调接口方式返回
 */

public class LocationForegroundService extends Service {

    /**
     * The service itself, used as the Context for registering the receiver, checking the network
     * and building requests.
     */
    private Context context = this;
    /**
     * Created in onCreate and returned from onBind, so bound clients hold this same object and see
     * each accepted fix as the callback overwrites its fields in place.
     */
    private LocationInfo binder;
    public LocationClient locationClient;
    public LocationCallback locationCallback;
    private SharedPreferences preferences;
    String statusText;

    /**
     * Distance from the previously saved point to the current fix as returned by
     * util.calculateDistance, or 0 when no point was saved yet; reportLocation also reads it for
     * LASTLOCATIONDISTANCE and ISSTOP.
     */
    private double lastDistance = 0;
    /**
     * Filled from the broadcast extra, so it is null when the extra is absent; it is reset to ""
     * only after a report the server accepts with state "1".
     */
    private String orderNumber = "";
    private String waybillNumber = "";

    /**
     * Set by saveReceiver and consumed by the next fix that passes the network and login check,
     * which then reports at once whatever the timer says.
     */
    private boolean pendingSave = false;

    /**
     * Wall-clock millis of the previous accepted fix; 0 means none yet, which makes the first
     * fixSpan 0 so no speed is derived from it.
     */
    private long lastFixTime = 0;

    /**
     * Set true only in onStartCommand and false in onDestroy, so a service that is only bound and
     * never started leaves it false.
     */
    public static boolean isRunning = false;

    // 根据定位结果，逆编码获取到的地理位置信息
    public class LocationInfo extends Binder {
        /**
         * Every field stays null (speed 0) until the first accepted fix; they are plain fields
         * with no locking, written from the location callback and read by whoever holds the
         * binder.
         */
        private String province = null;
        private String city = null;
        private String district = null;
        private String street = null;
        private String streetNumber = null;
        private String address = null;
        private Double longitude = null;
        private Double latitude = null;
        private float speed = 0;

        @Override
        public String toString() {
            return "LocationInfo [province=" + province + ", city=" + city + ", district=" + district + ", street="
                    + street + ", address=" + address + ", longitude=" + longitude + ", latitude=" + latitude
                    + ", speed=" + speed + "]";
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getProvince() {
            return province;
        }

        public float getSpeed() {
            return speed;
        }

        public String getStreet() {
            return street;
        }

        public String getStreetNumber() {
            return streetNumber;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
        }

    }

    /**
     * 定位结果回调类
     **/
    @SuppressLint("NewApi")
    public class LocationCallback implements BDLocationListener {

        /**
         * Handles each fix the SDK delivers: it saves the fix to preferences, computes distance
         * and speed, then either uploads or skips according to login, network, pendingSave and the
         * report interval.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Receive Location
            StringBuffer sb = new StringBuffer(256);
            if (location == null)
                return;

            // Only the three codes this chain labels as GPS, network and offline success are
            // accepted; the failure codes and any unlisted code return before any state changes.
            boolean isAvailableLocation = false;

            int locType = location.getLocType();
            if (locType == 61) {
                isAvailableLocation = true;
                sb.append("gps定位成功");
            } else if (location.getLocType() == 161) {
                isAvailableLocation = true;
                sb.append("网络定位成功");
            } else if (location.getLocType() == 66) {
                isAvailableLocation = true;
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == 167) {
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == 63) {
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == 62) {
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }

            if (!isAvailableLocation)
                return;

            // The binder is overwritten before anything is saved, because both the preferences
            // write below and reportLocation read the new values from it.
            binder.setProvince(location.getProvince());
            binder.setCity(location.getCity());
            binder.setDistrict(location.getDistrict());
            binder.setAddress(location.getAddrStr()); // 直接简单获取到的地理位置
            binder.setStreet(location.getStreet());
            binder.setStreetNumber(location.getStreetNumber());
            binder.setLatitude(location.getLatitude());
            binder.setLongitude(location.getLongitude());
            binder.setSpeed(location.getSpeed());

            // 上一次保存的坐标，需在覆盖前读取
            boolean hasLastLocation = preferences.contains("latitude") && preferences.contains("longitude");
            // The previous coordinates must be read before the editor below replaces them; the "0"
            // defaults matter only when hasLastLocation is false, and then the distance is forced
            // to 0.
            double lat_last = Double.parseDouble(preferences.getString("latitude", "0"));
            double lon_last = Double.parseDouble(preferences.getString("longitude", "0"));

            // 保存坐标数据
            SharedPreferences.Editor editor = preferences.edit();
            // 当前位置经纬度
            editor.putString("longitude", String.valueOf(binder.getLongitude()));
            editor.putString("latitude", String.valueOf(binder.getLatitude()));
            // 当前位置地址字符串
            editor.putString("current_province", binder.getProvince());
            editor.putString("current_city", binder.getCity());
            editor.putString("current_district", binder.getDistrict());
            editor.putString("current_address", binder.getAddress());
            editor.putString("current_street", binder.getStreet());
            editor.putString("current_streetnumber", binder.getStreetNumber());
            // commit writes synchronously, so the next fix reads this one as its previous point
            // even if the upload later fails.
            editor.commit();

            // 距离
            // 地图上一个点
            LatLng point1 = new LatLng(lat_last, lon_last);
            // 地图上另一个点（当前位置）
            LatLng point2 = new LatLng(location.getLatitude(), location.getLongitude());

            // With no saved point the first fix counts as 0 distance rather than the distance from
            // (0, 0).
            lastDistance = hasLastLocation ? util.calculateDistance(point1, point2) : 0;

            long fixTimestamp = System.currentTimeMillis();
            // Example: fixes at 1,000,000 ms and 1,060,000 ms give fixSpan 60000; the very first
            // fix gives 0.
            long fixSpan = lastFixTime > 0 ? fixTimestamp - lastFixTime : 0; // 距离上次定位毫秒数
            lastFixTime = fixTimestamp;

            statusText = "定位：" + CommonTools.getCurrentTime() + "\n";

            // 判断是否自动上报定位，否则不执行
            if (CommonTools.isNetworkAvailable(context) && preferences.getBoolean("is_login", false)) {

                // report_frequency is in minutes, default 5 here, giving LOCTIMEOUT 300000 ms; the
                // product is computed in int before widening, so it only fits for values up to
                // 35791.
                int reportFrequency = preferences.getInt("report_frequency", 5);
                long LOCTIMEOUT = reportFrequency * 60 * 1000;// 转为毫秒
                long reportTimestamp = System.currentTimeMillis();
                // With no stored report time the default makes timeSpan exactly equal to
                // LOCTIMEOUT, so the first eligible fix reports immediately.
                long last_report_location_time = preferences.getLong("last_report_location_time",
                        reportTimestamp - LOCTIMEOUT);
                long timeSpan = reportTimestamp - last_report_location_time; // 距离上次发送毫秒数

                // Used only when the SDK gives no speed. Example: lastDistance 300 and fixSpan
                // 60000 give 300 * 1000 / 60000 = 5.0, which reportLocation then sends as 18.0.
                if (!location.hasSpeed() && fixSpan > 0) {
                    float speed = (float) lastDistance * 1000 / fixSpan; // fixSpan为毫秒，乘以1000转为秒
                    binder.setSpeed(speed); // 米/秒，18米/秒乘以3600秒/小时/1000米/公里，约为65公里/时
                }

                // A requested save takes priority over the timer and sends the waybill and order
                // numbers taken from the broadcast.
                if (pendingSave) {// 标志位，在收到保存指令后要执行保存上报地址操作
                    reportLocation(context, preferences, binder, waybillNumber, orderNumber);
                    pendingSave = false;
                } else {
                    if (LOCTIMEOUT <= timeSpan) { // 上报定位间隔大于指定时间，自动上报
                        // Timer reports send empty waybill and order numbers.
                        reportLocation(context, preferences, binder, "", "");

                        // The interval shown is whole minutes by integer division, e.g. a timeSpan
                        // of 330000 ms appears as 5.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        statusText = "上报当前时间：" + timeFormat.format(reportTimestamp) + "\n最后上传时间："
                                + timeFormat.format(last_report_location_time) + "\n上传时间间隔："
                                + timeSpan / 1000 / 60 + "分钟\n" + lastDistance + "\n";
                    }
                }
            } else {
                LogUtil.log("用户未登录或没有网络不上报定位");
            }

        }
    }

    /**
     * Must run after preferences is assigned because it reads report_frequency; that value,
     * default 1 here, sets the scan span, e.g. 1 minute becomes 60000 ms between requests.
     */
    private void initLocationClient() {
        locationClient = new LocationClient(getApplicationContext());

        // 声明LocationClient类和定位结果接口
        locationCallback = new LocationCallback();
        locationClient.registerLocationListener(locationCallback);

        int reportFrequency = preferences.getInt("report_frequency", 1);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(reportFrequency * 60 * 1000);// 设置发起定位请求的间隔时间，单位毫秒
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true);// 可选，默认false，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setEnableSimulateGps(false);// 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        option.setIsNeedLocationDescribe(true);// 可选，是否需要位置描述信息，默认为不需要，即参数为false
        option.setIsNeedLocationPoiList(true);// 可选，是否需要地址位置的poi信息，默认为不需要，即参数为false
        option.setPriority(1); // 设置定位优先级
        locationClient.setLocOption(option);
    }

    // 上传定位数据到服务器
    private void reportLocation(Context context, SharedPreferences preferences, LocationInfo locInfo, String wayBillNumber, String orderNumber) {

        // Reports go out only when a car_number is stored; without one nothing is sent and the
        // last report time stays unchanged.
        if (TextUtils.isEmpty(preferences.getString("car_number", null))) {
            // 未提供车辆不上报坐标
            Log.d("reportLocation", "carNumber not null");
            return;
        }

        // 上报坐标地址 wlpt/locationBiz/saveLocationInfo?USERNAME=1&CARID=1&LAT=1&LNG=1&SPEED=1&ORDERNUMBER=&WAYBILLNUMBER=
        String url = context.getString(R.string.server_url) + "api/wlpt/locationBiz/saveLocationInfo?";
        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addQueryStringParameter("CARID", preferences.getString("car_number", null));

        params.addQueryStringParameter("LNG", String.valueOf(locInfo.getLongitude()));
        params.addQueryStringParameter("LAT", String.valueOf(locInfo.getLatitude()));
        // Multiplying by 3.6 turns metres per second into kilometres per hour, e.g. 5.0 becomes
        // 18.0.
        params.addQueryStringParameter("SPEED", String.valueOf(locInfo.getSpeed() * 3.6f)); // 18米/秒乘以3600秒/小时/1000米/公里，约为65公里/时
        params.addQueryStringParameter("LASTLOCATIONDISTANCE", String.valueOf(lastDistance)); // 把距离也传给服务器
        // ISSTOP is "0" when the vehicle moved at least 20 since the previous point and "1"
        // otherwise, e.g. a lastDistance of 15 sends "1".
        if (lastDistance >= 20) {
            params.addQueryStringParameter("ISSTOP", "0");
        } else {
            params.addQueryStringParameter("ISSTOP", "1");
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The report time is stored before the request is sent, so a request that fails still
        // makes the timer wait a full interval before the next automatic report.
        editor.putLong("last_report_location_time", System.currentTimeMillis()); // 记录上次上报时间，不成功也记录，成功的话更新这个值
        editor.commit();

        params.addQueryStringParameter("ORDERNUMBER", orderNumber);
        params.addQueryStringParameter("WAYBILLNUMBER", wayBillNumber);

        HttpRequestHelper httpHelper = new HttpRequestHelper(context);
        // The success callback writes the same coordinates and address fields again plus a fresh
        // report time, then clears orderNumber but keeps waybillNumber.
        httpHelper.request(params, false, new HttpRequestHelper.ResultCallback() {

            @Override
            public void onResult(String result) {

                try {
                    // If the reply is not JSON, or lacks any of state, code or message, getString
                    // throws and the catch only prints the trace, so nothing is saved.
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");
                    String code = json.getString("code");
                    String message = json.getString("message");

                    if ("1".equals(state)) {

                        // 保存该记录到preferences，本地坐标数据
                        SharedPreferences.Editor editor = preferences.edit();
                        // 当前位置经纬度
                        editor.putString("longitude", String.valueOf(locInfo.getLongitude()));
                        editor.putString("latitude", String.valueOf(locInfo.getLatitude()));
                        // 当前位置地址字符串
                        editor.putString("current_province", locInfo.getProvince());
                        editor.putString("current_city", locInfo.getCity());
                        editor.putString("current_district", locInfo.getDistrict());
                        editor.putString("current_address", locInfo.getAddress());
                        editor.putString("current_street", locInfo.getStreet());
                        editor.putString("current_streetnumber", locInfo.getStreetNumber());
                        editor.putLong("last_report_location_time", System.currentTimeMillis());
                        editor.commit();

                        LocationForegroundService.this.orderNumber = ""; // 成功后置空,下次使用
                    } else {
                        LogUtil.log(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log("onBind...");
        return binder;
    }

    @Override
    public void onCreate() {
        // preferences must be set before initLocationClient, which reads from it; the callback
        // also writes to preferences.
        super.onCreate();
        LogUtil.log("onCreate...");

        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        initLocationClient();
        locationClient.start();

        // 初始化广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("SaveLocation");
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(saveReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(saveReceiver, filter);
        }

        // 返回定位信息
        binder = new LocationInfo();

        // 创建前台通知
        Notification notification = createNotification();
        // Promotes the service to the foreground under notification id 1000.
        startForeground(1000, notification);
    }

    /**
     * 创建前台任务通知
     */
    private Notification createNotification() {

        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_channel_id_01", "cargoApp Foreground Service Notification", NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notification_channel_id_01");
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_view);
        Intent notificationIntent = new Intent(this, HomePageActivity.class); // 点击后跳转到指定Activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 0 and 1 keep the two PendingIntents apart, so tapping the llView layout
        // opens HomePageActivity while the notification's content intent opens
        // NotificationActivity.
        PendingIntent intentBack = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.llView, intentBack);

        notificationBuilder.setContent(remoteViews);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle("货运助手");
        notificationBuilder.setContentText("正在运行...");
        notificationBuilder.setWhen(System.currentTimeMillis());
        Intent tzIntent = new Intent(this, NotificationActivity.class);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 1, tzIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = notificationBuilder.build();
        return notification;
    }

    @Override
    public void onDestroy() {
        LogUtil.log("onDestroy...");
        context.unregisterReceiver(saveReceiver);
        locationClient.unRegisterLocationListener(locationCallback);
        locationClient.stop();
        isRunning = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtil.log("onRebind...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 用于判断service是否已启动
        LogUtil.log("onStartCommand.....");
        isRunning = true;

        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        LogUtil.log("onUnbind...");
        locationClient.start();
        return super.onUnbind(intent);
    }

    /**
     * Listens for the app's "SaveLocation" broadcast, which requests an immediate upload tagged
     * with the given numbers.
     */
    public BroadcastReceiver saveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("SaveLocation".equals(intent.getAction())) {

                // Missing extras come back as null and are passed to reportLocation as they are.
                waybillNumber = intent.getStringExtra("WAYBILLNUMBER");
                orderNumber = intent.getStringExtra("ORDERNUMBER");
                pendingSave = true;

                // Asks the SDK for a fix now, so the upload happens in the next callback instead
                // of waiting for the scan span.
                locationClient.requestLocation(); // 重新获取一次坐标
            }
        }

    };
}
