/*
 * Sends xUtils HTTP requests for the app and reacts to authentication failures. request() adds
 * either the stored login credentials or the chosen shared body parameters. It then refuses to
 * send when a request to this app's server lacks a non-empty USERNAME or PASSWORD, and otherwise
 * passes the params to sendRequest(), which dispatches on the method set through setMethod. The
 * result, error and start callbacks are held in fields and read only when the xUtils callbacks
 * fire, so one helper instance serves one set of callbacks at a time. A successful body is
 * buffered in onSuccess and handed out in onFinished, unless its code is 401 or a logged-in
 * session gets a password-error message; in those cases logoutAndRedirect clears stored user info
 * and push settings and opens the login screen instead.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.login.LoginActivity;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;

import base.common.app.user.session.UserSession;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

public class HttpRequestHelper {
    /**
     * 请求失败回调接口
     */
    public interface ErrorCallback {
        void onError(Throwable ex, boolean isOnCallback);
    }

    /**
     * 响应正常回调接口
     */
    public interface ResultCallback {
        void onResult(String result);

    }

    /**
     * 请求开始回调接口
     */
    public interface StartCallback {
        void onStart();
    }

    /**
     * 是否输入网络请求日志
     */
    public boolean logEnabled = true;
    /**
     * 是否中断请求
     */
    private boolean abortRequests = false;
    /**
     * Used for string resources, preferences, toasts and for starting the login activity and the
     * finish broadcast.
     */
    private Context context;
    /**
     * A null or unlisted method falls through to the POST branch in sendRequest.
     */
    private HttpMethodEnum method;
    /**
     * Loaded in request() before sendRequest runs, because onFinished reads the stored phone from
     * it to tell a logged-in session from a login attempt.
     */
    private SharedPreferences prefs;
    /**
     * Replaced on every request() call, so a second request on the same helper redirects the first
     * request's result to the newer callback.
     */
    ResultCallback resultCallback;
    /**
     * Set to null in onError when the JWT-format error triggers a logout, and stays null for any
     * later request on this instance until setErrorCallback is called again.
     */
    ErrorCallback errorCallback;
    StartCallback startCallback;

    /**
     * The context may be a non-Activity, which is why activities are started with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public HttpRequestHelper(Context context) {
        this.context = context;
    }

    /**
     * 检查登录信息是否缺失， 及时进行控制操作
     */
    private boolean isCredentialsMissing(RequestParams params) {
        // A null params object counts as missing credentials, so request() logs the user out
        // instead of sending.
        if (params == null) {
            return true;
        }
        // Each exemption is a plain substring test on params.toString(), including the trailing
        // '?'; a matching endpoint skips the credential check entirely.
        if (params.toString().contains("api/common/upload?")) {//上传文件阶段不需要验证
            return false;
        }
        if (params.toString().contains("api/wlpt/user/reg?")) {//注册不需要验证
            return false;
        }
        if (params.toString().contains("api/wlpt/sms/sendRegVerCode?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/user/forgetPassWord?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/user/forgetPaymentPassWord?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/sms/sendFindPwdVerCode?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/agreement/getAgreement?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/cdscartype/getCdsCarTypeList?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/park/listAll?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/company/listAll?")) {
            return false;
        }
        if (params.toString().contains("api/wlpt/version/versionUpdate?")) {//版本检查不需要验证
            return false;
        }
        // Only requests whose text contains the server_url string resource are checked; a request
        // to any other host returns false below.
        if (params.toString().contains(context.getString(R.string.server_url))) {//本服务器的请求需校验登录信息
            List<KeyValue> bodyParams = params.getBodyParams();
            List<KeyValue> queryStringParams = params.getQueryStringParams();
            boolean isUserNameMissing = true;
            boolean isPasswordMissing = true;
            // Body and query parameters are both scanned, keys compared after trimming; a value
            // counts only if it is non-null and its toString() is non-empty. Example:
            // USERNAME="138" in the body and PASSWORD="x" in the query make both flags false.
            for (KeyValue keyValue : bodyParams) {
                if (keyValue.key.trim().equals("USERNAME")) {
                    if (keyValue.value != null && !TextUtils.isEmpty(keyValue.value.toString())) {
                        isUserNameMissing = false;
                    }
                }
                if (keyValue.key.trim().equals("PASSWORD")) {
                    if (keyValue.value != null && !TextUtils.isEmpty(keyValue.value.toString())) {
                        isPasswordMissing = false;
                    }
                }
            }
            for (KeyValue keyValue : queryStringParams) {
                if (keyValue.key.trim().equals("USERNAME")) {
                    if (keyValue.value != null && !TextUtils.isEmpty(keyValue.value.toString())) {
                        isUserNameMissing = false;
                    }
                }
                if (keyValue.key.trim().equals("PASSWORD")) {
                    if (keyValue.value != null && !TextUtils.isEmpty(keyValue.value.toString())) {
                        isPasswordMissing = false;
                    }
                }
            }
            // Missing if either credential is absent; a USERNAME with a null or empty value still
            // counts as missing.
            return isUserNameMissing || isPasswordMissing;
        }
        return false;
    }

    /**
     * 打开登录页前工作
     */
    private void logoutAndRedirect() {
        //清推送
        JPushUtil.clearPushSettings(context);
        //清缓存信息和登录信息
        SharedPreferences userPrefs = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the user info is already empty when the login activity
        // starts.
        userPrefs.edit().clear().commit();
        //打开登录页
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        //发送finish广播
        Intent intent2ClearActivity = new Intent("finish");
        // Broadcast with action "finish" for any receiver registered on that action.
        context.sendBroadcast(intent2ClearActivity);
    }

    /**
     * 发送http请求
     */
    private Callback.Cancelable sendRequest(final RequestParams params) {
        //客户端超时失败提示
        params.setConnectTimeout(25000);
        // Stays null when requests are aborted, so callers of request() must accept a null
        // Cancelable.
        Callback.Cancelable ca = null;

        // When aborting, nothing is sent and the result callback gets an empty string
        // synchronously before null is returned.
        if (abortRequests) {
            resultCallback.onResult("");
            return ca;
        } else {
            Callback.ProgressCallback progressCallback = new Callback.ProgressCallback<String>() {
                // Remains null if the request fails, so onFinished then delivers nothing to the
                // result callback.
                String successResponse;

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (logEnabled)
                        LogUtil.log("onCancelled");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    //清理登录信息，打开登录页
                    if (ex.toString().contains("JWT strings must contain exactly 2 period characters")) {
                        //清理app
                        errorCallback = null;
                        logoutAndRedirect();
                    }
                    LogUtil.log("网址为：" + params.getUri());
                    LogUtil.log("NetworkCallBack-onError:" + ex.getMessage());
                    // The caller's handler runs first, then the exception message is shown as a
                    // toast.
                    if (null != errorCallback) {
                        errorCallback.onError(ex, isOnCallback);
                        new CustomToast(context).showMessage(ex.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    LogUtil.log("onFinished");
                    // onFinished runs after both success and error; only a body stored by
                    // onSuccess is delivered.
                    if (null != resultCallback && null != successResponse) {
                        try {
                            JSONObject responseJson = new JSONObject(successResponse);
                            // A JSON body without "code" is passed on unchanged; a body that is
                            // not a JSON object throws JSONException, which is only printed, so
                            // the result callback is never called for it.
                            if (responseJson.has("code")) {
                                int code = responseJson.getInt("code");
                                // A 401 code ends the session: a toast, logout and redirect, and
                                // the body is not delivered.
                                if (code == 401) {
                                    //清理登录信息，打开登录页
                                    util.showToast(context, "登录状态已失效，请重新登录！");
                                    logoutAndRedirect();
                                } else {
                                    if (responseJson.has("message")) {//状态不正常时
                                        String message = responseJson.getString("message");
                                        // This message is treated as an expired login only if a
                                        // phone is stored; otherwise, as during a first login, the
                                        // body falls through to onResult.
                                        if (message.contains("账号密码错误")) {//认证错误
                                            if (!TextUtils.isEmpty(prefs.getString("phone", null))) {//登录之后
                                                util.showToast(context, "账号密码错误，请重新登录！");
                                                logoutAndRedirect();
                                                return;
                                            }
                                        }
                                    }
                                    resultCallback.onResult(successResponse);
                                }
                            } else {
                                resultCallback.onResult(successResponse);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    LogUtil.log("onLoading");
                }

                @Override
                public void onStarted() {
                    LogUtil.log("onStarted");
                    // Called on the xUtils start event, not when request() is invoked.
                    if (null != startCallback) {
                        startCallback.onStart();
                    }
                }

                @Override
                public void onWaiting() {
                    LogUtil.log("onWaiting");
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.log("网址为：" + params.getUri());
                    LogUtil.log("onSuccess");
                    // Only stored here; onFinished does the code checks and delivery.
                    successResponse = result;
                }
            };
            // GET uses get2, PUT uses put, and POST, any other value or null use post2.
            if (method == HttpMethodEnum.GET) {
                ca = new HttpHelper().get2(params, progressCallback);
            } else if (method == HttpMethodEnum.POST) {
                ca = new HttpHelper().post2(params, progressCallback);
            } else if (method == HttpMethodEnum.PUT) {
                ca = new HttpHelper().put(params, progressCallback);
            } else {
                ca = new HttpHelper().post2(params, progressCallback);
            }
            return ca;
        }

    }

    /**
     * http请求接口
     *
     * @param params         请求网址
     * @param commonParams   是否添加公共参数
     * @param isLoginRequest 是否是登录请求
     * @param callback       请求响应回调接口
     */
    public Callback.Cancelable request(RequestParams params, EnumUtil.CommonParams commonParams, boolean isLoginRequest, ResultCallback callback) {
        this.resultCallback = callback;
        // Read on every request so credentials saved after construction are picked up.
        prefs = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        //登录则追加登录验证密钥
        if (isLoginRequest) {
            //扫描方式
            params.addBodyParameter("SCANTYPE", "2");
            // Credentials come from preferences; if none are saved the values are null, the check
            // below sees USERNAME or PASSWORD missing, and the user is logged out and null is
            // returned.
            params.addBodyParameter("USERNAME", prefs.getString("phone", null));
            params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        } else if (commonParams == EnumUtil.CommonParams.CommonParamsCompanyId) {//公共参数companyID
            // Taken from UserSession at call time.
            params.addBodyParameter("companyId", UserSession.companyId);
            params.addBodyParameter("extends", "extends");//扩展参数
        } else if (commonParams == EnumUtil.CommonParams.CommonParamsUserId) {//公共参数userId
            params.addBodyParameter("userId", UserSession.userId);
            params.addBodyParameter("extends", "extends");//扩展参数
        } else if (commonParams == EnumUtil.CommonParams.CommonParamsExtends) {//公共参数extends
            params.addBodyParameter("extends", "extends");//扩展参数
        }
        //检查登录信息是否缺失
        if (isCredentialsMissing(params)) {
            // No request is sent and the result callback is never called when credentials are
            // missing.
            util.showToast(context, "登录信息已失效，请重新登录！");
            logoutAndRedirect();
            return null;
        }
        {//打印网址
            LogUtil.log("网址为：" + params.getUri());
        }
        //开始请求
        return sendRequest(params);
    }

    /**
     * http请求接口
     *
     * @param params         请求网址
     * @param isLoginRequest 是否是登录请求
     * @param callback       请求响应回调接口
     */
    public Callback.Cancelable request(RequestParams params, boolean isLoginRequest, ResultCallback callback) {
        // Same as the four-argument request with CommonParamsNone, so no shared parameters are
        // added.
        return request(params, EnumUtil.CommonParams.CommonParamsNone, isLoginRequest, callback);
    }

    /**
     * Read when an error arrives, so it may be set after request() as long as it is set before the
     * response.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Invoked from onStarted, when xUtils reports the request has started.
     */
    public void setStartCallback(StartCallback startCallback) {
        this.startCallback = startCallback;
    }

    public void setMethod(HttpMethodEnum set_method) {
        this.method = set_method;
    }
}
