/*
 * Lets the driver report an exception on a waybill with a reason, a remark and photos. Photos come
 * back through onActivityResult (request 1 for the gallery, 0 for the camera). compressImage
 * compresses each one with Luban and appends the result to imagePaths, which
 * AbnormalPicUploadAdapter displays with a limit of maxImageCount. On commit, uploadImages sends
 * the files as multipart and joins the returned file names with commas. submitReport then posts
 * those names with the reason code, the remark, the stored credentials and the stored location.
 * The Handler removes a photo on message -1 and opens the image chooser on message 1.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.AbnormalPicUploadAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.ImageFileUtil;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.ImageChooseDialogWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class AbnormalReportActivity extends BaseActivity {

	private SharedPreferences preferences;
	private String waybillNumber;
	/**
	 * Replaced by the Intent's map in bindData; this empty HashMap only holds until initView runs.
	 */
	private Map<String, String> waybillData = new HashMap<>();
	@ViewInject(R.id.tvTitle) TextView titleText;
	@ViewInject(R.id.tvWaybillNumber) TextView waybillNumberText;
	@ViewInject(R.id.tvCustomerName) TextView customerNameText;
	@ViewInject(R.id.tvStartAddSmp) TextView startAddressText;
	@ViewInject(R.id.tvStatus) TextView statusText;
	@ViewInject(R.id.tvEndAddSmp) TextView endAddressText;
	@ViewInject(R.id.tvMustRemark) TextView mustRemarkText;
	@ViewInject(R.id.tvLoaRemark) TextView loadRemarkText;
	@ViewInject(R.id.rgSex) RadioGroup reasonGroup;
	@ViewInject(R.id.rbJam) RadioButton jamButton;
	@ViewInject(R.id.rbFull) RadioButton fullButton;
	@ViewInject(R.id.rbTrouble) RadioButton troubleButton;
	@ViewInject(R.id.rbFault) RadioButton faultButton;
	@ViewInject(R.id.rbLost) RadioButton lostButton;
	@ViewInject(R.id.rbOther) RadioButton otherButton;
	@ViewInject(R.id.etFeedback) EditText feedbackEdit;
	@ViewInject(R.id.gvGrid) GridView imageGrid;
	private AbnormalPicUploadAdapter picAdapter;
	private ImageChooseDialogWindow imageChooseDialog;
	private MaterialDialog progressDialog;
	private Context context;
	/**
	 * Set to 3 in initView and given to the picture adapter as its image limit.
	 */
	private int maxImageCount;
	/**
	 * List given to picAdapter at construction; after each add or remove the code calls
	 * notifyDataSetChanged so the grid redraws.
	 */
	private List<String> imagePaths = new ArrayList<>();
	/**
	 * Reason code sent as UNUSUAL_TYPE, from "0" for the jam button to "5" for other in button
	 * order; "0" is the default until another reason is clicked.
	 */
	private String reportType = "0";
	// 1001: photo taken with the camera, 1002: photo picked from the gallery
	private int photoSource;

	/**
	 * Each reason button sets its code and unchecks the other five by hand; only "other" switches
	 * the remark area to its required look.
	 */
	@Event(type = View.OnClickListener.class, value = {
			R.id.btnLeft, R.id.btnCommit, R.id.rbJam, R.id.rbFull, R.id.rbTrouble,
			R.id.rbFault, R.id.rbLost, R.id.rbOther
	})
	private void click(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				this.finish();
				break;
			case R.id.btnCommit:
				// At least one compressed photo is required; with none, an alert asks for an
				// upload and nothing is sent.
				if(imagePaths.size()>0) {
					final Map<String, String> images = buildImageMap(imagePaths);
					uploadImages(images);
				}else {
					util.createAlertDialog(AbnormalReportActivity.this, "请上传图片").show();
				}
				break;
			case R.id.rbJam:
				reportType = "0";
				fullButton.setChecked(false);
				troubleButton.setChecked(false);
				faultButton.setChecked(false);
				lostButton.setChecked(false);
				otherButton.setChecked(false);
				hideRemarkInput();
				break;
			case R.id.rbFull:
				reportType = "1";
				jamButton.setChecked(false);
				troubleButton.setChecked(false);
				faultButton.setChecked(false);
				lostButton.setChecked(false);
				otherButton.setChecked(false);
				hideRemarkInput();
				break;
			case R.id.rbTrouble:
				reportType = "2";
				jamButton.setChecked(false);
				fullButton.setChecked(false);
				faultButton.setChecked(false);
				lostButton.setChecked(false);
				otherButton.setChecked(false);
				hideRemarkInput();
				break;
			case R.id.rbFault:
				reportType = "3";
				jamButton.setChecked(false);
				fullButton.setChecked(false);
				troubleButton.setChecked(false);
				lostButton.setChecked(false);
				otherButton.setChecked(false);
				hideRemarkInput();
				break;
			case R.id.rbLost:
				reportType = "4";
				jamButton.setChecked(false);
				fullButton.setChecked(false);
				troubleButton.setChecked(false);
				faultButton.setChecked(false);
				otherButton.setChecked(false);
				hideRemarkInput();
				break;
			case R.id.rbOther:
				reportType = "5";
				jamButton.setChecked(false);
				fullButton.setChecked(false);
				troubleButton.setChecked(false);
				faultButton.setChecked(false);
				lostButton.setChecked(false);
				showRemarkInput();
				break;
		}
	}

	/**
	 * Keys each path by its index as a string, e.g. ["/a.jpg","/b.jpg"] becomes
	 * {"0":"/a.jpg","1":"/b.jpg"}, and these keys become the multipart field names. An empty list
	 * gives null, but click only calls this with a non-empty list.
	 */
	private Map<String, String> buildImageMap(List<String> paths) {
		Map<String, String> images = new HashMap<>();
		int size = paths.size();
		for(int i=0; i<size; ++i) {
			images.put("" + i, paths.get(i));
		}
		if(images.size()>0) {
			return images;
		} else {
			return null;
		}
	}
	
	private void bindData() {
		waybillNumber = getIntent().getStringExtra("WAYBILLNUMBER");
		waybillData = (Map<String, String>) getIntent().getSerializableExtra("WAYBILLDATA");
		waybillNumberText.setText(waybillData.get("WAYBILL_NUMBER"));
		customerNameText.setText(waybillData.get("customer_name"));
		final String fromAlias = waybillData.get("FROM_ADDR_ALIAS");
		final String toAlias = waybillData.get("TO_ADDR_ALIAS");
		// An empty alias falls back to the city name; a null alias is shown as is.
		String from = "".equals(fromAlias) ? waybillData.get("FROMCITY") : waybillData.get("FROM_ADDR_ALIAS");
		String to = "".equals(toAlias) ? waybillData.get("TOCITY") : waybillData.get("TO_ADDR_ALIAS");
		startAddressText.setText(from);
		endAddressText.setText(to);
		// STATUS must parse as an integer, and context must already be set, which initView does
		// before calling bindData.
		util.setOrderStatusText(context, statusText, Integer.valueOf(waybillData.get("STATUS")));
	}

	/**
	 * Order matters: context and preferences are set before bindData uses context, and the adapter
	 * is bound to imagePaths before any photo can be added.
	 */
	private void initView() {
		maxImageCount = 3;
		context = AbnormalReportActivity.this;
		progressDialog = util.createLoadingDialog(this);
		preferences = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName,
				Context.MODE_PRIVATE);
		titleText.setText("异常上报");
		imageChooseDialog = new ImageChooseDialogWindow(this);
		picAdapter = new AbnormalPicUploadAdapter(this, imagePaths, maxImageCount);
		imageGrid.setAdapter(picAdapter);
		// Starts with the optional remark look, which matches the default reportType "0".
		hideRemarkInput();
		bindData();
	}

	private void showRemarkInput() {
		mustRemarkText.setVisibility(View.VISIBLE);
		loadRemarkText.setVisibility(View.GONE);
		feedbackEdit.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void hideRemarkInput() {
		mustRemarkText.setVisibility(View.GONE);
		loadRemarkText.setVisibility(View.VISIBLE);
		feedbackEdit.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Second step of a commit, called only from a successful upload with the comma-joined server
	 * file names.
	 */
	private void submitReport(final String images) {
		String url = getString(R.string.server_url) + "api/wlpt/waybill/reportUnusual?";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("USERNAME", preferences.getString("phone", null));
		params.addBodyParameter("PASSWORD", preferences.getString("password", null));
		params.addBodyParameter("WAYBILL_NUMBER", waybillNumber);
		params.addBodyParameter("UNUSUAL_TYPE", reportType);
		params.addBodyParameter("UNUSUAL_IMG", images);
		params.addBodyParameter("CONTENT", feedbackEdit.getText().toString());
		// The address is the stored province, city, district, street and street number joined
		// without separators; each missing key adds an empty string.
		params.addBodyParameter("ADDRESS", preferences.getString("current_province", "") + preferences.getString("current_city", "") + preferences.getString("current_district", "") + preferences.getString("current_street", "") + preferences.getString("current_streetnumber", ""));
		params.addBodyParameter("LONGITUDE", preferences.getString("longitude", ""));
		params.addBodyParameter("LATITUDE", preferences.getString("latitude", ""));
		HttpRequestHelper helper = new HttpRequestHelper(this);
		helper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					// Closes the dialog that uploadImages left open on success, so a single dialog
					// spans both requests.
					progressDialog.dismiss();
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("state");
					String code = obj.getString("code");
					String message = obj.getString("message");
					// Success here is read from state, while the upload reply uses status; a state
					// of "1" shows a toast and closes the screen.
					if("1".equals(status)) {
						new CustomToast(AbnormalReportActivity.this).showMessage("提交成功");
						AbnormalReportActivity.this.finish();
					}
					else {
						util.createAlertDialog(AbnormalReportActivity.this, message).show();
					}
				} catch(JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
					util.createAlertDialog(AbnormalReportActivity.this, getString(R.string.parsing_failed)).show();
				}
			}
		});
	}

	/**
	 * Chooses the source file from photoSource: 1001 uses the captured image path, 1002 resolves
	 * the gallery Uri to a file path, and any other value returns before Luban starts.
	 */
	private void compressImage(Uri imageUri) {
		Log.d("", "-----updateImages------");
		File original = null;
		if(photoSource==1001) {
			original = new File(ImageFileUtil.getCapturedImagePath(this));
		}
		else if(photoSource==1002) {
			original = new File(ImageFileUtil.getPathFromUri(this, imageUri));
		}else {
			return;
		}
		Luban.Builder builder = Luban.with(context);
		builder.load(original);
		// Passes Luban its size threshold in kilobytes; files below 100 KB are left uncompressed.
		builder.ignoreBy(100);
		builder.j(ImageFileUtil.getZipImageDir(this));
		builder.setCompressListener(new OnCompressListener() {
			@Override
			public void onSuccess(File compressedFile) {
				progressDialog.dismiss();
				// The path of the file Luban returns is what uploadImages sends later; a failure
				// adds nothing and asks the user to pick again.
				imagePaths.add(compressedFile.getPath());
				picAdapter.notifyDataSetChanged();
				Log.d("SignFor", "photo1: "+compressedFile.getPath());
			}
			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				progressDialog.dismiss();
				new CustomToast(AbnormalReportActivity.this).showMessage("处理失败，请重新选择图片!");
			}
			@Override
			public void onStart() {
				progressDialog.setContent("加载中...");
				progressDialog.show();
			}
		});
		builder.g();
	}

	/**
	 * Adds one file part per map entry and skips empty paths and files that no longer exist; the
	 * entries "0" and "1" become parts named 0 and 1.
	 */
	private void uploadImages(Map<String, String> files) {
		String url =getString(R.string.server_url)+ "api/common/upload?";
		RequestParams params =new RequestParams(url);
		params.setMultipart(true);
		if(files.isEmpty()) {
			return;
		}
		for (Map.Entry<String, String> entry : files.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if(!TextUtils.isEmpty(value)) {
				File file = new File(value);
				if(file.exists()) {
					params.addBodyParameter(key, file);
				}
			}
		}
		HttpRequestHelper helper = new HttpRequestHelper(this);
		// Hands the helper and progressDialog to util.requestWithDialog before the request starts;
		// only the failure paths below dismiss the dialog.
		util.requestWithDialog(this, helper, progressDialog, "正在提交...");
		helper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// Any missing key throws JSONException and falls through to the parse-failure
					// alert.
					String status = obj.getString("status");
					String code = obj.getString("code");
					String message = obj.getString("message");
					String fileNames = "";
					if ("1".equals(status)) {
						final JSONArray arr = obj.getJSONArray("data");
						// Joins the FILENAME values in server order with commas, so
						// [{FILENAME:"x.jpg"},{FILENAME:"y.jpg"}] yields "x.jpg,y.jpg". Each
						// element must also carry RAWNAME, or getString throws.
						for(int i=0; i<arr.length(); ++i) {
							JSONObject fileObj = arr.getJSONObject(i);
							String fileName = fileObj.getString("FILENAME");
							String rawName = fileObj.getString("RAWNAME");
							if(i>0) {
								fileNames += "," + fileName;
							} else {
								fileNames += fileName;
							}
						}// end for
						submitReport(fileNames);
					} else {
						progressDialog.dismiss();
						util.createAlertDialog(AbnormalReportActivity.this, message).show();
					}
				} catch(JSONException e) {
					progressDialog.dismiss();
					e.printStackTrace();
					util.createAlertDialog(AbnormalReportActivity.this, getString(R.string.parsing_failed)).show();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled. photoSource is set in each case before compressImage
		// runs, because compressImage picks the file source from it.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
				// picked from the gallery
				case 1:
					photoSource = 1002;
					// A gallery result is used only if it has a Uri and ImageFileUtil reports a
					// non-empty path for it; otherwise the pick is ignored.
					if(data!=null&&data.getData()!=null) {
						if(!ImageFileUtil.isPathEmpty(this, data.getData())) {
							compressImage(data.getData());
						}
					}
					break;
				// taken with the camera
				case 0:
					photoSource = 1001;
					// Reads the static ImageFileUtil.captureUri and compresses only when it is
					// non-null and prepareImagePath accepts it.
					if(ImageFileUtil.captureUri!=null&&
							ImageFileUtil.prepareImagePath(this, ImageFileUtil.captureUri)) {
						Log.d("AbnormalReportActivity", "true");
						compressImage(ImageFileUtil.captureUri);
					}
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abnormal_report);
		// Injection must come after setContentView so the ids resolve, and before initView, which
		// writes to the injected views.
		x.view().inject(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case(-1):
				// arg1 must be a valid index into imagePaths; remove(int) throws
				// IndexOutOfBoundsException for any other value.
				imagePaths.remove(msg.arg1);
				picAdapter.notifyDataSetChanged();
				break;
			case(1):
				// Without camera permission, XXPermissions asks for it. One callback shows a
				// denial alert, the other opens the chooser, and the return stops the chooser from
				// opening before the user answers.
				if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
					XXPermissions.with(AbnormalReportActivity.this)
							.permission(Manifest.permission.CAMERA)
							.request(new OnPermissionCallback() {
								@Override
								public void a(List<String> denied, boolean never) {
									util.createAlertDialog(AbnormalReportActivity.this,
											"您未授予相机权限。").show();
								}
								@Override
								public void b(List<String> granted, boolean all) {
									// Stores a new millisecond timestamp in
									// ImageFileUtil.imageNamePrefix each time the chooser is
									// opened.
									ImageFileUtil.imageNamePrefix  = ""+System.currentTimeMillis();
									imageChooseDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
									imageChooseDialog.showAtLocation(reasonGroup,
											Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								}
							});
					return;
				}
				ImageFileUtil.imageNamePrefix  = ""+System.currentTimeMillis();
				imageChooseDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// The chooser is anchored at the bottom centre of the window, using reasonGroup
				// only as the parent view for showAtLocation.
				imageChooseDialog.showAtLocation(reasonGroup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
		}
	};

	/**
	 * Exposes the handler so other objects can post the delete (-1) and open-chooser (1) messages
	 * to this screen.
	 */
	public Handler getHandler() {
		return handler;
	}
}
