/*
 * Runs the driver's home screen: a Baidu map centred on the device, live location text, a badge
 * with the waybill count and shortcuts to other screens. onCreate injects the views, then initPage
 * sets up the map and location client, starts LocationService, registers the push alias, requests
 * location permission and registers a receiver for location settings changes; after that it loads
 * user info, checks the version and loads driver info. Each location fix goes to
 * BaiduLocationListener, which updates the map dot and the static location fields, saves the
 * address to the user-info preferences and posts message 6001 so the handler fills the two
 * location text views. The static fields keep the last known position beyond this activity, and
 * startLocating centres the map on it. onResume refreshes the waybill badge and asks ServiceUtil
 * to keep its service running.
 */
package cn.com.dorvotro.logistics.driver.HomePage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillStatActivity;
import cn.com.dorvotro.logistics.driver.Mine.MineActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.service.LocationService;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.JPushUtil;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.ServiceUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.tts.client.SpeechSynthesizer;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.tencent.bugly.beta.Beta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 程序主界面
 */
public class HomeActivity extends BaseActivity {
    /**
     * Injected by xUtils in onCreate before initPage runs, so initMap can use it; set to null in
     * onDestroy, which is why onPause and the location listener check it first.
     */
    @ViewInject(R.id.mMapView)
    MapView mapView;
    private BaiduMap baiduMap;
    private Context context;

    private MaterialDialog loadingDialog;
    private SharedPreferences prefs;
    private LocationClient locationClient;
    /**
     * The same listener instance is registered on every LocationClient this activity builds, so
     * startLocating can unregister it from the old client before creating a new one.
     */
    public BaiduLocationListener locationListener = new BaiduLocationListener();
    private LocationModeReceiver locationModeReceiver;
    /**
     * Zoom used for the first map status and for each recentre in startLocating.
     */
    private int zoomLevel = 18;
    /**
     * Static start coordinates that every fix overwrites with the device position; startLocating
     * centres on them, so a refresh after the first fix centres on the last known position.
     */
    public static String defaultLatitude = "23.027707";
    public static String defaultLongitude = "113.128576";
    /**
     * Static location texts written by the listener on each fix and read by the handler when it
     * fills the text views.
     */
    public static String currentLocationText = "";
    public static String currentAddress = "";
    public static String currentCity = "";
    public static String currentDistrict = "";

    @ViewInject(R.id.tvBage)
    TextView messageBadgeView;

    @ViewInject(R.id.tvLocationSimple)
    TextView simpleLocationView;
    @ViewInject(R.id.tvLocationDetail)
    TextView detailLocationView;
    /**
     * Only the first fix that has a non-empty address animates the map to the device; later fixes
     * only move the location dot.
     */
    boolean firstLocate = true;
    /**
     * Created with the default constructor during field initialisation, so it is bound to the
     * activity's main thread and can touch the text views; it acts only on what == 6001, which the
     * listener posts after saving an address.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 6001){
                simpleLocationView.setText(currentLocationText);
                detailLocationView.setText(currentAddress);
            }
        }
    };

    /**
     * prefs must be set before initMap starts locating, because the listener writes into prefs on
     * every fix that has an address.
     */
    private void initPage() {
        context = HomeActivity.this;
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);
        loadingDialog = util.createLoadingDialog(this);

        initMap();
        startService(new Intent(context, LocationService.class));
        initServices();

        // Asked after locating has already started; a denial only shows an alert and does not stop
        // the location client.
        requestLocationPermission();

        // Unregistered again in onDestroy.
        registerLocationReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        x.view().inject(this);
        initPage();
        loadUserInfo();
        checkUpgrade();
        loadDriverInfo();
        loadDriverInfo();
    }

    // 检查app最新版本
    private void checkUpgrade() {
        // The server check runs only when Bugly Beta returns no upgrade info.
        if (Beta.getUpgradeInfo() == null) {
            checkVersionUpdate();
        }
    }

    // 检查版本更新
    private void checkVersionUpdate() {
        // Posts VERSIONTYPE "0" and compares the returned VERSION with this app's version code.
        String strUrl = getString(R.string.server_url) + "api/wlpt/version/versionUpdate?";
        RequestParams params = new RequestParams(strUrl);
        params.addBodyParameter("VERSIONTYPE", "0");

        HttpRequestHelper httpRequest = new HttpRequestHelper(HomeActivity.this);
        httpRequest.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");

                    if (Integer.valueOf(state) == 1) {
                        JSONObject dataJson = json.getJSONObject("data");
                        int server_version = dataJson.getInt("VERSION");
                        int client_version = util.getVersionCode(HomeActivity.this);
                        // A version code of -1 means it could not be read, so only a log line is
                        // written; for example client 12 and server 13 show the dialog, while 13
                        // and 13 do nothing.
                        if (client_version > -1) {
                            if (client_version < server_version) {
                                showUpgradeDialog();
                            }
                        } else {
                            LogUtil.log("无法获取versionCode");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the upgrade dialog from a custom layout; it is neither cancelable nor closed by a
     * touch outside, so the back key and outside taps leave it on screen.
     */
    private void showUpgradeDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // custom content
        builder.customView(R.layout.app_update_dialog,false);
        builder.titleColor(getResources().getColor(R.color.text_color_black1));
        builder.title("请升级APP");
        builder.backgroundColor(getResources().getColor(R.color.white));
        builder.contentGravity(GravityEnum.CENTER);
        final MaterialDialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 主界面单击事件
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft,
                    R.id.tvRefrshLocation,
                    R.id.LlMyTask,
                    R.id.LlMyWaybillRecords,
                    R.id.LlMyMoneyRecords,
                    R.id.LlCarGoodsSource,
            })
    private void click(View v) {
        // btnLeft opens MineActivity, the refresh entry restarts locating, task and waybill
        // records open their screens, and the money and goods-source entries only show a
        // placeholder alert.
        switch (v.getId()) {
            case R.id.btnLeft:
                startActivity(new Intent(HomeActivity.this, MineActivity.class));
                break;
            case R.id.tvRefrshLocation:
                startLocating();
                break;
            case R.id.LlMyTask:
                startActivity(new Intent(HomeActivity.this, MyTaskActivity.class));
                break;
            case R.id.LlMyWaybillRecords:
                startActivity(new Intent(HomeActivity.this, WaybillStatActivity.class));
                break;
            case R.id.LlMyMoneyRecords:
                util.createAlertDialog(HomeActivity.this, "建设中...").show();
                break;
            case R.id.LlCarGoodsSource:
                util.createAlertDialog(HomeActivity.this, "建设中...").show();
                break;
            default:
                break;
        }
    }

    /**
     * Turns off zoom controls, scale bar and rotate gestures, enables the location layer and sets
     * the zoom; the client built here is replaced by startLocating with an identical
     * configuration, so option changes must be made in both places.
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        mapView.showScaleControl(false); //不显示比例尺
        baiduMap.setMyLocationEnabled(true);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false); //关闭旋转手势

        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoomLevel).build());
        baiduMap.setMapStatus(msu);

        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // GPS on, bd09ll coordinates, a fix every 2000 ms, and addresses requested; the address
        // matters because the listener saves a fix only when getAddrStr is not empty.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        startLocating();
    }

    /**
     * Unregisters and stops any existing client before building a new one, so a single client
     * feeds the listener at a time.
     */
    private void startLocating() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
        // NORMAL mode shows the location dot without making the map follow it.
        setLocationMode(MyLocationConfiguration.LocationMode.NORMAL);

        // If either stored coordinate is an empty string, locating still starts but the map is not
        // recentred.
        if ("".equals(defaultLatitude) || "".equals(defaultLongitude)) {
            return;
        }
        LatLng mPosition = new LatLng(Double.valueOf(defaultLatitude), Double.valueOf(defaultLongitude));
        MapStatusUpdate msUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mPosition).zoom(zoomLevel).build());
        baiduMap.setMapStatus(msUpdate);
    }

    /**
     * Applies the mode with direction display off and a null marker, so the SDK's default location
     * icon is used.
     */
    private void setLocationMode(MyLocationConfiguration.LocationMode mode) {
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mode, false, null));
    }


    /**
     * Receives every fix from the running client, about every 2000 ms.
     */
    public class BaiduLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            setLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
            // A null fix or a destroyed map view ends the callback, so no map call follows
            // onDestroy.
            if (bdLocation == null || mapView == null) {
                return;
            }

            // Accuracy comes from the fix radius and the direction is a fixed 100.
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(data);

            // The static fields change on every non-null fix, even one without an address, while
            // preferences and text views change only when an address is present.
            defaultLongitude = String.valueOf(bdLocation.getLongitude());
            defaultLatitude = String.valueOf(bdLocation.getLatitude());
            currentCity = bdLocation.getCity();
            currentDistrict = bdLocation.getDistrict();
            // City and district are joined with no separator, so a city "X" and district "Y" give
            // "XY".
            currentLocationText = currentCity + currentDistrict;

            currentAddress = bdLocation.getAddrStr();
            if (!TextUtils.isEmpty(currentAddress)) {
                    Log.d("mLongitude= ", defaultLongitude);
                    Log.d("mLatitude= ", defaultLatitude);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("longitude", String.valueOf(bdLocation.getLongitude()));
                    editor.putString("latitude", String.valueOf(bdLocation.getLatitude()));
                    editor.putString("current_province", bdLocation.getProvince());
                    editor.putString("current_city", bdLocation.getCity());
                    editor.putString("current_district", bdLocation.getDistrict());
                    editor.putString("current_address", bdLocation.getAddrStr());
                    editor.putString("current_street", bdLocation.getStreet());
                    editor.putString("current_streetnumber", bdLocation.getStreetNumber());
                    // commit writes synchronously, so these keys are in preferences before the
                    // first-fix check and the handler message.
                    editor.commit();

                    if (firstLocate) {
                        firstLocate = false;
                        LatLng ll = new LatLng(bdLocation.getLatitude(),
                                bdLocation.getLongitude());
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(ll);
                        baiduMap.animateMapStatus(u);
                    }

                    // 显示地址
                    Message msg = handler.obtainMessage();
                    msg.what = 6001;
                    handler.sendMessage(msg);
            }
        }
    }

    /**
     * Posts the stored phone and password; on state "1" it saves the user fields and the first
     * car's fields to preferences.
     */
    private void loadUserInfo() {
        String strUrl = this.getString(R.string.server_url) + "api/wlpt/cduser/getSimpleUserInfo?";
        RequestParams params = new RequestParams(strUrl);
        params.addBodyParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));

        HttpRequestHelper httpRequest = new HttpRequestHelper(HomeActivity.this);
        httpRequest.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");
                    String code = json.getString("code");
                    // If code, message, data, userInfo or carList is missing, a JSONException
                    // skips the commit, so no key from this response is saved.
                    String message = json.getString("message");

                    if ("1".equals(state)) {
                        JSONObject dataJson = json.getJSONObject("data");
                        JSONObject userInfoJson = dataJson.getJSONObject("userInfo");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("balance", CommonTools.getJsonString(userInfoJson, "BALANCE", null));
                        editor.putString("name", CommonTools.getJsonString(userInfoJson, "NAME", null));
                        editor.putString("user_id", CommonTools.getJsonString(userInfoJson, "USER_ID", null));
                        editor.putString("head_photo_url", CommonTools.getJsonString(userInfoJson, "HEADPHOTOURL", null));
                        editor.putString("guarantee_money", CommonTools.getJsonString(userInfoJson, "GUARANTEEMONEY", null));
                        editor.putString("turnover", CommonTools.getJsonString(userInfoJson, "TRANSACTIONCOUNTTODATE", null));

                        JSONArray carInfoJsonArr = dataJson.getJSONArray("carList");
                        // Only the first car in the list is stored; an empty list resets the car
                        // keys to "" and both status keys to "0".
                        if (carInfoJsonArr != null && carInfoJsonArr.length() > 0) {
                            editor.putString("car_id", CommonTools.getJsonString(carInfoJsonArr.getJSONObject(0), "CARID", null));
                            editor.putString("car_number", CommonTools.getJsonString(carInfoJsonArr.getJSONObject(0), "CARNUMBER", null));
                            editor.putString("gpsno", CommonTools.getJsonString(carInfoJsonArr.getJSONObject(0), "GPSNO", null));
                            editor.putString("car_status", CommonTools.getJsonString(carInfoJsonArr.getJSONObject(0), "DISPATCHSTATUS", null));
                            editor.putString("load_status", CommonTools.getJsonString(carInfoJsonArr.getJSONObject(0), "LOADSTATUS", null));
                        } else {
                            editor.putString("car_id", "");
                            editor.putString("car_number", "");
                            editor.putString("gpsno", "");
                            editor.putString("car_status", "0");
                            editor.putString("load_status", "0");
                        }

                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs from onResume, so the badge is refreshed each time the screen comes back; it asks for
     * page 1 with 50 rows and uses the top-level TOTALCOUNT.
     */
    private void loadWaybillCount() {
        String strUrl = this.getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";
        RequestParams params = new RequestParams(strUrl);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addBodyParameter("CURRENTPAGE", "1");
        params.addBodyParameter("SHOWCOUNT", "50");
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("ISREAD", "1");

        HttpRequestHelper httpRequest = new HttpRequestHelper(HomeActivity.this);
        httpRequest.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String resultState = json.getString("state");//1-返回成功
                    String resultcode = json.getString("code");
                    String resultMessage = json.getString("message");
                    if (Integer.valueOf(resultState) == 1) {
                        String tatolCount = json.getString("TOTALCOUNT");
                        // A count such as "3" shows a badge reading 3, while "0" hides the badge.
                        if (Integer.valueOf(tatolCount) > 0) {
                            messageBadgeView.setVisibility(View.VISIBLE);
                            messageBadgeView.setText(tatolCount);
                        } else {
                            messageBadgeView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载司机信息
     */
    private void loadDriverInfo() {
        // Needs both token and fss_id in preferences; if either is empty it logs and returns
        // without sending a request.
        String token = prefs.getString("token", "");
        String driver = prefs.getString("fss_id", "");

        if (TextUtils.isEmpty(token)) {
            LogUtil.log("token不能为空。");
            return;
        }
        if (TextUtils.isEmpty(driver)) {
            LogUtil.log("driver不能为空。");
            return;
        }

        String strUrl = getString(R.string.fss_server_url) + "fsssys/driver/" + driver;
        RequestParams params = new RequestParams(strUrl);
        // Sent as a GET with an Authorization header built from AuthConstants.TOKEN_PREFIX and the
        // stored token.
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + token);

        HttpRequestHelper httpRequest = new HttpRequestHelper(HomeActivity.this);
        httpRequest.setMethod(HttpMethodEnum.GET);
        httpRequest.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = Integer.valueOf(obj.getString("code"));
                    String msg = obj.getString("msg");
                    // Only code 200 saves anything.
                    if (code == 200) {
                        JSONObject jsonObject = obj.getJSONObject("data");
                        // A missing driverType falls back to "0", so userType is 0; the type is
                        // stored under the key "0" and the team id defaults to "".
                        String type = CommonTools.getJsonString(jsonObject, "driverType", "0");
                        int userType = Integer.valueOf(type);

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("fss_truck_team_id", CommonTools.getJsonString(jsonObject, "truckTeamId", ""));
                        edit.putInt("0", userType);
                        edit.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Listens for location mode and provider changes so the receiver can react when the user
     * switches location off.
     */
    private void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.MODE_CHANGED");
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        locationModeReceiver = new LocationModeReceiver();
        registerReceiver(locationModeReceiver, intentFilter);
    }

    class LocationModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the network provider is checked; when it is off, ServiceUtil.ensureRunning is
            // called with the application context.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                LogUtil.log("位置信息已开启111");
            } else {
                LogUtil.log("位置信息已关闭111");
                ServiceUtil.getInstance().ensureRunning(HomeActivity.this.getApplicationContext());
            }
        }
    }

    // 申请定位权限
    private void requestLocationPermission() {
        // Requests ACCESS_FINE_LOCATION; granting does nothing more because locating already
        // started in initMap, and a denial shows an alert pointing the user to the system
        // settings.
        PermissionsUtil.requestPermission(context, new PermissionListener() {
            @Override
            public void permissionDenied(String[] permissions) {
                // 用户未授予定位权限。
                util.createAlertDialog(HomeActivity.this,
                        "您未授予定位权限，地图将不可用。为了避免给您带来不便，请在【设置】——【应用管理】中授予定位权限")
                        .show();
            }

            @Override
            public void permissionGranted(String[] permissions) {
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void initServices() {
        // Any exception from setting the JPush alias and tags (role_id, uid) is printed and
        // ignored, so the greeting below still runs.
        try {
            JPushUtil.setAliasAndTags(context, prefs.getString("role_id", ""), prefs.getString("uid", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 欢迎音。APP启动时语音播报。
        if (getResources().getString(R.string.zh_server_url).equals(getResources().getString(R.string.server_url))) {
            SpeechSynthesizer instance = SpeechSynthesizer.getInstance();
            instance.speak("欢迎使用运途助手");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        unregisterReceiver(locationModeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            baiduMap.hideInfoWindow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        loadWaybillCount();
        ServiceUtil.getInstance().ensureRunning(getApplicationContext());
    }
}
