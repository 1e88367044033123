/*
 * Hosts a WebView that loads the URL and title passed in the launching intent, and connects the
 * page's file-upload inputs to native capture. When a page asks for a file, onShowFileChooser
 * stores the page's callback. It then uses the first accepted type to choose between recording a
 * video and offering a popup to take a photo or pick one from the gallery. Each path ends in
 * onActivityResult, onRequestPermissionsResult or cancel. These hand the stored callback a result
 * or null and then clear it, so the page is not left waiting. The back button walks the WebView
 * history before it closes the screen.
 */
package cn.com.dorvotro.logistics.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.utils.ChoosePopWindow;
import cn.com.dorvotro.logistics.utils.WebviewChoosePicPopWindow;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class H5Activity extends BaseActivity implements WebviewChoosePicPopWindow.TakePicListener, WebviewChoosePicPopWindow.FromPicListener, WebviewChoosePicPopWindow.CancelListener {
	
	/**
	 * Set in initViews. openCamera and the permission check in onTakePic both use it.
	 */
	Context context;
	@ViewInject(R.id.tvTitle)
	TextView titleView;
	@ViewInject(R.id.webView)
	WebView webView;
	
	@ViewInject(R.id.btnClose)
	Button closeButton;
	
	WebviewChoosePicPopWindow picPopWindow;
	ChoosePopWindow permissionPopWindow;
	
	private ValueCallback<Uri> filePathCallback;
	/**
	 * Callback stored by onShowFileChooser. Each result path passes it a value and sets it to
	 * null, so one chooser request is answered at most once.
	 */
	private ValueCallback<Uri[]> filePathsCallback;
	/**
	 * Absolute path the camera was told to write to. It is set just before capture starts and read
	 * when request code 2 returns.
	 */
	private String cameraImagePath;
	/**
	 * Path of the last camera photo handed to the page. The next take-photo request deletes this
	 * file before it opens the camera.
	 */
	private String uploadedImagePath;
	private Thread deleteThread;
	
	
	
	MaterialDialog loadingDialog = null;//加载框
	/**
	 * Set for each chooser request from the first accepted MIME type.
	 */
	private boolean acceptVideo = false;
	
	
	/**
	 * Left goes back through the page history first, while close leaves the screen at once.
	 */
	@Event(value={R.id.btnLeft, R.id.btnClose}, type= View.OnClickListener.class)
	private void click(View v){
		switch (v.getId()) {
		case R.id.btnLeft:
			onBackPressed();
			break;
		case R.id.btnClose:
			finish();
			break;
		}
	}
	
	
	/**
	 * 从相册选取照片
	 */
	private void openGallery(){
		// Request code 1 marks a gallery result in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
        intent.addCategory(Intent.CATEGORY_OPENABLE);  
        intent.setType("image/*"); 
        startActivityForResult(Intent.createChooser(intent,"Image Chooser"), 1);
	}
	
	/**
	 * 打开摄像头拍摄视频
	 */
	private void openVideoCapture(){
		XXPermissions permissionRequest = XXPermissions.with(this);
		permissionRequest.permission(Manifest.permission.CAMERA);
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void a(List<String> denied, boolean never) {
            	util.createAlertDialog(H5Activity.this, "您未授予相机权限，相机将不可用。为了避免给您带来不便，请在【设置】——【应用管理】中授予相机权限").show();
            	H5Activity.this.cancel();
            }

            @Override
            public void b(List<String> granted, boolean all) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Asks for high quality (1) and at most 10 seconds of video. Request code 120 is
                // the one checked first in onActivityResult.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 120);
                } else {
                	util.showToast(H5Activity.this,"您的手机不支持本次任务");
                	H5Activity.this.cancel();
                }
            }
        });
	}
	
	
	private void openCamera(){//照相
	    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // A random UUID name gives each capture its own file, for example "<uuid>_upload.png" in
	    // the app's external pictures folder.
	    String imageName = UUID.randomUUID()+"";
	    File imageFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName + "_upload.png");
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, getPackageName()+".fileProvider", imageFile));
	    } else {
	        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
	    }
	    // The path is kept so that request code 2 can locate the file, because the capture writes
	    // to EXTRA_OUTPUT.
	    cameraImagePath = imageFile.getAbsolutePath();
	    startActivityForResult(i, 2);
	}

	
	
	/**
	 * 从相册选取回调
	 */
	@Override
	public void onFromPic() {
		openGallery();
	}

	/**
	 * 打开相机（或删除已有照片）回调
	 */
	@Override
	public void onTakePic() {
		// Deletion runs on a separate thread. When it finishes, the handler's message opens the
		// camera.
		if (!TextUtils.isEmpty(uploadedImagePath)) {//之前上传过照片，需要删除
			deleteThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					new File(uploadedImagePath).delete();
					handler.sendEmptyMessage(1);
					
				}
			});
			deleteThread.start();
		}else {//直接打开相机拍摄
			// Request code 3 is answered in onRequestPermissionsResult, which opens the camera
			// only if permission is granted.
			if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//无相机权限
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
			}else {
				openCamera();
			}
		}
	}

	/**
	 * 取消拍照或选照片
	 */
	@Override
	public void cancel() {
		// Both callbacks get null and are cleared, which closes the page's chooser and stops a
		// later result from answering it again.
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null);
			filePathCallback = null;
		}
		if (filePathsCallback != null) {
			filePathsCallback.onReceiveValue(null);
			filePathsCallback = null;
		}
	}
	
	/**
	 * Built during construction on the main thread, so openCamera runs there even when the delete
	 * thread sends the message.
	 */
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			openCamera();
		};
	};
	
	void initViews(){
		// Title and page URL both come from intent extras. Each one falls back to a fixed value
		// when it is empty.
		String titleString=getIntent().getStringExtra("TITLE_STRING");
		if (!TextUtils.isEmpty(titleString)) {
			titleView.setText(titleString);
		}else {
			titleView.setText("示例公司");
		}
		context=H5Activity.this;
		loadingDialog=util.createLoadingDialog(this);
		loadingDialog.setContent("正在为您加载页面...");
		picPopWindow=new WebviewChoosePicPopWindow(this);
		picPopWindow.setFromPicListener(this);
		picPopWindow.setTakePicListener(this);
		picPopWindow.setCancelListener(this);
		permissionPopWindow = new ChoosePopWindow(this);
		permissionPopWindow.setMessage("您未授予拍照权限");
		permissionPopWindow.setConfirmText("去设置");
		// Confirm opens this app's system settings page so the user can grant the camera
		// permission there.
		permissionPopWindow.setConfirmListener(new ChoosePopWindow.ConfirmListener() {
			@Override
			public void onConfirm() {
				Intent intent=new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package",getPackageName() , null));
				startActivity(intent);
			}
		});
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);// 设置适应Html5
		// Mixed-content mode exists only from API 21. Compatibility mode lets an HTTPS page load
		// some HTTP resources.
		if (Build.VERSION.SDK_INT>=21) {
		   webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("H5Activity", "onPageFinished: ");
				loadingDialog.dismiss();
				// The close button is shown once there is history to go back to, and nothing here
				// hides it again.
				if (webView.canGoBack()) {//显示close按钮
					closeButton.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("H5Activity", "onPageStarted: ");
				loadingDialog.show();
			}
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				Log.d("H5Activity", "onReceivedError: ");
				super.onReceivedError(view, request, error);
			}
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				Log.d("H5Activity", "onReceivedHttpError: "+errorResponse.getReasonPhrase());
				super.onReceivedHttpError(view, request, errorResponse);
			}
			// Each link is loaded inside this same WebView rather than handed to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url); 
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			
			
			// Returning true tells the WebView that this activity now owns filePathCallback and
			// will answer it.
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
		     FileChooserParams fileChooserParams) {
				// 上传照片/视频
				H5Activity.this.filePathsCallback = filePathCallback;
				// 判断是照片还是视频
				String type = fileChooserParams.getAcceptTypes()[0];
				acceptVideo = false;
				if (!TextUtils.isEmpty(type)) {
					acceptVideo = type.contains("video");
					
				}
				if (acceptVideo) {// 视频
					openVideoCapture();
				} else {// 照片
					// 弹窗选择
					showPicPopWindow();
				}
		        return true;
			}
			
		});
		String urlString=getIntent().getStringExtra("URL_STRING");
		if (!TextUtils.isEmpty(urlString)) {
			webView.loadUrl(urlString);
		}else {
			webView.loadUrl("https://www.baidu.com/");
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==120) {//视频
			if (filePathsCallback!=null) {
				// result stays null when the capture was cancelled or returned no intent.
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				if (filePathsCallback != null) {
					if (resultCode == RESULT_OK) {
						// On RESULT_OK the page gets a one-element array, which holds null if no
						// data came back. A cancel gets an empty array.
						filePathsCallback.onReceiveValue(new Uri[]{result});
						filePathsCallback = null;
					}
					else {
						filePathsCallback.onReceiveValue(new Uri[]{});
						filePathsCallback = null;
					}
				}
				return;
			}
		}
		
		//图片回调
		if (requestCode==1||requestCode==2) {
			if (filePathCallback==null&&filePathsCallback==null) {
				return;
			}
			// A cancelled or failed pick answers null and clears the callback. The success block
			// below is then skipped.
			if (resultCode != RESULT_OK) {
				if (filePathCallback != null) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
				}
				if (filePathsCallback != null) {
					filePathsCallback.onReceiveValue(null);
					filePathsCallback = null;
				}
			}
			if (resultCode == RESULT_OK) {
	    		Uri result = null;
	    		switch (requestCode) {//相册
	                case 1:
	                    if (data != null) {
	                        result = data.getData();
	                    }
	                    break;
	                case 2:
	                	// The photo URI is built from cameraImagePath, and a media-scan broadcast
	                	// registers the file. The path is then remembered as uploadedImagePath so
	                	// the next take-photo request deletes it.
	                	if (!TextUtils.isEmpty(cameraImagePath)) {
		                	// 最后通知图库更新
		                	File file = new File(cameraImagePath);
		                    Uri localUri = Uri.fromFile(file);
		            		Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
		            		sendBroadcast(localIntent);
		            		result = Uri.fromFile(file);
		            		uploadedImagePath = cameraImagePath;
	                	}
	                	
	                    break;
	            }
	    		
	    		if (filePathCallback != null) {
					filePathCallback.onReceiveValue(result);
					filePathCallback = null;
	    		}
	            // If result is still null, for example a gallery pick with no data, the page gets
	            // an array holding one null.
	            if (filePathsCallback != null) {
	            	filePathsCallback.onReceiveValue(new Uri[]{result});
	            	filePathsCallback = null;
	            }
	    	}
		}
	}
	
	@Override
	public void onBackPressed() {
		// webView is checked because back may be pressed before it is available.
		if (webView!=null&&webView.canGoBack()) {
			webView.goBack();
		}else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loca_wanka);
		x.view().inject(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// An empty result array is ignored, and nothing is passed to the page.
		if (grantResults == null || grantResults.length == 0) return;
		if (requestCode == 3) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}else {
				// When permission is denied, the popup offering settings is shown and the pending
				// chooser is answered with null.
				permissionPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				permissionPopWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				cancel();
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 显示照相和相册选择框
	 */
	public void showPicPopWindow() {
		// The popup is anchored to the WebView at the bottom centre, and its buttons call back
		// into onTakePic, onFromPic and cancel.
		picPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		picPopWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
}
