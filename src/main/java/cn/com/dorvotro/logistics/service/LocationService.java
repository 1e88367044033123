/*
 * Runs a background service that receives periodic Baidu location fixes, caches each fix in
 * SharedPreferences and in a bound LocationInfoBinder, and uploads it through HttpRequestHelper.
 * onCreate must run first: it loads the preferences, builds and starts the LocationClient,
 * registers the SaveLocation receiver and creates the binder that onBind returns. Each fix passes
 * through BdLocationListener, which measures the distance from the previously stored coordinates
 * and decides whether to report. A SaveLocation broadcast stores order and waybill numbers, sets
 * pendingReport and requests a fix, so the next qualifying fix is reported at once. Otherwise
 * reports go out only after report_frequency minutes since the last recorded report time.
 */
package cn.com.dorvotro.logistics.service;

import android.annotation.SuppressLint;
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

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 定位服务
 * 
 * @ClassName: LocationService
 */

public class LocationService extends Service {

	/**
	 * 声明LocationClient类，核心类之一，通过该类可以发起定位请求获取定位结果，使用设置LocationClientOption的类来设置定位参数，定位请求发起方式以及获取位置结果的监听器。
	 */
	public LocationClient locationClient;
	/**
	 * 声明地图定位监听类
	 */
	public BdLocationListener locationListener;
	// 定位对象：初始化为空
	private LocationInfoBinder locationInfo;
	// 当前程序对象
	private Context context = this;
	/**
	 * Opened in onCreate and shared by initLocationClient, the listener and reportLocation; it
	 * holds phone, password, car number, report_frequency, the last coordinates and the last
	 * report time.
	 */
	private SharedPreferences preferences;
	// 定位距离
	private double distance = 0.0;
	// 定位说明
	String locationDescription;
	// 订单号
	private String orderNumber = "";
	// 运单号
	private String waybillNumber = "";
	// 是否需要立即上报定位
	private boolean pendingReport = false;

	/**
	 * Wall-clock time of the previous successful fix; it stays 0 until the first one, which makes
	 * that fix's fixSpan 0 and skips derived speed.
	 */
	private long lastFixTime = 0;

	/**
	 * 地图定位参数设置
	 */
	private void initLocationClient() {
		// Needs preferences already loaded, because the scan span comes from report_frequency. For
		// example, report_frequency 5 gives 5 * 60 * 1000 = 300000 ms. A missing value counts as 1
		// minute here.
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new BdLocationListener();
		// 注册定位监听函数
		locationClient.registerLocationListener(locationListener);
		// 定位间隔时间（分钟）
		int interval = preferences.getInt("report_frequency", 1);
		// 地图定位参数设置类
		LocationClientOption locationOption = new LocationClientOption();
		// 高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
		locationOption
				.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
		// 可选，设置发起定位请求的间隔，int类型，单位ms如果设置为0，则代表单次定位，即仅定位一次，默认为0 设置时间间隔（单位：毫秒）
		locationOption.setScanSpan(interval * 60 * 1000);
		// 需要地址信息
		locationOption.setIsNeedAddress(true);
		// 可选，设置是否使用gps，默认false;需要用到GPS必须打开"使用GPS"开关，使用高精度或仅用设备两种定位模式的，参数必须设置为true
		locationOption.setOpenGps(true);
		// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
		locationOption.setLocationNotify(true);
		// 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
		locationOption.setIgnoreKillProcess(true);
		// 设置是否开启gps模拟，默认false，不开启
		locationOption.setEnableSimulateGps(false);
		// 可选，设置是否需要位置描述信息，默认为不需要，即参数为false
		locationOption.setIsNeedLocationDescribe(true);
		// 可选，设置是否需要周边POI信息，默认为不需要，即参数为false
		locationOption.setIsNeedLocationPoiList(true);
		// 设置定位优先级
		locationOption.setPriority(1);
		// 坐标类型
		locationOption.setCoorType("bd09ll");
		// 设置定位参数
		locationClient.setLocOption(locationOption);
	}

	/**
	 * 上报定位信息
	 * 
	 * @param context
	 * @param preferences
	 * @param locationInfo
	 */

	private void reportLocation(final Context context,
			final SharedPreferences preferences,
			final LocationInfoBinder locationInfo, String waybillnumber,
			String ordernumber) {
		// 未绑定车牌号则不上报
		String carNumber = preferences.getString("car_number", null);
		// Without a car number nothing is sent and last_report_location_time is left alone, so the
		// periodic check still passes on the next fix.
		if (TextUtils.isEmpty(carNumber)) {
			Log.d("reportLocation", "carNumber not null");
			return;
		}
		// The server address comes from the string resource; user, car, position and stop state
		// travel as query parameters.
		String LocationUrl = context.getString(R.string.server_url)
				+ "api/wlpt/locationBiz/saveLocationInfo?";
		RequestParams params = new RequestParams(LocationUrl);
		params.addQueryStringParameter("USERNAME",
				preferences.getString("phone", null));

		params.addBodyParameter("PASSWORD",
				preferences.getString("password", null));
		// The speed sent below is the stored speed multiplied by 3.6, so 5.0 is sent as 18.0.
		params.addQueryStringParameter("CARID",
				preferences.getString("car_number", null));
		// 经度
		params.addQueryStringParameter("LNG",
				String.valueOf(locationInfo.getLongitude()));
		// 纬度
		params.addQueryStringParameter("LAT",
				String.valueOf(locationInfo.getLatitude()));
		// 速度：m/s 换算为 km/h
		params.addQueryStringParameter("SPEED",
				String.valueOf(locationInfo.getSpeed() * 3.6F));
		// 间隔距离
		params.addQueryStringParameter("LASTLOCATIONDISTANCE",
				String.valueOf(this.distance));
		// 距离不小于20米视为未停车
		if (distance >= 20.0) {
			// For example, a 25 m move since the previously stored fix sends ISSTOP 0, while a 12
			// m move, or a first fix whose distance is 0, sends 1.
			params.addQueryStringParameter("ISSTOP", "0");
		} else {
			params.addQueryStringParameter("ISSTOP", "1");
		}
		// 保存当前位置上报时间
		SharedPreferences.Editor editor = preferences.edit();
		// The time is stored before the request is made, so a failed or rejected upload still
		// delays the next periodic report by a full interval.
		editor.putLong("last_report_location_time", System.currentTimeMillis());
		editor.commit();
		// Both numbers are empty strings for periodic reports; for a broadcast-triggered report
		// they carry the extras from the last SaveLocation intent.
		params.addQueryStringParameter("ORDERNUMBER", ordernumber);
		params.addQueryStringParameter("WAYBILLNUMBER", waybillnumber);
		HttpRequestHelper requestClient = new HttpRequestHelper(context);
		requestClient.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String response) {
				try {
					// A response missing state, code or message throws JSONException, which is
					// only printed, so nothing is saved for that report.
					JSONObject object = new JSONObject(response);
					String state = object.getString("state");
					String code = object.getString("code");
					String message = object.getString("message");
					// Only state "1" counts as success. The coordinates and address are then
					// written again, the report time moves to the response time, and orderNumber
					// is reset to empty.
					if ("1".equals(state)) {
						// 上传成功
						// 只有上传成功之后才记录上传位置
						// 保存经纬度
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("longitude",
								String.valueOf(locationInfo.getLongitude()));
						editor.putString("latitude",
								String.valueOf(locationInfo.getLatitude()));
						editor.putString("current_province",
								locationInfo.getProvince());
						editor.putString("current_city", locationInfo.getCity());
						editor.putString("current_district",
								locationInfo.getDistrict());
						editor.putString("current_address",
								locationInfo.getAddress());
						editor.putString("current_street",
								locationInfo.getStreet());
						editor.putString("current_streetnumber",
								locationInfo.getStreetNumber());
						// 保存当前位置上报时间
						editor.putLong("last_report_location_time",
								System.currentTimeMillis());
						editor.commit();
						orderNumber = "";

					} else {
						// On failure only the server message is logged; the coordinates stay as
						// the listener last stored them.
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
		// Bound clients get the shared binder and read the latest successful fix through its
		// getters.
		return locationInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("onCreate...");
		preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName,
				Context.MODE_PRIVATE);
		// initLocationClient reads report_frequency from preferences, so the assignment above must
		// come first.
		initLocationClient();
		/**
		 * 客户端需要定义监听类BDLocationListener，并实现BDLocationListener接口
		 * 异步返回的定位结果，参数是BDLocation类型参数。实现方法中，开发者可以判断定位SDK端返回结果的错误码等，从而成功的获取定位的地址信息。
		 */

		locationClient.start();
		// 设置动作方法
		IntentFilter filter = new IntentFilter();
		filter.addAction("SaveLocation");
		// From Android 13 a runtime-registered receiver must declare its export mode;
		// RECEIVER_NOT_EXPORTED limits SaveLocation to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(saveLocationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(saveLocationReceiver, filter);
		}
		locationInfo = new LocationInfoBinder();
	}

	@Override
	public void onDestroy() {
		LogUtil.log("onDestroy...");
		// Undoes what onCreate set up: the receiver, then the listener, then the location client.
		context.unregisterReceiver(saveLocationReceiver);
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtil.log("onRebind...");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.log("onStartCommand.....");
		// If the system kills the service, it recreates it and redelivers the last start intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log("onUnbind...");
		// Calls start on the location client again before returning the default unbind result.
		locationClient.start();
		return super.onUnbind(intent);
	}

	/**
	 * 接收保存定位的广播，记录订单号和运单号并请求立即上报
	 */
	public BroadcastReceiver saveLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If an extra is missing, getStringExtra gives null for that number.
			if ("SaveLocation".equals(intent.getAction())) {

				waybillNumber = intent.getStringExtra("WAYBILLNUMBER");
				orderNumber = intent.getStringExtra("ORDERNUMBER");
				// The listener consumes this flag only on a successful fix while the network is up
				// and the user is logged in; failed fixes leave it set.
				pendingReport = true;
				// 请求定位
				locationClient.requestLocation();
			}
		}
	};

	/**
	 * 实现BDLocationListener接口 该类用来接收异步返回的定位结果，参数是BDLocation类型参数
	 */
	@SuppressLint("NewApi")
	public class BdLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results are dropped. Only GPS, network and offline fix types count as success;
			// the other branches just set successLocation to false.
			if (null != location) {

				StringBuffer sb = new StringBuffer(256);
				boolean successLocation = true;
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("gps定位成功");
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("网络定位成功");
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
					sb.append("离线定位成功，离线定位结果也是有效的");
				} else if (location.getLocType() == BDLocation.TypeServerError) {
					sb.append(
							"服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
					successLocation = false;
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
					successLocation = false;
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
					successLocation = false;
				} else {
					// 其他类型均视为定位失败
					successLocation = false;
				}
				if (successLocation) {
					// The binder is updated before anything else, so bound clients see the new fix
					// even when no report follows.
					locationInfo.setProvince(location.getProvince());
					locationInfo.setCity(location.getCity());
					locationInfo.setDistrict(location.getDistrict());
					locationInfo.setAddress(location.getAddrStr());
					locationInfo.setStreet(location.getStreet());
					locationInfo.setStreetNumber(location.getStreetNumber());
					locationInfo.setLatitude(location.getLatitude());
					locationInfo.setLongitude(location.getLongitude());
					locationInfo.setSpeed(location.getSpeed());
					// 上一次保存的坐标，需在覆盖前读取
					boolean hasLastLocation = preferences.contains("latitude") && preferences.contains("longitude");
					String lastLatitude = preferences.getString("latitude",
							"0");
					// The "0" defaults matter only when hasLastLocation is false, and in that case
					// the distance is forced to 0 below.
					double latitude = Double.parseDouble(lastLatitude);
					String lastLongitude = preferences.getString("longitude",
							"0");
					double longitude = Double.parseDouble(lastLongitude);
					// 保存经纬度等信息
					SharedPreferences.Editor editor = preferences.edit();
					// Coordinates are stored on every successful fix, not only on reported ones,
					// so the next distance is measured from this fix.
					editor.putString("longitude",
							String.valueOf(locationInfo.getLongitude()));
					editor.putString("latitude",
							String.valueOf(locationInfo.getLatitude()));
					editor.putString("current_province",
							locationInfo.getProvince());
					editor.putString("current_city", locationInfo.getCity());
					editor.putString("current_district",
							locationInfo.getDistrict());
					editor.putString("current_address",
							locationInfo.getAddress());
					editor.putString("current_street",
							locationInfo.getStreet());
					editor.putString("current_streetnumber",
							locationInfo.getStreetNumber());
					editor.commit();

					// 计算保存的位置与当前位置的距离
					LatLng lastLocation = new LatLng(latitude, longitude);
					LatLng currentLocation = new LatLng(location.getLatitude(),
							location.getLongitude());
					// Distance in metres from the previous fix. The first fix, or any fix after
					// the keys are removed, gives 0.
					distance = hasLastLocation ? DistanceUtil.getDistance(lastLocation,
							currentLocation) : 0;
					long fixTime = System.currentTimeMillis();
					// 距上次定位的时间
					long fixSpan = lastFixTime > 0 ? fixTime - lastFixTime : 0;
					lastFixTime = fixTime;

					locationDescription = "定位："
							+ CommonTools.getCurrentTime() + "\n";
					boolean isConnected = CommonTools
							.isNetworkAvailable(context);
					boolean isLogin = preferences.getBoolean("is_login", false);
					// Both network and login are required. Otherwise the fix is cached, but
					// pendingReport and the report timer are left untouched.
					if (isConnected && isLogin) {
						// 上报间隔（毫秒）
						int interval = preferences.getInt("report_frequency",
								5)
								* 60 * 1000;
						// When the SDK reports no speed, speed is derived as distance times 1000
						// divided by the milliseconds between fixes; 50 m in 10000 ms gives 5.0.
						long currentTime = System.currentTimeMillis();
						// A missing report time defaults to currentTime minus interval, so time
						// equals interval and the first fix reports at once. A missing
						// report_frequency counts as 5 minutes here: 300000 ms, so a last report 4
						// minutes ago (240000 ms) sends nothing.
						long last_report_time_millis = preferences.getLong(
								"last_report_location_time", currentTime
										- interval);

						// 距上次上报的时间
						long time = currentTime - last_report_time_millis;
						// 定位未返回速度时
						if (!location.hasSpeed() && fixSpan > 0) {
							// 计算速度
							float speed = ((float) distance * 1000) / fixSpan;
							// 更新速度
							locationInfo.setSpeed(speed);
						}
						// 上传位置
						if (pendingReport) {
							// 代表推送后立即上报一次
							reportLocation(context, preferences, locationInfo,
									waybillNumber, orderNumber);
							// Cleared after the call whatever the upload result, so one broadcast
							// triggers at most one immediate report, and that fix skips the
							// periodic check.
							pendingReport = false;
						} else {
							if (interval <= time) {
								// 到达上报间隔，定时上报
								reportLocation(context, preferences,
										locationInfo, "", "");

								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
								// Minutes are truncated by integer division, so 330000 ms shows as
								// 5.
								locationDescription = "上报当前时间："
										+ formatter.format(currentTime)
										+ "\n最后上传时间："
										+ formatter.format(last_report_time_millis)
										+ "\n上传时间间隔："
										+ (time / (1000 * 60)) + "分钟"
										+ "\n" + distance + "\n";
							}
						}

					} else {
						LogUtil.log("用户未登录或没有网络不上报定位");
					}
				}
			}
		}
	}

	/**
	 * Holds the latest successful fix in memory. The listener overwrites it field by field,
	 * reportLocation reads it, and bound clients receive it from onBind. Latitude and longitude
	 * are boxed Doubles that stay null until the first successful fix.
	 */
	public class LocationInfoBinder extends Binder {
		// 省份
		private String province = null;
		// 城市
		private String city = null;
		// 区县
		private String district = null;
		// 街道
		private String street = null;
		// 街道号
		private String streetNumber = null;
		// 地址信息
		private String address = null;
		// 经度
		private Double longitude = null;
		// 纬度
		private Double latitude = null;
		// 速度
		private float speed = 0.0f;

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

		@Override
		public String toString() {
			return "LocationInfo [province=" + province + ", city=" + city
					+ ", district=" + district + ", street=" + street
					+ ", address=" + address + ", longitude=" + longitude
					+ ", latitude=" + latitude + ", speed=" + speed + "]";
		}

	}

}
