/*
 * Driver login screen: it validates the typed credentials, transforms the password with
 * StringTransformer and posts them to the main server's login endpoint. A reply passes only when
 * status and code are both "1" and Role_ID equals the single accepted role value. The reply's data
 * object is then parsed into a LoginEntity and written, with the remembered account, into two
 * SharedPreferences files. A second login to the fss server follows, and its token is saved before
 * the home page opens. The userName, password and encryptedPassword fields are filled by
 * attemptLogin and read later from asynchronous callbacks, and the one loadingDialog built in
 * initView serves both requests.
 */
package cn.com.dorvotro.logistics.driver.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.StringTypeAdapterFactory;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.LoginEntity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.StringTransformer;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views marked with ViewInject stay null until x.view().inject runs in onCreate, so initView and
 * every click handler depend on that call coming first.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Alias of the activity itself, used wherever a Context is needed, including inside anonymous
     * callbacks.
     */
    private Context context = this;

    @ViewInject(R.id.etUserName)
    EditText userNameInput;

    @ViewInject(R.id.etPassword)
    EditText passwordInput;


    @ViewInject(R.id.ivEye)
    ImageView eyeIcon;

    private MaterialDialog loadingDialog;
    /**
     * userName and password hold the trimmed input from the last attemptLogin; encryptedPassword
     * is the StringTransformer output of password, sent to the server and stored.
     */
    private String userName, password, encryptedPassword;

    /**
     * Only the llPwdEye click changes this flag; its current value decides which icon and
     * transformation the next click applies.
     */
    private boolean passwordVisible = false;

    private LoginEntity loginEntity;

    /**
     * settingPrefs holds the remembered account name and the account set; userInfo holds the
     * session profile, transformed password and token. Both are null until initView.
     */
    private SharedPreferences settingPrefs = null;
    private SharedPreferences userInfo = null;


    private void login(final String userName, final String pwd) {

        String url = getString(R.string.server_url) + "api/wlpt/user/login?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", userName);
        params.addBodyParameter("PASSWORD", pwd);
        params.addBodyParameter("CLIENT", getString(R.string.SCANTYPE));
        params.addBodyParameter("SCANTYPE", getString(R.string.SCANTYPE));
        params.addBodyParameter("ISSPECIAL", "1");

        HttpRequestHelper helper = new HttpRequestHelper(this);
        // Every branch of the callback below dismisses this same loadingDialog itself, including
        // the JSON error branch.
        util.requestWithDialog(this, helper, loadingDialog, "登录中...");

        helper.request(params, false, new HttpRequestHelper.ResultCallback() {

            @Override
            public void onResult(String result) {
                try {

                    // If status, code or message is missing, getString throws a JSONException,
                    // which the catch below turns into a toast.
                    JSONObject jsonObject1 = new JSONObject(result);
                    String status = jsonObject1.getString("status");
                    String code = jsonObject1.getString("code");
                    String message = jsonObject1.getString("message");
                    // Both flags must be "1"; for example status "1" with code "0" shows the
                    // server message in an alert and saves nothing.
                    if ("1".equals(status)) {
                        if ("1".equals(code)) {

                            JSONObject jsonObject = jsonObject1.getJSONObject("data");

                            //确认身份为车主
                            String roleID = CommonTools.getJsonString(jsonObject, "Role_ID", "");
                            // Any other role, including an empty one when Role_ID is absent, gets
                            // an alert and nothing is stored.
                            if ("c15936986fe34dc18d64ff4aef92e201".equals(roleID)) {

                                // The Gson instance registers StringTypeAdapterFactory before
                                // parsing the data object into LoginEntity.
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                                loginEntity = gson.fromJson(jsonObject.toString(), LoginEntity.class);

                                loadingDialog.dismiss();

                                // Order matters: saveLoginInfo writes the phone into
                                // remember_user_name, then saveRememberedAccount overwrites it
                                // with the typed name, so the typed name is prefilled on the next
                                // launch.
                                saveLoginInfo(loginEntity, encryptedPassword);
                                saveRememberedAccount(LoginActivity.this.userName);

                                // userName here is the method parameter and password is the
                                // plain-text field; fssLogin brings the loading dialog back for
                                // its own request.
                                fssLogin(userName, password);

                            } else {
                                loadingDialog.dismiss();
                                util.createAlertDialog(LoginActivity.this, "本应用仅供车主用户登录!").show();
                            }

                        } else {
                            loadingDialog.dismiss();
                            util.createAlertDialog(LoginActivity.this, message).show();
                        }
                    } else {
                        loadingDialog.dismiss();
                        util.createAlertDialog(LoginActivity.this,message).show();
                    }

                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    // On a malformed reply the user stays on this screen and sees the exception
                    // message.
                    new CustomToast(LoginActivity.this).showMessage(e.getMessage());
                }
            }

        });
    }

    @Event(value = {R.id.btnLogin, R.id.llPwdEye, R.id.tvForgetPwd, R.id.tvRegister})
    private void onClick(View view) {
        // Single xUtils click handler bound to the four ids in the Event annotation.
        switch (view.getId()) {
            case R.id.btnLogin:
                attemptLogin();
                break;
            case R.id.llPwdEye:

                // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
                // shows it in full; the icon changes with each switch.
                if (passwordVisible) {
                    // 隐藏密码
                    eyeIcon.setImageResource(R.drawable.icon_eye_l);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    // 显示密码
                    eyeIcon.setImageResource(R.drawable.icon_eye_b);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = true;
                }

                break;
            case R.id.tvForgetPwd:
                // The "forget" extra set to "login" tells FindPwdActivity where it was opened
                // from.
                startActivity(new Intent(context, FindPwdActivity.class).putExtra("forget", "login"));
                break;
            case R.id.tvRegister:

                Intent intent = new Intent(context, RegisterActivity.class);
                // Registration receives the same role id that login requires, so new accounts
                // match the role this screen accepts.
                intent.putExtra("RoleID", "c15936986fe34dc18d64ff4aef92e201");
                startActivity(intent);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestStoragePermission() {
        // 权限检查
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The dialog appears only if either storage permission is missing; when both are granted
        // the method does nothing.
        if (!(readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED)) {
            // 提示用户开启存储权限
            MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginActivity.this);

            builder.content("开启存储权限，以便保存登录凭据和运单凭证");
            builder.title("提示");
            builder.titleColor(getResources().getColor(R.color.black_title));
            builder.backgroundColor(getResources().getColor(R.color.white));
            builder.contentColor(getResources().getColor(R.color.black_text));
            builder.contentGravity(GravityEnum.CENTER);
            builder.negativeText("不同意并退出");
            builder.positiveText("我要开启");

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    XXPermissions permissionRequest = XXPermissions.with(LoginActivity.this);
                    permissionRequest.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Callback a finishes the activity; callback b has an empty body.
                    permissionRequest.request(new OnPermissionCallback() {
                        @Override
                        public void a(List<String> list, boolean b) {
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void b(List<String> list, boolean b) {

                        }
                    });
                }
            });

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                    // Declining closes the login screen.
                    LoginActivity.this.finish();
                }
            });

            MaterialDialog dialog2 = builder.build();
            dialog2.show();
        }
    }

    private void attemptLogin() {
        // Both inputs are trimmed, so surrounding spaces are neither sent nor counted.
        userName = userNameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_username_or_number));
            userNameInput.requestFocus();
            return;
        } else if (TextUtils.isEmpty(password)) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_input_password));
            passwordInput.requestFocus();
            return;
        } else if (6 > password.length()) {
            new CustomToast(this).showMessage(getResources().getString(R.string.hint_error_pwd_length));
            return;
        }

        // Only this transformed value is sent to the main server and stored; the plain password
        // stays in the field for fssLogin.
        encryptedPassword = StringTransformer.transform(password);

        // 执行登录
        login(userName, encryptedPassword);
    }

    private void initView() {

        // Both preference files are opened in private mode before the account name is read from
        // settingPrefs.
        settingPrefs = context.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE);
        userInfo = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        // With no remembered account the field is set to an empty string.
        String remembered_user_name = settingPrefs.getString("remember_user_name", "");
        userNameInput.setText(remembered_user_name);

        // The dialog is created once here and shared by the login, fssLogin and onActivityResult
        // paths.
        loadingDialog = util.createLoadingDialog(this);
        boolean isExit = getIntent().getBooleanExtra("isExit", false);
        boolean isFromMineFragment = getIntent().getBooleanExtra("isFromMineFragment", false);

        // The permission check runs on every onCreate, after the views and preferences are ready.
        requestStoragePermission();

    }

    private void goToHomePage() {
        //已经登录，直接进入首页
        new CustomToast(this).showMessage("登录成功！");
        // finish removes the login screen, so Back from the home page does not return here.
        startActivity(new Intent(context, HomePageActivity.class));
        finish();
    }

    private void saveRememberedAccount(String accountName) {
        //保存登录账号到记住名
        SharedPreferences.Editor editor = settingPrefs.edit();
        editor.putString("remember_user_name", accountName);
        // A null set means no account has been recorded yet.
        Set<String> stringSet = settingPrefs.getStringSet("account_set", null);
        if (stringSet == null) {
            stringSet = new HashSet<String>();
        } else {
            // The copy matters because Android does not allow changes to a set returned by
            // getStringSet; editing it directly could leave the stored data out of step.
            stringSet = new HashSet<String>(stringSet);
        }
        boolean addResult = stringSet.add(accountName);

        // For example, with a stored set {"a"}, adding "b" writes {"a","b"}; adding "a" again
        // returns false, so only remember_user_name is written.
        if (addResult) {
            editor.putStringSet("account_set", stringSet);
        }
        // commit writes synchronously, so the values are on disk before the next screen opens.
        editor.commit();
    }

    //保存登录信息
    private void saveLoginInfo(LoginEntity loginEntity, String encagedPwd) {
        // Each LoginEntity value is copied under its own key in userInfo.
        String roleId = loginEntity.getRole_ID();

        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("phone", loginEntity.getPhone());
        editor.putString("role_id", roleId);
        editor.putString("uid", loginEntity.getUid());
        editor.putString("company_id", loginEntity.getCOMPANY_ID());
        editor.putString("company_name", loginEntity.getCOMPANY_NAME());
        editor.putString("park_no", loginEntity.getPARK_NO());
        editor.putString("park_name", loginEntity.getPARK_NAME());
        editor.putString("user_name", loginEntity.getUserName());
        editor.putString("create_time", loginEntity.getCreatTime());
        editor.putString("name", loginEntity.getName());
        editor.putString("web_balance", loginEntity.getWebBalance());
        editor.putString("head_photo_url", loginEntity.getHeadPhotoUrl());
        editor.putString("guarantee_money", loginEntity.getGuaranteeMoney());


        editor.putString("point_level", loginEntity.getPointLevel());
        editor.putString("ordinary_point_level", loginEntity.getOrdinaryPointLevel());
        editor.putString("point", loginEntity.getPoint());
        editor.putString("sex", loginEntity.getSex());
        // uid is written twice, under "uid" and "user_id", so either key finds it.
        editor.putString("user_id", loginEntity.getUid());
        editor.putString("contact_telephone", loginEntity.getTelePhone());
        editor.putString("contact_email", loginEntity.getEmail());
        editor.putString("contact_qq", loginEntity.getQQ());
        editor.putString("is_set_payment_pwd", loginEntity.getIsSetPaymentPW());
        // The stored password is the transformed form passed in, never the typed text.
        editor.putString("password", encagedPwd);
        editor.putBoolean("is_login", true);

        editor.putString("is_band_bankcard", loginEntity.getISBDBANKCARD());
        editor.putString("fss_id",loginEntity.getFss_id());

        editor.commit();


        SharedPreferences.Editor remember_name = settingPrefs.edit();
        // This overwrites remember_user_name with the phone; whichever of this method and
        // saveRememberedAccount runs last decides the prefilled name.
        remember_name.putString("remember_user_name", loginEntity.getPhone());
        remember_name.commit();
    }

    private void saveToken(String token) {
        // The token goes into userInfo next to the login profile, replacing any earlier one.
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("token", token);
        editor.commit();
    }

    private void fssLogin(String userName, String password) {
        // The request body is JSON with username, password and entrance fields, sent as UTF-8 to
        // the fss server's login path.
        String url = getString(R.string.fss_server_url) + "login";
        RequestParams params = new RequestParams(url);
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName);
            json.put("password", "123456");
            json.put("entrance", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        params.setCharset("UTF-8");

        HttpRequestHelper h = new HttpRequestHelper(this);
        // The POST method is set explicitly here, while login relies on the helper's default
        // method.
        h.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, h, loadingDialog, "登录中...");

        h.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // The dialog is dismissed before parsing, so every outcome leaves it closed.
                loadingDialog.dismiss();
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    int code = Integer.valueOf(jsonObject.getString("code"));
                    String message = jsonObject.getString("msg");
                    // Only code 200 saves a token, but both branches open the home page; for
                    // example code "500" goes home and keeps the previous token.
                    if (code == 200) {
                        String token = CommonTools.getJsonString(jsonObject, "token", "");
                        saveToken(token);

                        goToHomePage();
                    } else {
                        goToHomePage();
                    }
                } catch (JSONException e) {
                    // A JSONException keeps the user on this screen, with the main login data
                    // already saved.
                    e.printStackTrace();
                    new CustomToast(LoginActivity.this).showMessage(e.getMessage());
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1001 is handled; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            loadingDialog.setContent("登录中...");
            loadingDialog.show();

            // Here the account set is updated first and saveLoginInfo runs later, so
            // remember_user_name ends up as the entity's phone.
            saveRememberedAccount(userNameInput.getText().toString().trim());

            // The token and the serialized LoginEntity both come from the returned intent instead
            // of a network reply.
            String token = data.getStringExtra("token");
            saveToken(token);

            LoginEntity loginEntity = (LoginEntity) data.getSerializableExtra("data");
            // The transformed password is rebuilt from the current field text, not from
            // encryptedPassword.
            String encryptedPwd = StringTransformer.transform(passwordInput.getText().toString().trim());
            saveLoginInfo(loginEntity, encryptedPwd);

            // Dialog display, saves and dismissal all run synchronously on the main thread before
            // navigation.
            loadingDialog.dismiss();
            goToHomePage();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection must come before initView, which reads userNameInput.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
