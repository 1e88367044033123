/*
 * Lets the user edit their profile and optionally replace the head image, then saves to the server
 * and refreshes the cached copy. initView fills the form from the user-info preferences. A chosen
 * camera or gallery image returns through onActivityResult, is compressed by compressHeadImage and
 * recorded in headImagePath. saveInfo validates the form; with a new image it uploads first and
 * the upload callback passes the returned file name to editUserInfo, otherwise editUserInfo gets
 * the current photo name. The shared progressDialog is shown by saveInfo and dismissed by
 * whichever callback ends the chain.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.ImageFileUtil;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.CircleImageView;
import cn.com.dorvotro.logistics.view.ImageChooseDialogWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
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

//个人信息编辑
public class EditPersonalInfoActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.civHeadImg)
    CircleImageView headImageView;
    @ViewInject(R.id.etUserName)
    EditText userNameEdit;
    @ViewInject(R.id.rbMan)
    RadioButton manRadio;
    @ViewInject(R.id.rbWoman)
    RadioButton womanRadio;
    @ViewInject(R.id.rgSex)
    RadioGroup sexGroup;
    @ViewInject(R.id.tvCompanyName)
    TextView companyNameView;
    @ViewInject(R.id.etTelephone)
    EditText telephoneEdit;
    @ViewInject(R.id.tvParkName)
    TextView parkNameView;
    @ViewInject(R.id.etContactEmail)
    EditText contactEmailEdit;
    @ViewInject(R.id.etContactQQ)
    EditText contactQqEdit;
    @ViewInject(R.id.etRegisterTime)
    EditText registerTimeEdit;
    @ViewInject(R.id.etPhone)
    EditText phoneEdit;

    /**
     * Preferences holding the cached user profile; read by initView and editUserInfo, and
     * rewritten after a successful save.
     */
    private SharedPreferences sp;

    private ImageChooseDialogWindow imageChooseDialog;
    /**
     * Path of the compressed head image, set only by a successful compression; while it is empty,
     * saving keeps the existing head photo.
     */
    private String headImagePath;
    /**
     * Tells compressHeadImage where the source image lives: 1001 for a camera capture, 1002 for a
     * gallery pick.
     */
    private int requestCode;

    private Context context = this;
    private MaterialDialog progressDialog;
    private String userName = null;
    private String parkName = null;
    private String phone = null;
    private String sex = null;
    private String telephone = null;
    private String companyName = null;
    private String email = null;
    private String qq = null;
    /**
     * Server file name of the current head photo, shown by appending it to server_imgurl plus
     * "upload/" and resent unchanged when no new image was chosen.
     */
    private String headPhotoUrl = null;

    /**
     * Time of the last accepted click in milliseconds, used by onClick to drop taps within two
     * seconds.
     */
    private long lastClickTime = 0;

    private void initView() {
        titleView.setText(R.string.title_edit_personalinfo);

        progressDialog = util.createLoadingDialog(this);

        sp = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        headPhotoUrl = sp.getString("head_photo_url", "");

        // With no stored photo name the default drawable is shown; otherwise Glide loads the image
        // from the server.
        if (TextUtils.isEmpty(headPhotoUrl)) {
            headImageView.setImageResource(R.drawable.img_default_head_image);
        } else {
            String headImgPath_y = context.getString(R.string.server_imgurl) + "upload/" + headPhotoUrl;
            Glide.with(context).load(headImgPath_y).into(headImageView);
        }

        sp.getString("user_id", null);
        phone = sp.getString("phone", null);
        sp.getString("password", null);
        sp.getString("role_id", null);
        userName = sp.getString("user_name", "");
        String parkId = sp.getString("park_no", "");
        parkName = sp.getString("park_name", "");
        String companyId = sp.getString("company_id", "");
        companyName = sp.getString("company_name", "");
        sex = sp.getString("sex", null);
        telephone = sp.getString("contact_telephone", "");
        email = sp.getString("contact_email", "");
        qq = sp.getString("contact_qq", "");
        String registerTime = sp.getString("create_time", "");

        telephoneEdit.setText(sp.getString("phone", ""));
        userNameEdit.setEnabled(true);
        userNameEdit.requestFocus();

        // Stored sex "1" means man and "0" means woman, and any other value, including a missing
        // one, preselects man.
        if ("1".equals(sex)) {
            manRadio.setChecked(true);
        } else if ("0".equals(sex)) {
            womanRadio.setChecked(true);
        } else {
            manRadio.setChecked(true);
        }

        // Keeps the first ten characters, which must exist or substring throws, and turns dashes
        // into slashes, so a value starting yyyy-MM-dd displays as yyyy/MM/dd.
        if (!TextUtils.isEmpty(registerTime)) {
            registerTimeEdit.setText(registerTime.substring(0, 10).replace("-", "/"));
        }

        if (!TextUtils.isEmpty(userName)) {
            userNameEdit.setText(userName);
        }
        if (!TextUtils.isEmpty(parkName)) {
            parkNameView.setText(parkName);
        }
        if (!TextUtils.isEmpty(companyName)) {
            companyNameView.setText(companyName);
        }
        if (!TextUtils.isEmpty(email)) {
            contactEmailEdit.setText(email);
        }
        if (!TextUtils.isEmpty(qq)) {
            contactQqEdit.setText(qq);
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
    }

    /**
     * Reads the form back into the fields that editUserInfo sends.
     */
    private void saveInfo(){
        userName = userNameEdit.getText().toString().trim();
        // Any checked id other than the man button, including none, gives sex "0".
        int checkRadioId = sexGroup.getCheckedRadioButtonId();
        if(R.id.rbMan==checkRadioId){
            sex="1";
        }else{
            sex="0";
        }
        telephone = telephoneEdit.getText().toString().trim();
        companyName = companyNameView.getText().toString().trim();
        email = contactEmailEdit.getText().toString().trim();
        qq = contactQqEdit.getText().toString().trim();

        if(TextUtils.isEmpty(sex)){
            new CustomToast(EditPersonalInfoActivity.this).showMessage("请选择性别！");
            return;
        }
        // an empty telephone is allowed, a filled one must be a valid number
        if(!TextUtils.isEmpty(telephone)&&!CommonTools.isMobileNumber(telephone)&&
                !CommonTools.isFixedPhone(telephone)){
            new CustomToast(EditPersonalInfoActivity.this).showMessage("电话号码输入有误！");
            return;
        }

        progressDialog.show();
        // No new image saves at once with the current photo name, while a new image is uploaded
        // first and its callback performs the save.
        if (TextUtils.isEmpty(headImagePath)) {
            progressDialog.setContent("正在保存...");
            editUserInfo(headPhotoUrl);
        } else {
            progressDialog.setContent("正在上传...");
            uploadHeadImage();
        }
    }

    @Event(type= View.OnClickListener.class,value={R.id.btnLeft,R.id.civHeadImg,R.id.btnSaveEdit})
    private void onClick(View view){
        // All three buttons share one throttle of one click per two seconds. Because lastClickTime
        // starts at 0, the first tap passes. A tap at 5000 ms after one accepted at 3500 ms is
        // dropped, because 1500 is not over 2000.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if(currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            switch (view.getId()){
                case R.id.btnLeft:
                    finish();
                    break;
                case R.id.btnSaveEdit :
                    saveInfo();
                    break;
                case R.id.civHeadImg:
                    // The prefix set here is replaced with "IMG_UserHead" when the chooser
                    // returns, before any file is deleted or compressed.
                    ImageFileUtil.imageNamePrefix = "HEADIMAGE";
                    imageChooseDialog = new ImageChooseDialogWindow(this);
                    imageChooseDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    imageChooseDialog.showAtLocation((View) findViewById(R.id.editLinear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }
        }
    }

    /**
     * Takes the photo name as a parameter instead of the field, so the upload callback can pass
     * the newly returned name. The dialog is dismissed before parsing, so every path through the
     * reply leaves it closed.
     */
    private void editUserInfo(final String headPhotoUrl){
        String url = getString(R.string.server_url)+"api/wlpt/user/editUserInfo?";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addQueryStringParameter("USER_ID",sp.getString("uid",""));
        requestParams.addBodyParameter("PASSWORD",sp.getString("password",""));
        requestParams.addQueryStringParameter("PHONE", telephone);
        requestParams.addQueryStringParameter("USERNAME", phone);
        requestParams.addQueryStringParameter("SEX", sex);
        requestParams.addQueryStringParameter("HEADPHOTOURL",headPhotoUrl);
        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObjBody = new JSONObject(result);
                    String status = jsonObjBody.getString("status");
                    String message = jsonObjBody.getString("message");
                    // Status "1" writes the returned profile into preferences, shows success and
                    // closes after a one-second pause. "0" shows the server message, "-1" shows a
                    // generic server error, and any other status shows nothing.
                    if("1".equals(status)){
                        JSONObject object = jsonObjBody.getJSONObject("data");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("phone",CommonTools.getJsonString(object,"Phone",""));
                        editor.putString("contact_telephone",CommonTools.getJsonString(object,"Telephone",""));
                        editor.putString("company_name",CommonTools.getJsonString(object,"CompanyName",""));
                        editor.putString("name",CommonTools.getJsonString(object,"Name",""));
                        editor.putString("user_name",CommonTools.getJsonString(object,"username",""));
                        editor.putString("contact_email",CommonTools.getJsonString(object,"Email",""));
                        editor.putString("web_balance",CommonTools.getJsonString(object,"WebBalance",""));
                        editor.putString("contact_qq",CommonTools.getJsonString(object,"QQ","QQ"));
                        editor.putString("guarantee_money",CommonTools.getJsonString(object,"GuaranteeMoney",""));
                        editor.putString("ordinary_point_level",CommonTools.getJsonString(object,"OrdinaryPointLevel",""));
                        editor.putString("point_level",CommonTools.getJsonString(object,"PointLevel",""));
                        editor.putString("uid",CommonTools.getJsonString(object,"Uid",""));
                        editor.putString("point",CommonTools.getJsonString(object,"Point",""));
                        editor.putString("sex",CommonTools.getJsonString(object,"Sex",""));
                        editor.putString("head_photo_url",CommonTools.getJsonString(object,"HeadPhotoUrl",""));
                        // commit writes synchronously, so the new values are stored before the
                        // screen finishes.
                        editor.commit();
                        new CustomToast(EditPersonalInfoActivity.this).showMessage("修改信息成功！");
                        SystemClock.sleep(1000);
                        finish();
                    }else if("0".equals(status)){
                        new CustomToast(EditPersonalInfoActivity.this).showMessage(message);
                    }else if("-1".equals(status)){
                        new CustomToast(EditPersonalInfoActivity.this).showMessage("服务器异常！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the compressed file as the multipart part "head". On status "1" every entry of the
     * data array is read and the last FILENAME wins, so an empty array passes null to
     * editUserInfo. Any other status or a parse failure closes the dialog and stops before saving.
     */
    private void uploadHeadImage () {
            String uploadUrl = getString(R.string.server_url)+"api/common/upload?";
            RequestParams requestParams = new RequestParams(uploadUrl);
            requestParams.setMultipart(true);
            requestParams.addBodyParameter("head",new File(headImagePath));

            final HttpRequestHelper requestHelper = new HttpRequestHelper(this);
            util.requestWithDialog(this,requestHelper,progressDialog,
                    "正在提交...");
            requestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("message");

                        if ("1".equals(status)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Map<String, String> fileLinkMap = new HashMap<String,String>();
                            String fileName = null;
                            for (int i=0;i<jsonArray.length();i++) {
                                JSONObject oj = jsonArray.getJSONObject(i);
                                fileName = CommonTools.getJsonString(oj,"FILENAME","");
                            }
                            editUserInfo(fileName);
                        } else {
                            progressDialog.dismiss();
                            new CustomToast(EditPersonalInfoActivity.this).showMessage(msg);
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The static ImageFileUtil state is set up for a head image before either branch runs.
        // pendingFlag is raised and the prefix becomes "IMG_UserHead", which both deleteFile and
        // the cleanup in onDestroy use.
        super.onActivityResult(requestCode, resultCode, data);
        ImageFileUtil.pendingFlag = true;
        ImageFileUtil.imageNamePrefix = "IMG_UserHead";
        switch (requestCode){
            // Code 0 is the camera path, which reads the static captureUri rather than the
            // returned intent. this.requestCode is set before compressHeadImage runs because that
            // method picks its source file from it.
            case 0 :
                if (null != ImageFileUtil.captureUri) {
                    this.requestCode = 1001;
                    if (ImageFileUtil.prepareImagePath(EditPersonalInfoActivity.this, ImageFileUtil.captureUri)) {
                        Log.d("SignForActivity", "true");
                        ImageFileUtil.deleteFile(ImageFileUtil.imageNamePrefix);
                        compressHeadImage(ImageFileUtil.captureUri);
                    }
                }
                break;

            // Code 1 is the gallery path, using the URI in the returned intent. A missing intent
            // or URI, or one for which isPathEmpty is true, ends here without compressing.
            case 1 :
                this.requestCode = 1002;
                if (null != data && null != data.getData()) {
                    if (ImageFileUtil.isPathEmpty(this,data.getData()))
                        return;
                    ImageFileUtil.deleteFile(ImageFileUtil.imageNamePrefix);
                    Uri uri = data.getData();
                    compressHeadImage(uri);
                }
                break;

            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personalinfo);
        x.view().inject(this);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary files whose names contain the current prefix and clears the static
        // converted path.
        ImageFileUtil.deleteFilesContaining(ImageFileUtil.convertedImagePath,ImageFileUtil.imageNamePrefix);
        ImageFileUtil.convertedImagePath = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Resolves the source file from requestCode: 1001 takes the captured image path and 1002 the
     * path behind the gallery URI. Any other value leaves it null and returns. The result arrives
     * through the listener, where onSuccess stores the output path in headImagePath and previews
     * it, which makes saveInfo upload it.
     */
    public void compressHeadImage (Uri uri) {
        File originImageFile = null;
        switch (requestCode){
            case 1001 :{ //比如照相机、图库返回到界面时
                originImageFile = new File(ImageFileUtil.getCapturedImagePath(this));
                break;
            }
            case 1002 :{ //比如照相机、图库返回到界面时
                originImageFile = new File(ImageFileUtil.getPathFromUri(this,uri));
                break;
            }
        }
        if (originImageFile == null)
            return;

        Luban.Builder builder = Luban.with(context);
        builder.load(originImageFile);
        // Luban leaves files under 100 KB uncompressed.
        builder.ignoreBy(100);
        builder.j(ImageFileUtil.getZipImageDir(this));
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart () {
                progressDialog.setContent("加载中...");
                progressDialog.show();
            }

            @Override
            public void onSuccess (File file) {
                progressDialog.dismiss();
                headImagePath = file.getPath();
                Log.d("headImage","photo1: "+ file.getPath());
                Glide.with(context).load(file).into(headImageView);
            }

            @Override
            public void onError (Throwable e) {
                e.printStackTrace();
                progressDialog.dismiss();
                new CustomToast(EditPersonalInfoActivity.this).showMessage("处理失败，请重新选择图片！");
            }
        });
        builder.g();
    }
}
