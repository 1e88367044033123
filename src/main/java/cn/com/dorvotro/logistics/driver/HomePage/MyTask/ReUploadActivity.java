/*
 * Lets a driver correct and resubmit a rejected waybill. getData loads the order, and
 * applyWaybillType picks which form sections to show and fills them through fillOrderInfo,
 * fillTransportFields and the two deliverList readers. On commit, validateInput runs first. Newly
 * picked photos then upload in up to two parallel requests: slot photos from localImages, grid
 * bill photos from localFiles2. Each upload merges the returned server file names into
 * serverImages2 and sets its own done flag, and trySubmit posts confirmSignOrder once both flags
 * are set. Which slot a picked photo fills is chosen by the static ImageFileUtil.imageNamePrefix,
 * so it must be set before the chooser opens.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import cn.com.dorvotro.logistics.adapter.ReUploadBookNumAdapter;
import cn.com.dorvotro.logistics.adapter.ReUploadPicAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.ImageFileUtil;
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

/**
 * 订单详情（针对驳回订单，重新提交）
 */

public class ReUploadActivity extends BaseActivity {

	// ===控件===
	@ViewInject(R.id.tvTitle)
	TextView tvTitle;
	/**
	 * Shows the trimmed REMARKS_SECTION text from the order details.
	 */
	@ViewInject(R.id.tvReson)
	TextView tvReson;

	@ViewInject(R.id.etTuoWayNumber)
	EditText etTuoWayNumber;
	@ViewInject(R.id.tvDeparTime)
	TextView tvDeparTime;
	@ViewInject(R.id.tvSignTime)
	TextView tvSignTime;
	@ViewInject(R.id.etLimt)
	EditText etLimt;
	@ViewInject(R.id.etBrige)
	EditText etBrige;
	@ViewInject(R.id.etParking)
	EditText etParking;
	@ViewInject(R.id.etGoodsJianNum)
	EditText etGoodsJianNum;
	@ViewInject(R.id.etGoodsBanNum)
	EditText etGoodsBanNum;

	/**
	 * Shown for waybill type 5, and for other types when the social-driver flag is 0, 3 or 4. It
	 * holds mileage, road and parking cost.
	 */
	@ViewInject(R.id.llTrans)
	LinearLayout llTrans;
	/**
	 * Bound to the llWaybill layout; made visible only for waybill types other than 5.
	 */
	@ViewInject(R.id.llWaybill)
	LinearLayout llHuoyuan;
	@ViewInject(R.id.llImage)
	LinearLayout llImage;

	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.ivShiFeng)
	ImageView ivShiFeng;
	@ViewInject(R.id.ivJieFeng)
	ImageView ivJieFeng;
	@ViewInject(R.id.ivCarsGoods)
	ImageView ivCarsGoods;
	@ViewInject(R.id.ivPageOne)
	ImageView ivPageOne;
	@ViewInject(R.id.ivPageTwo)
	ImageView ivPageTwo;

	@ViewInject(R.id.gvGrid)
	MyGridView gvGrid;

	@ViewInject(R.id.btnCommit)
	Button btnCommit;
	// ===常用参数===
	private TimePickerView pvTime;
	/**
	 * Rebuilt from sealcodes every time a row is added, removed or scanned. Its getEnteredNums map
	 * is what getCodes actually submits.
	 */
	private ReUploadBookNumAdapter bookNumAdapter; // 封车列表
	/**
	 * Backing list for the seal-code rows. After loading it always holds at least three entries,
	 * padded with empty strings.
	 */
	private ArrayList<String> sealcodes = new ArrayList<>(); // 封车号
	private Context appContext;
	private SharedPreferences settings;
	private SharedPreferences preferences;
	private MaterialDialog materialDialog;
	@ViewInject(R.id.scrollView)
	ScrollView scrollView;
	/**
	 * Read from the WAYBILLNUMBER extra. It is sent as ORDER_NO when loading and as WAYBILL_NUMBER
	 * when submitting.
	 */
	private String waybillNumber; // 运单号
	/**
	 * Set by applyWaybillType. The value 5 switches validation and submission to the
	 * transport-only path.
	 */
	private int waybillType; // 运单类型
	/**
	 * Server issocialdriver value. The values 0, 3 and 4 add the mileage, road and parking fields
	 * to the form, validation and request.
	 */
	private int socialDriverType;
	private ImageChooseDialogWindow imageChooseDialogWindow;
	private String orderNo; // 订单号
	/**
	 * Either the server's REAL_DISPATCH_TIME or a picker value in yyyy-MM-dd HH:mm:ss. It is reset
	 * to an empty string when a pick breaks the order check. It is compared against sign.
	 */
	private String departure; // 发车时间
	private String sign; // 签收时间
	private String costId;
	private String carID;
	/**
	 * Set in onActivityResult just before compressImage, which reads it to decide how to turn the
	 * result into a file.
	 */
	private int imageSource; // 4001-相机；4002-相册
	/**
	 * Newly compressed photos per slot, keyed SEALIMAGE, UNSEALIMAGE, TAKEGOODS, BILLIMAGEONE and
	 * BILLIMAGETWO. Cleared once uploadImages succeeds.
	 */
	private Map<String, String> localImages = new HashMap<>(); // 本地图片文件路径
	/**
	 * Grid bill photos picked locally but not yet uploaded. Each path is also in picPaths.
	 */
	private List<String> localFiles2 = new ArrayList<>(); // 本地单据图片路径
	/**
	 * Server file names per slot: SEALIMAGE, TAKEGOODS and UNSEALIMAGE. DOCUMENT_IMG holds the
	 * comma-joined receipt pages, and BILLIMAGE holds the comma-joined grid bill photos. These
	 * values are what gets submitted.
	 */
	private Map<String, String> serverImages2 = new HashMap<>(); // 服务器上的图片路径
	/**
	 * Grid contents shared with picAdapter2. Server entries are full URLs; local entries are
	 * absolute file paths appended after them.
	 */
	private List<String> picPaths = new ArrayList<>(); // 所有单据图片路径

	private ReUploadPicAdapter picAdapter2;
	/**
	 * Seal-code row waiting for a scan result. Request 1001 writes the scanned text into sealcodes
	 * at this index.
	 */
	private int selectPosition;
	/**
	 * Set to true only when uploadImages succeeds, or preset to true when there is nothing to
	 * upload.
	 */
	private boolean imageTck;           // 图片上传完毕
	private boolean fileTck;            // 单据上传完毕

	/**
	 * Receives the message codes posted through getHandler: -1 and 2001 for seal-code rows, and
	 * -2, 1 and 3 for the bill-photo grid. In every case arg1 is the row or grid index.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgID = msg.what;
			// Removes row arg1, then rebuilds the adapter and recomputes the list height so the
			// shorter list is laid out in full.
			if (msgID == -1) { // 删除该条index的封车号
				sealcodes.remove(msg.arg1);
				bookNumAdapter = new ReUploadBookNumAdapter(ReUploadActivity.this, sealcodes);
				listView.setAdapter(bookNumAdapter);
				bookNumAdapter.notifyDataSetChanged();
				fixListViewHeight(listView);
			} else if (msgID == 2001) { // 扫描封车号的条码或二维码
				// 调起摄像头
				selectPosition = msg.arg1;
				// The permission callback a shows a no-camera alert, and b opens ScanActivity with
				// request code 1001.
				XXPermissions xxPermissions = XXPermissions.with(ReUploadActivity.this);
				xxPermissions.permission(Manifest.permission.CAMERA);
				xxPermissions.request(new OnPermissionCallback() {
					@Override
					public void a(List<String> permission, boolean isAll) {
						util.createAlertDialog(ReUploadActivity.this, "您未授予相机权限。").show();
					}

					@Override
					public void b(List<String> permission, boolean isAll) {
						Intent intent2 = new Intent(ReUploadActivity.this, ScanActivity.class);
						startActivityForResult(intent2, 1001);
					}
				});
			} else if (msgID == -2) { // 删除第几张图片
				// arg1 is a picPaths index. If the removed entry was a local path, removing it
				// from localFiles2 is all that is needed, because it was never uploaded.
				String removedPath = picPaths.remove(msg.arg1);
				picAdapter2.notifyDataSetChanged();
				if (localFiles2.remove(removedPath)) {
					return;
				}

				// For a server photo, the same index is dropped from the comma list. This relies
				// on server names sitting at the same positions in BILLIMAGE as in picPaths. For
				// example, "a.jpg,b.jpg,c.jpg" with arg1 1 becomes "a.jpg,c.jpg", and a single
				// entry removes the key.
				String path = serverImages2.get("BILLIMAGE");// 删去serverImages2记录中“BILLIMAGE”对应的当前index
				if (path == null) {
					return;
				}
				String[] urlStr = path.split(",");
				if(urlStr.length >1){
					List<String> urlList = new ArrayList<>();
					for (int i = 0; i < urlStr.length; i++) {
						urlList.add(urlStr[i]);
					}
					urlList.remove(msg.arg1);
					String urlStrNew = "";
					for (int j = 0; j < urlList.size(); j++) {
						if(TextUtils.isEmpty(urlStrNew)) {
							urlStrNew = urlList.get(j);
						}else {
							urlStrNew += "," + urlList.get(j);
						}
					}
					serverImages2.put("BILLIMAGE", urlStrNew);
				}else if(urlStr.length == 1){
					serverImages2.remove("BILLIMAGE");
				}

			} else if (msgID == 1) { // 添加单据图片
				// Routes the next compressed photo into the grid branch of compressImage. The
				// chooser opens directly when the camera permission is already held, and otherwise
				// only after the request is granted.
				ImageFileUtil.imageNamePrefix = "BILLIMAGE";
				int hasCameraPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA);
				if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
					// 没有摄像头权限，申请权限
					XXPermissions permission = XXPermissions.with(ReUploadActivity.this);
					permission.permission(Manifest.permission.CAMERA);
					permission.request(new OnPermissionCallback() {
						@Override
						public void a(List<String> strings, boolean b) {
							util.createAlertDialog(ReUploadActivity.this, "您未授予相机权限。").show();
						}

						@Override
						public void b(List<String> strings, boolean b) {
							imageChooseDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							imageChooseDialogWindow.showAtLocation(btnCommit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					});
				} else {
					// 有摄像头权限，正常执行
					imageChooseDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					imageChooseDialogWindow.showAtLocation(btnCommit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}


			} else if (msgID == 3) { // 点击图片放大
				// Entries containing "http" are server URLs. The first 38 characters are cut off
				// and the rest is passed with imageType 1002; local paths go whole with imageType
				// 1005.
				String path = picPaths.get(msg.arg1);
				if (path.contains("http")) { // 跳转的是服务器图片
					String subString = path.substring(38, path.length());
					startActivity(new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", subString)
						.putExtra("imageType", 1002));
				} else { // 跳转的是本地图片的绝对路径
					startActivity(new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", path)
						.putExtra("imageType", 1005));
				}
			}
		}
	};

	// 监听对应的广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate for the SCROLL_BOTTOM action and unregistered in onDestroy.
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};

	// 以,分隔所有封车号
	private String getCodes() {
		// 得到已填写的封车号
		Map<Integer, String> sealCodesMap = bookNumAdapter.getEnteredNums();
		String codeString = "";

		for (String value : sealCodesMap.values()) {
			System.out.println(value);
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			if (TextUtils.isEmpty(codeString)) {
				codeString += value;
			} else {
				codeString += "," + value;
			}
		}
		return codeString;
	}

	/**
	 * Fetches the order details for waybillNumber with the stored credentials. The loading dialog
	 * is shown by requestWithDialog and dismissed first thing in the callback.
	 */
	private void getData() {
		String url = getResources().getString(R.string.server_url) + "api/wlpt/cdsorder/orderDetails?";
		RequestParams params = new RequestParams(url);
		params.addQueryStringParameter("USERNAME", preferences.getString("phone", null));
		params.addBodyParameter("PASSWORD", preferences.getString("password", null));
		params.addQueryStringParameter("ORDER_NO", waybillNumber);
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
		util.requestWithDialog(this, httpRequestHelper, materialDialog, "正在获取数据...");
		httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				materialDialog.dismiss();
				// 解析json
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					String message = jsonObject.getString("message");

					// Only state "1" fills the form; any other state shows the server message. A
					// JSONException is just logged, leaving the form unfilled.
					if ("1".equals(state)) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONObject waybillCostObject = dataObject.getJSONObject("waybillCost");
						costId = CommonTools.getJsonString(waybillCostObject, "COST_ID", ""); // 成本表的主键 id值
						carID = dataObject.getString("CAR_ID"); 
						tvReson.setText(CommonTools.getJsonString(dataObject, "REMARKS_SECTION", "").trim()); // 驳回原因
						// Only the first order of orderList is used. An empty array throws here
						// and the catch leaves the form partly filled.
						JSONObject firstOrderObject = dataObject.getJSONArray("orderList").getJSONObject(0);
						orderNo = CommonTools.getJsonString(firstOrderObject, "order_no", "0"); // 订单号

						// A missing WAYBILL_TYPE defaults to 6, which takes the non-5 branch. A
						// missing issocialdriver defaults to 6, which is not 0, 3 or 4, so
						// transport fields stay hidden.
						String waybillType = CommonTools.getJsonString(dataObject, "WAYBILL_TYPE", "6"); // 运单类型，默认值为6
						String waybillIsSocial = CommonTools.getJsonString(dataObject, "issocialdriver", "6");
						applyWaybillType(Integer.valueOf(waybillType), Integer.valueOf(waybillIsSocial),
							dataObject); // 根据运单类型显示对应模块
					} else {
						new CustomToast(ReUploadActivity.this).showMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initView() {
		// The fields are set before getData because its callback and the upload code use
		// appContext, preferences and materialDialog.
		tvTitle.setText("重新提交运单信息");
		// 获取上下文
		appContext = ReUploadActivity.this;
		settings = getSharedPreferences(SharedPrefNames.settingPrefsName, Activity.MODE_PRIVATE);
		preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Activity.MODE_PRIVATE);
		materialDialog = util.createLoadingDialog(this);
		Intent intent = getIntent();
		waybillNumber = intent.getStringExtra("WAYBILLNUMBER");
		imageChooseDialogWindow = new ImageChooseDialogWindow(this);
		// The adapter shares the picPaths list, so later list changes plus notifyDataSetChanged
		// update the grid without a new adapter.
		picAdapter2 = new ReUploadPicAdapter(this, picPaths,4);
		gvGrid.setAdapter(picAdapter2);

		// With no waybill number no request is sent, and the form stays empty with only the alert
		// shown.
		if (TextUtils.isEmpty(waybillNumber)) {
			util.createAlertDialog(this, "运单号不能为空").show();
		} else {
			// 请求接口
			getData();
		}

		btnCommit.setOnClickListener(new OneSecondClickListener() {
			@Override
			protected void onValidClick() {

				// When there are local photos, each upload whose list is empty has its flag preset
				// to true. The other upload's callback can then submit alone; with both uploads
				// running, whichever finishes second calls submitSavedImages through trySubmit.
				if (validateInput(socialDriverType)) {
					if (localImages.size() > 0 || localFiles2.size() > 0) {
						imageTck = false;
						fileTck = false;
						if (localImages.size() > 0) {
							uploadImages(localImages);
						} else {
							imageTck = true;
						}
						if (localFiles2.size() > 0) {
							uploadBillImages(localFiles2);
						} else {
							fileTck = true;
						}
					} else {
						// Nothing new to upload, so the existing server file names are submitted
						// at once.
						submitSavedImages();
					}
				}
			}

			// Left empty, so clicks that OneSecondClickListener routes here are dropped.
			@Override
			protected void onRapidClick() {

			}
		});
	}

	/**
	 * Fills the order section from the first orderList entry. Empty times show the "请选择"
	 * placeholder, which validateInput and submitSignOrder recognise by the substring "选择".
	 */
	private void fillOrderInfo(JSONObject dataJSONObject) {
		try {
			JSONObject data2JSONObject = dataJSONObject.getJSONArray("orderList").getJSONObject(0);
			etTuoWayNumber.setText(CommonTools.getJsonString(data2JSONObject, "bookingNoteNo", "0")); // 托运单号
			departure = CommonTools.getJsonString(data2JSONObject, "REAL_DISPATCH_TIME", ""); // 发车时间
			if (TextUtils.isEmpty(departure)) {
				tvDeparTime.setText("请选择");
			} else {
				tvDeparTime.setText(util.formatDateTimeToMinute(departure));
			}
			sign = CommonTools.getJsonString(data2JSONObject, "REAL_SIGN_TIME", "");
			if (TextUtils.isEmpty(sign)) {
				tvSignTime.setText("请选择");
			} else {
				tvSignTime.setText(util.formatDateTimeToMinute(sign));
			}

			etGoodsBanNum.setText(CommonTools.getJsonString(dataJSONObject, "BOARD_NO", "0")); // 板量数
			etGoodsJianNum.setText(CommonTools.getJsonString(data2JSONObject, "PIECE_NO", "0")); // 件数

			// 把封车号拆成String[]中的item，显示在listview里面（每个item放在EditText）
			String codesString = CommonTools.getJsonString(dataJSONObject, "SEALING_CODES", "");
			if (TextUtils.isEmpty(codesString)) {
				Log.d("", "封车号为空");
			} else {
				String[] codes = codesString.split(",");
				for (int i = 0; i < codes.length; i++) {
					sealcodes.add(codes[i]);
				}
			}
			// 如果封车个数少于三个，用“”来填充
			if (sealcodes.size() < 3) {
				for (int i = sealcodes.size(); i < 3; i++) {
					sealcodes.add("");
				}
			}
			bookNumAdapter = new ReUploadBookNumAdapter(this, sealcodes);
			listView.setAdapter(bookNumAdapter);
			bookNumAdapter.notifyDataSetChanged();
			fixListViewHeight(listView); // 刷新加载进来的codes

			// 补充图片信息
			if (dataJSONObject.getJSONArray("deliverList").length() > 0) {
				JSONArray jsonArray = dataJSONObject.getJSONArray("deliverList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					listener主导(object);
					passiveCar被动(object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For the IS_FIRST 1 record, loads the seal and loading photos from server_imgurl + "upload/"
	 * + name. It stores only the bare names in serverImages2, because those are what get
	 * resubmitted.
	 */
	private void listener主导(JSONObject object) {
		String isfirst = CommonTools.getJsonString(object, "IS_FIRST", "0");
		if (Integer.valueOf(isfirst) == 1) {
			//车辆施封
			if (!CommonTools.getJsonString(object, "SEAL_CAR_IMG", "").equals("")) {
				Glide.with(appContext).load(getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(object, "SEAL_CAR_IMG", ""))
					.into(ivShiFeng);
				serverImages2.put("SEALIMAGE", CommonTools.getJsonString(object, "SEAL_CAR_IMG", ""));
			}
			//车厢装货
			if (!CommonTools.getJsonString(object, "EVIDENCE_IMG", "").equals("")) {
				Glide.with(appContext).load(getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(object, "EVIDENCE_IMG", ""))
					.into(ivCarsGoods);
				serverImages2.put("TAKEGOODS", CommonTools.getJsonString(object, "EVIDENCE_IMG", ""));
			}
		}
	}

	/**
	 * For the TYPE 2 record, loads the unseal photo and the receipt. The server's SIGN_IMG is kept
	 * under the DOCUMENT_IMG key, and submitSignOrder sends that key back as SIGN_IMG. The
	 * server's DOCUMENT_IMG list feeds BILLIMAGE and the grid.
	 */
	private void passiveCar被动(JSONObject object){
		String typeTmp = CommonTools.getJsonString(object, "TYPE", "0");
		if (Integer.valueOf(typeTmp) == 2) {
			//车辆解封
			if (!CommonTools.getJsonString(object, "UNSEAL_CAR_IMG", "").equals("")) {
				Glide.with(appContext).load(getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(object, "UNSEAL_CAR_IMG", ""))
					.into(ivJieFeng);
				serverImages2.put("UNSEALIMAGE", CommonTools.getJsonString(object, "UNSEAL_CAR_IMG", ""));
			}
			// 回单1
			String path = CommonTools.getJsonString(object, "SIGN_IMG", "");
			if (!path.equals("")) {
				Glide.with(appContext).load(getString(R.string.server_imgurl) + "upload/" + path).into(ivPageOne);
				serverImages2.put("DOCUMENT_IMG", path);
			}
			String PATH = CommonTools.getJsonString(object, "DOCUMENT_IMG", "");
			// 单据图片
			if (!TextUtils.isEmpty(PATH)) {
				// Builds two parallel comma lists and skips empty segments: bare names go into
				// BILLIMAGE, and full URLs are added to picPaths. For example, "a.jpg,,b.jpg"
				// stores "a.jpg,b.jpg" and adds two URLs.
				String[] pathArray = PATH.split(",");
				if (pathArray.length > 0) {
					String path33Str = "";
					// 带服务器前缀的完整路径
					String path44Str = "";
					for (int i1 = 0; i1 < pathArray.length; i1++) {
						if (!TextUtils.isEmpty(pathArray[i1])) {
							if (TextUtils.isEmpty(path44Str)) {
								path44Str = getString(R.string.server_imgurl) + "upload/" + pathArray[i1];
								path33Str = pathArray[i1];
							} else {
								path44Str = path44Str + "," + getString(R.string.server_imgurl) + "upload/" + pathArray[i1];
								path33Str = path33Str + "," + pathArray[i1];
							}
						}
					}
					serverImages2.put("BILLIMAGE", path33Str);

					String[] path44Array = path44Str.split(",");
					for (int j = 0; j < path44Array.length; j++) {
						picPaths.add(path44Array[j]);
					}
					picAdapter2.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 根据运单类型和司机类型显示对应模块.
	 */
	private void applyWaybillType(int type, int issocialdriver, JSONObject object) {
		// Both values are stored for later use by validateInput and addTransportParams.
		waybillType = type;
		socialDriverType = issocialdriver;
		// 根据运单类型显示对应的信息
		if (type == 5) {
			llTrans.setVisibility(View.VISIBLE);
			fillTransportFields(object);
		} else {
			llImage.setVisibility(View.VISIBLE);
			llHuoyuan.setVisibility(View.VISIBLE);
			fillOrderInfo(object);
			if (issocialdriver == 0 || issocialdriver == 3 || issocialdriver == 4) {
				llTrans.setVisibility(View.VISIBLE);
				fillTransportFields(object);
			}
		}
	}

	private void fillTransportFields(JSONObject object) {
		// Missing values show as "0", so validation passes unless the user clears a field.
		etLimt.setText(CommonTools.getJsonString(object, "TRANSPORT_MILE", "0"));
		etBrige.setText(CommonTools.getJsonString(object, "ROAD_COST", "0"));
		etParking.setText(CommonTools.getJsonString(object, "PARKING_COST", "0"));
	}

	/**
	 * 验证用户输入的数据是否有效.
	 *
	 * @return 详见各个分支（true为有效数据，false为无效数据）
	 */
	private boolean validateInput(int socialDriverType) {
		// The parameter is always passed the socialDriverType field. Type 5 needs only the three
		// transport fields, while other types go through the full check list below, stopping at
		// the first failure with an alert.
		if (waybillType == 5) {
			// 验证里程数
			if (TextUtils.isEmpty(etLimt.getText().toString())) {
				util.createAlertDialog(this, "请填写公里数").show();
				return false;
			}
			// 验证路桥费
			if (TextUtils.isEmpty(etBrige.getText().toString())) {
				util.createAlertDialog(this, "请填写路桥费").show();
				return false;
			}
			// 验证停车费
			if (TextUtils.isEmpty(etParking.getText().toString())) {
				util.createAlertDialog(this, "请填写停车费").show();
				return false;
			}
			return true;
		} else {
			// 验证托运单号
			if (TextUtils.isEmpty(etTuoWayNumber.getText().toString())) {
				util.createAlertDialog(this, "请填写托运单号").show();
				return false;
			}
			// 验证封车号是否为空
			if (TextUtils.isEmpty(getCodes())) {
				util.createAlertDialog(this, "请填写封车号").show();
				return false;
			}
			// 验证封车号是否连号
			if (!bookNumAdapter.isContinuous()) {
				util.createAlertDialog(this, "请按顺序填写封车码").show();
				return false;
			}

			// 验证包装数
			if (etGoodsJianNum.getText().toString().equals("")) {
				util.createAlertDialog(this, "请输入件数。如果没有，请填写0。").show();
				return false;
			}
			if (etGoodsBanNum.getText().toString().equals("")) {
				util.createAlertDialog(this, "请输入板数。如果没有，请填写0。").show();
				return false;
			}
			// 验证里程数
			if (socialDriverType == 0 || socialDriverType == 3 || socialDriverType == 4) {
				if (TextUtils.isEmpty(etLimt.getText().toString())) {
					util.createAlertDialog(this, "请填写公里数").show();
					return false;
				}
				// 验证路桥费
				if (TextUtils.isEmpty(etBrige.getText().toString())) {
					util.createAlertDialog(this, "请填写路桥费").show();
					return false;
				}
				// 验证停车费
				if (TextUtils.isEmpty(etParking.getText().toString())) {
					util.createAlertDialog(this, "请填写停车费").show();
					return false;
				}
			}

			// 验证签收时间
			if (tvSignTime.getText().toString().contains("选择") || TextUtils.isEmpty(tvSignTime.getText().toString())) {
				util.createAlertDialog(this, "请选择签收时间").show();
				return false;
			}
			// 验证发车时间
			if (tvDeparTime.getText().toString().contains("选择") || TextUtils.isEmpty(tvDeparTime.getText().toString())) {
				util.createAlertDialog(this, "请选择发车时间").show();
				return false;
			}

			// 验证 施封
			if (serverImages2.get("SEALIMAGE") == null && !localImages.containsKey("SEALIMAGE")) {
				util.createAlertDialog(this, "请上传施封照片").show();
				return false;
			}
			// 验证 装货
			if (serverImages2.get("TAKEGOODS") == null && !localImages.containsKey("TAKEGOODS")) {
				util.createAlertDialog(this, "请上传车厢装货照片").show();
				return false;
			}

			// 验证 回单
			if (serverImages2.get("DOCUMENT_IMG") == null && !localImages.containsKey("BILLIMAGEONE")) {
				util.createAlertDialog(this, "请上传回单照片").show();
				return false;
			}

			return true;
		}
	}

	/**
	 * 判断选择的发车时间是否在签收时间之前.
	 */
	private boolean isBeforeSign(String selectDepar) {
		if (TextUtils.isEmpty(sign)) {
			return true;
		}
		long selected = Long.valueOf(util.toUnixSecondsString(selectDepar));
		long departTimeLong = Long.valueOf(util.toUnixSecondsString(sign));
		if (departTimeLong > selected) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断选择的签收时间是否在发车时间之后.
	 */
	private boolean isAfterSign(String selectSign) {
		if (TextUtils.isEmpty(departure)) {
			return true;
		}
		long departTimeLong = Long.valueOf(util.toUnixSecondsString(departure));
		long selected = Long.valueOf(util.toUnixSecondsString(selectSign));

		if (selected > departTimeLong) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 提交签收信息.
	 */
	private void submitSignOrder(String takeGoods, String sealImage, String unsealImage, String bill1, String bill2) {
		String deliverTime = "";
		// Times are sent as displayed. Server values were formatted to the minute while picker
		// values carry seconds, and the placeholder becomes an empty string.
		if (!tvSignTime.getText().toString().contains("选择")) {
			deliverTime = tvSignTime.getText().toString();
		}
		String departPlanTime = "";
		if (!tvDeparTime.getText().toString().contains("选择")) {
			departPlanTime = tvDeparTime.getText().toString();
		}
		// 判断哪些图片没有上传
		if (waybillType != 5 && TextUtils.isEmpty(sealImage)) {
			util.createAlertDialog(this, "请上传施封照片").show();
			return;
		}
		if (waybillType != 5 && TextUtils.isEmpty(takeGoods)) {
			util.createAlertDialog(this, "请上传车厢装货照片").show();
			return;
		}
		// A receipt value shorter than four characters is treated as missing.
		if (waybillType != 5 && (TextUtils.isEmpty(bill2) || bill2.length() < 4)) {
			util.createAlertDialog(this, "请上传单据照片").show();
			return;
		}
		String url = getString(R.string.server_url) + "api/wlpt/cdsorder/confirmSignOrder?";
		final RequestParams params = new RequestParams(url);
		params.addBodyParameter("USERNAME", preferences.getString("phone", null));
		params.addBodyParameter("PASSWORD", preferences.getString("password", null));
		params.addBodyParameter("WAYBILL_NUMBER", waybillNumber);

		params.addBodyParameter("ORDER_NO", orderNo);
		params.addBodyParameter("EVIDENCE_IMG", takeGoods); // 车厢装货图片
		params.addBodyParameter("SEAL_CAR_IMG", sealImage); // 封车图片
		params.addBodyParameter("UNSEAL_CAR_IMG", unsealImage); // 解封车图片
		params.addBodyParameter("DOCUMENT_IMG", bill1);
		params.addBodyParameter("SIGN_IMG", bill2);
		params.addBodyParameter("PIECE_NO", etGoodsJianNum.getText().toString()); // 货物件数
		params.addBodyParameter("BOARD_NO", etGoodsBanNum.getText().toString()); // 货物板数

		params.addBodyParameter("COST_ID", costId);

		params.addBodyParameter("SEALING_CODES", getCodes()); // 封车号
		params.addBodyParameter("REAL_SIGN_TIME", deliverTime); // 签收时间
		params.addBodyParameter("REAL_DISPATCH_TIME", departPlanTime); // 发车时间
		params.addBodyParameter("BOOKINGNOTENO", etTuoWayNumber.getText().toString());

		// Transport fields are added or blanked by waybill type, and location fields come from
		// preferences, empty when unset.
		addTransportParams(params);
		params.addBodyParameter("TRACE_LON", preferences.getString("longitude", ""));
		params.addBodyParameter("TRACE_LAT", preferences.getString("latitude", ""));
		params.addBodyParameter("TRACE_PROVINCE", preferences.getString("current_province", ""));
		params.addBodyParameter("TRACE_CITY", preferences.getString("current_city", ""));
		params.addBodyParameter("TRACE_DISTRICT", preferences.getString("current_district", ""));
		params.addBodyParameter("TRACE_ADDRESS", preferences.getString("current_street", "") + preferences.getString("current_streetnumber", ""));

		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
		util.requestWithDialog(this, httpRequestHelper, materialDialog, "正在提交...");
		httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				materialDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					jsonObject.getString("code");
					String message = jsonObject.getString("message");

					// Success closes the activity; otherwise the server message is shown and the
					// form stays as is for another try.
					if ("1".equals(state)) {
						new CustomToast(ReUploadActivity.this).showMessage("上传成功");
						finish();
					} else {
						util.createAlertDialog(ReUploadActivity.this, message).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					util.createAlertDialog(ReUploadActivity.this, getString(R.string.parsing_failed)).show();
				}

			}
		});

	}

	/**
	 * 是否补充运输里程、路桥费、停车费
	 */

	private void addTransportParams(RequestParams params) {
		int carType = socialDriverType;
		if (carType == 0 || carType == 3 || carType == 4) {
			params.addBodyParameter("TRANSPORT_MILE", etLimt.getText().toString());
			params.addBodyParameter("PARKING_COST", etParking.getText().toString());
			params.addBodyParameter("ROAD_COST", etBrige.getText().toString());
		} else {
			params.addBodyParameter("TRANSPORT_MILE", "");
			params.addBodyParameter("PARKING_COST", "");
			params.addBodyParameter("ROAD_COST", "");
		}
	}

	/**
	 * xUtils binds every listed view id to this one handler through the annotation, after
	 * x.view().inject in onCreate.
	 */
	@Event(type = View.OnClickListener.class, value = {R.id.btnLeft, R.id.llAdd, R.id.ivScaner, R.id.btnShiFeng, R.id.btnJieFeng,
		R.id.ivShiFeng, R.id.ivJieFeng, R.id.btnCarsGoods, R.id.ivCarsGoods, R.id.btnPageOne, R.id.btnPageTwo, R.id.ivPageOne,
		R.id.ivPageTwo, R.id.llDeparTime, R.id.llSignTime})
	private void click(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.llAdd: // 增加封车号
				// Adds a blank row and rebuilds the adapter and height so the new row is visible.
				sealcodes.add("");
				bookNumAdapter = new ReUploadBookNumAdapter(this, sealcodes);
				listView.setAdapter(bookNumAdapter);
				bookNumAdapter.notifyDataSetChanged();
				fixListViewHeight(listView); // 刷新加载进来的codes
				break;

			// Request code 1002 writes the scan result into the consignment number field, not into
			// a seal-code row.
			case R.id.ivScaner: // 单号识别
				XXPermissions xxPermissions = XXPermissions.with(this);
				xxPermissions.permission(Manifest.permission.CAMERA);
				xxPermissions.request(new OnPermissionCallback() {
					@Override
					public void a(List<String> permission, boolean isAll) {
						util.createAlertDialog(ReUploadActivity.this, "您未授予相机权限。").show();
					}

					@Override
					public void b(List<String> permission, boolean isAll) {
						Intent intent = new Intent(ReUploadActivity.this, ScanActivity.class);
						startActivityForResult(intent, 1002);
					}
				});
				break;

			case R.id.btnShiFeng: // 施封图片
				showImageChooser("SEALIMAGE");
				break;

			case R.id.btnJieFeng: // 解封图片
				showImageChooser("UNSEALIMAGE");
				break;


			case R.id.ivShiFeng:
				// A newly picked local photo is previewed by path (1005) in preference to the
				// server name (1002). When neither exists, the tap does nothing.
				if (localImages.containsKey("SEALIMAGE")) {
					startActivity(
						new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", localImages.get("SEALIMAGE"))
							.putExtra("imageType", 1005));
				} else {
					if (serverImages2.get("SEALIMAGE") != null && !serverImages2.get("SEALIMAGE").equals("")) {
						startActivity(
							new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", serverImages2.get("SEALIMAGE"))
								.putExtra("imageType", 1002));
					}
				}
				break;

			case R.id.ivJieFeng:
				if (localImages.containsKey("UNSEALIMAGE")) {
					startActivity(
						new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", localImages.get("UNSEALIMAGE"))
							.putExtra("imageType", 1005));
				} else {
					if (serverImages2.get("UNSEALIMAGE") != null && !serverImages2.get("UNSEALIMAGE").equals("")) {
						startActivity(
							new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", serverImages2.get("UNSEALIMAGE"))
								.putExtra("imageType", 1002));
					}
				}
				break;

			case R.id.btnCarsGoods: // 车厢装货
				showImageChooser("TAKEGOODS");
				break;

			case R.id.ivCarsGoods:
				if (localImages.containsKey("TAKEGOODS")) {
					startActivity(
						new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", localImages.get("TAKEGOODS"))
							.putExtra("imageType", 1005));
				} else {
					if (serverImages2.get("TAKEGOODS") != null && !serverImages2.get("TAKEGOODS").equals("")) {
						startActivity(
							new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", serverImages2.get("TAKEGOODS"))
								.putExtra("imageType", 1002));
					}
				}
				break;

			case R.id.btnPageOne:
				showImageChooser("BILLIMAGEONE");
				break;

			case R.id.btnPageTwo:
				showImageChooser("BILLIMAGETWO");
				break;

			// The server receipt list is comma-joined, so page one previews segment 0 and page two
			// previews segment 1 only when it exists.
			case R.id.ivPageOne:
				if (localImages.containsKey("BILLIMAGEONE")) {
					startActivity(
						new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", localImages.get("BILLIMAGEONE"))
							.putExtra("imageType", 1005));
				} else if (serverImages2.get("DOCUMENT_IMG") != null) {
					String[] pathStrings = serverImages2.get("DOCUMENT_IMG").split(",");
					if (pathStrings[0] != null && !pathStrings[0].equals("")) {
						startActivity(new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", pathStrings[0])
							.putExtra("imageType", 1002));
					}

				}
				break;
			case R.id.ivPageTwo:
				if (localImages.containsKey("BILLIMAGETWO")) {
					startActivity(
						new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", localImages.get("BILLIMAGETWO"))
							.putExtra("imageType", 1005));
				} else if (serverImages2.get("DOCUMENT_IMG") != null) {
					String[] pathStrings = serverImages2.get("DOCUMENT_IMG").split(",");
					if (pathStrings.length > 1 && pathStrings[1] != null && !pathStrings[1].equals("")) {
						startActivity(new Intent(appContext, ImageDetailActivity.class).putExtra("imagename", pathStrings[1])
							.putExtra("imageType", 1002));
					}

				}
				break;

			case R.id.llDeparTime:
				// Passes the current value so the picker opens at it.
				showTimePicker(3001, departure);
				break;

			case R.id.llSignTime:
				showTimePicker(3002, sign);
				break;

			default:
				break;
		}
	}

	/**
	 * Sets the shared prefix first, because compressImage's success callback reads it later to
	 * pick the slot and view to fill.
	 */
	private void showImageChooser(String flag) {
		ImageFileUtil.imageNamePrefix = flag;
		imageChooseDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imageChooseDialogWindow.showAtLocation((View) findViewById(R.id.btnCommit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 时间选择框.
	 *
	 * @param which    区分是发车时间还是签收时间
	 * @param existing 已存在的发车时间或签收时间
	 */
	private void showTimePicker(final int which, String existing) {
		Calendar selectedDate = Calendar.getInstance();
		if (!TextUtils.isEmpty(existing)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			try {
				Date date = sdf.parse(existing);
				selectedDate.setTime(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The selectable range runs from before_months months back up to after_minute minutes
		// ahead. With the defaults, that is one month ago to thirty minutes from now.
		int beforeMonths = settings.getInt("before_months", 1);
		final int minute = settings.getInt("after_minute", 30);

		Calendar startDate = Calendar.getInstance();
		startDate.add(Calendar.MONTH, -beforeMonths);
		startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

		Calendar endDate = Calendar.getInstance();
		endDate.add(Calendar.MINUTE, minute);
		endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH), endDate.get(Calendar.HOUR_OF_DAY),
			endDate.get(Calendar.MINUTE));

		// 时间选择器
		TimePickerView.Builder builder = new TimePickerView.Builder(ReUploadActivity.this, new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date, View v) {// 选中事件回调
				Log.d("ss", date.toString());
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentTime = simpleDateFormat.format(date);

				// Rechecks the upper bound on selection. A time at or after now plus after_minute
				// minutes gives time >= 0 and is refused; for example, with 30 minutes, exactly
				// now+30min is refused.
				long time = util.parseDateTimeMillis(currentTime) - (System.currentTimeMillis() + minute * 60 * 1000);

				if (time >= 0) {
					util.createAlertDialog(ReUploadActivity.this, "您选择的日期和时间已经超越" + minute + "分钟后的时间。请您重新选择！").show();
				} else {
					// 3001 sets departure and 3002 sets sign. A pick that breaks the order clears
					// both the text and the field to an empty string, which validateInput then
					// rejects.
					if (which == 3001) { // 设置发车时间
						if (isBeforeSign(currentTime)) {
							tvDeparTime.setText(currentTime);
							departure = currentTime;
						} else {
							tvDeparTime.setText("");
							departure = "";
							util.createAlertDialog(ReUploadActivity.this, "您的发车时间有误。发车时间必须小于签收时间（" + sign + "）。请您重新选择发车时间。").show();
						}
					} else if (which == 3002) {
						if (isAfterSign(currentTime)) {
							tvSignTime.setText(currentTime);
							sign = currentTime;
						} else {
							tvSignTime.setText("");
							sign = "";
							util.createAlertDialog(ReUploadActivity.this, "您的签收时间有误。签收时间必须大于发车时间（" + departure + "）。请您重新选择签收时间。").show();
						}
					}
				}
			}
		});
		// 年月日时分秒 的显示与否
		builder.setType(new boolean[]{true, true, true, true, true, false});
		builder.setLabel("年", "月", "日", "时", "分", "");

		builder.U(true);
		builder.Y(0xFF444444);
		builder.V(16);
		builder.setDate(selectedDate);
		builder.setRangDate(startDate, endDate);
		builder.X(null);
		pvTime = builder.T();
		pvTime.u(); // 弹出时间选择器
	}

	/**
	 * 用已保存的图片路径提交.
	 */
	private void submitSavedImages() {
		String bill2 = serverImages2.get("DOCUMENT_IMG");
		String bill1;
		if (serverImages2.containsKey("BILLIMAGE")) {
			bill1 = serverImages2.get("BILLIMAGE");
		} else {
			bill1 = "";
		}

		String takeGoods = serverImages2.get("TAKEGOODS");
		String sealImage = serverImages2.get("SEALIMAGE");
		String unsealImage = serverImages2.get("UNSEALIMAGE");

		submitSignOrder(takeGoods, sealImage, unsealImage, bill1, bill2);
	}

	/**
	 * 尝试提交.
	 */
	private void trySubmit() {
		// Called from each upload callback; only the call that finds both flags true submits.
		if (imageTck && fileTck) {
			submitSavedImages();
		}
	}

	/**
	 * 从文件选择器返回后、或相机返回后，压缩图片.
	 *
	 * @param uri 图片文件的存储路径uri
	 */
	public void compressImage(Uri uri) {
		File file;
		if (imageSource == 4001) { // 相机
			file = new File(ImageFileUtil.getCapturedImagePath(this));
		} else if (imageSource == 4002) { // 相册
			file = new File(ImageFileUtil.getPathFromUri(this, uri));
		} else {
			return;
		}
		Luban.Builder build = Luban.with(appContext);
		build.load(file);
		build.ignoreBy(100);
		build.j(ImageFileUtil.getZipImageDir(this));
		build.setCompressListener(new OnCompressListener() {
			@Override
			public void onSuccess(File file) {
				// The slot prefixes replace that slot's photo and update its ImageView, while
				// BILLIMAGE appends to both localFiles2 and the grid list.
				materialDialog.dismiss();
				if (ImageFileUtil.imageNamePrefix.equals("SEALIMAGE")) {
					localImages.put("SEALIMAGE", file.getPath());
					Glide.with(appContext).load(file).into(ivShiFeng);
				} else if (ImageFileUtil.imageNamePrefix.equals("UNSEALIMAGE")) {
					localImages.put("UNSEALIMAGE", file.getPath());
					Glide.with(appContext).load(file).into(ivJieFeng);
				} else if (ImageFileUtil.imageNamePrefix.equals("TAKEGOODS")) {
					localImages.put("TAKEGOODS", file.getPath());
					Glide.with(appContext).load(file).into(ivCarsGoods);
				} else if (ImageFileUtil.imageNamePrefix.equals("BILLIMAGEONE")) {
					localImages.put("BILLIMAGEONE", file.getPath());
					Glide.with(appContext).load(file).into(ivPageOne);
				} else if (ImageFileUtil.imageNamePrefix.equals("BILLIMAGETWO")) {
					localImages.put("BILLIMAGETWO", file.getPath());
					Glide.with(appContext).load(file).into(ivPageTwo);
				} else if (ImageFileUtil.imageNamePrefix.equals("BILLIMAGE")) {
					gvGrid.setNeedBroadcast(true);
					localFiles2.add(file.getPath());
					picPaths.add(file.getPath());
					picAdapter2.notifyDataSetChanged();
				}

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				materialDialog.dismiss();
				new CustomToast(ReUploadActivity.this).showMessage("处理失败，请重新选择图片!");
			}

			@Override
			public void onStart() {
				materialDialog.setContent("加载中...");
				materialDialog.show();
			}
		});
		build.g();
	}

	/**
	 * Sizes the ListView to show every row, by measuring each row with unconstrained specs and
	 * adding the dividers between rows. For example, three rows of 120 px with a 2 px divider give
	 * 364 px.
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到 整个ListView完全显示需要的高度
		listView.setLayoutParams(params);

	}

	/**
	 * Exposes the handler so other components holding this activity can post the message codes
	 * handled in handleMessage.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 从相机、相册或扫码界面返回后的回调.
	 *
	 * @param requestCode 本次回调已知请求码
	 * @param resultCode  结果码
	 * @param data        返回的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断如果返回码正确的话，就根据请求码来执行相应的语句
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case 0:
					imageSource = 4001; // 设置为从相机抓取
					if (ImageFileUtil.captureUri != null
						&& ImageFileUtil.prepareImagePath(ReUploadActivity.this, ImageFileUtil.captureUri)) {
						Log.d("ReUploadActivity", "true");
						// Deletes the previous local file for the same slot before compressing the
						// new one.
						ImageFileUtil.deleteFile(localImages.get(ImageFileUtil.imageNamePrefix)); // 删除上一次的图片
						compressImage(ImageFileUtil.captureUri);
					}
					break;
				case 1:
					imageSource = 4002; // 设置为从相册选取
					if (data != null && data.getData() != null && !ImageFileUtil.isPathEmpty(ReUploadActivity.this, data.getData())) {
						ImageFileUtil.deleteFile(localImages.get(ImageFileUtil.imageNamePrefix)); // 删除上一次的图片
						compressImage(data.getData());
					}
					break;
				case 1001:
					HmsScan retScan;
					//返回扫码结果
					retScan = data.getParcelableExtra("scanResult");
					if (TextUtils.isEmpty(retScan.toString())) {
						util.createAlertDialog(this, "请扫描正确的条码或二维码").show();
					} else {
						// Writes the scanned text into the row chosen when the 2001 message was
						// handled, then rebuilds the list.
						sealcodes.set(selectPosition, retScan.showResult);
						bookNumAdapter = new ReUploadBookNumAdapter(this, sealcodes);
						listView.setAdapter(bookNumAdapter);
						fixListViewHeight(listView); // 刷新加载进来的codes
					}
					break;
				case 1002:

					HmsScan retScan1;
					//返回扫码结果
					retScan1 = data.getParcelableExtra("scanResult");
					if (TextUtils.isEmpty(retScan1.toString())) {
						util.createAlertDialog(this, "请扫描正确的条码或二维码").show();
					} else {
						etTuoWayNumber.setText(retScan1.showResult);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reupload_activity);
		// Injection must run before initView, which uses the injected views.
		x.view().inject(this);

		initView();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.dorvotro.logistics.driver.SCROLL_BOTTOM_ACTION");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Uploads the grid photos as parts named BILLIMAGE0, BILLIMAGE1 and so on, skipping empty or
	 * missing files. Each returned FILENAME is appended to BILLIMAGE in response order; for
	 * example, "a.jpg" plus returned x.jpg and y.jpg gives "a.jpg,x.jpg,y.jpg".
	 */
	private void uploadBillImages(List<String> files) {
		if (files == null || files.isEmpty()) {
			fileTck = true;
			trySubmit();
			return;
		}
		String url = getString(R.string.server_url) + "api/common/upload?";
		final RequestParams params = new RequestParams(url);
		params.setMultipart(true);
		for (int i = 0; i < files.size(); i++) {
			String path = files.get(i);
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			File file = new File(path);
			if (file.exists()) {
				params.addBodyParameter("BILLIMAGE" + i, file);
			}
		}

		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
		httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if ("1".equals(status)) {
						JSONArray dataArray = jsonObject.getJSONArray("data");
						for (int index = 0; index < dataArray.length(); index++) {
							JSONObject objTmp = dataArray.getJSONObject(index);
							String fileName = objTmp.getString("FILENAME");
							objTmp.getString("RAWNAME");
							if (serverImages2.get("BILLIMAGE") == null) {
								serverImages2.put("BILLIMAGE", fileName);
							} else {
								String bill1 = serverImages2.get("BILLIMAGE");
								serverImages2.put("BILLIMAGE", bill1 + "," + fileName);
							}
						}
						// Clearing the list stops a later commit from sending these files again;
						// on failure fileTck stays false, so nothing is submitted.
						localFiles2.clear();
						fileTck = true;
						trySubmit();
					} else {
						materialDialog.dismiss();
						util.createAlertDialog(ReUploadActivity.this, message).show();
					}
				} catch (JSONException jsonException) {
					materialDialog.dismiss();
					jsonException.printStackTrace();
					util.createAlertDialog(ReUploadActivity.this, getString(R.string.parsing_failed)).show();
					btnCommit.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Uploads each slot photo as a part named by its slot key. The caller only calls it with a
	 * non-empty map, which this method also requires before sending.
	 */
	private void uploadImages(Map<String, String> images) {
		String url = getString(R.string.server_url) + "api/common/upload?";
		final RequestParams params = new RequestParams(url);
		params.setMultipart(true);
		if (images.isEmpty())
			return;
		for (Map.Entry<String, String> entry : images.entrySet()) {
			String key = entry.getKey(); // 图片类型
			String value = entry.getValue(); // 文件路径
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			File file = new File(value);
			if (file.exists()) {
				params.addBodyParameter(key, file);
			}
		}

		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
		util.requestWithDialog(ReUploadActivity.this, httpRequestHelper, materialDialog,"正在提交...");
		httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if ("1".equals(status)) {
						JSONArray dataArray = jsonObject.getJSONArray("data");
						Map<String, String> tempData = new HashMap<>();
						for (int index = 0; index < dataArray.length(); index++) {
							JSONObject objTmp = dataArray.getJSONObject(index);
							String fileName = objTmp.getString("FILENAME");
							String rawName = objTmp.getString("RAWNAME");
							// Results are keyed by RAWNAME, so lookups by slot key expect RAWNAME
							// to echo the part name.
							tempData.put(rawName, fileName);
						}

						// Rebuilds the two-page receipt value. Both new pages give "p1,p2"; a new
						// page two with server "s1" gives "s1,p2"; a new page one with server
						// "s1,s2" gives "p1,s2".
						if (tempData.get("BILLIMAGEONE") != null) {
							tempData.put("DOCUMENT_IMG", tempData.get("BILLIMAGEONE"));
						}

						if (tempData.get("BILLIMAGETWO") != null) {
							String billimagetwo = tempData.get("BILLIMAGETWO");
							if (tempData.containsKey("BILLIMAGEONE")) {
								tempData.put("DOCUMENT_IMG", tempData.get("BILLIMAGEONE") + "," + billimagetwo);
							} else {
								String temp = serverImages2.get("DOCUMENT_IMG");
								if(!TextUtils.isEmpty(temp)) {
									String[] strArray = temp.split(",");
									if (strArray != null && strArray.length > 0) {
										tempData.put("DOCUMENT_IMG", strArray[0] + "," + billimagetwo);
									} else {
										tempData.put("DOCUMENT_IMG", billimagetwo);
									}
								}
							}
						} else {
							String temp = serverImages2.get("DOCUMENT_IMG");
							if(!TextUtils.isEmpty(temp)) {
								String[] strArray = temp.split(",");
								// 仅在新上传了第一页回单时拼接服务器上的第二页
								if (strArray != null && strArray.length > 1 && tempData.containsKey("DOCUMENT_IMG")) {
									tempData.put("DOCUMENT_IMG", tempData.get("DOCUMENT_IMG") + "," + strArray[1]);
								}
							}
						}

						if (tempData.containsKey("SEALIMAGE"))
							serverImages2.put("SEALIMAGE", tempData.get("SEALIMAGE"));
						if (tempData.containsKey("UNSEALIMAGE"))
							serverImages2.put("UNSEALIMAGE", tempData.get("UNSEALIMAGE"));
						if (tempData.containsKey("TAKEGOODS"))
							serverImages2.put("TAKEGOODS", tempData.get("TAKEGOODS"));
						if (tempData.containsKey("DOCUMENT_IMG"))
							serverImages2.put("DOCUMENT_IMG", tempData.get("DOCUMENT_IMG"));

						// Clearing localImages stops a repeat commit from uploading the same
						// photos again; validation then relies on the merged serverImages2
						// entries.
						localImages.clear();
						imageTck = true;
						trySubmit();
					} else {
						materialDialog.dismiss();
						util.createAlertDialog(ReUploadActivity.this, message).show();
					}
				} catch (JSONException jsonException) {
					materialDialog.dismiss();
					jsonException.printStackTrace();
					util.createAlertDialog(ReUploadActivity.this, getString(R.string.parsing_failed)).show();
				}
			}
		});
	}
}
