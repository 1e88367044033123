/*
 * Runs the driver's personal-centre page. When the view is created it opens the user-info
 * SharedPreferences and starts two server requests: one for the profile and first car, one for the
 * waybill counts. On every resume it re-checks whether a bank card is bound and repaints the
 * header from prefs. loadUserInfo writes server data into prefs and then calls refreshUserView, so
 * prefs carry data from the network callback to the views. The fields filled from prefs
 * (authStatus, hasBankCard) decide which screen each menu tap opens. initPrefsAndDialog must run
 * before any loader, because all of them read prefs.
 */
package cn.com.dorvotro.logistics.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.Mine.AuthActivity;
import cn.com.dorvotro.logistics.driver.Mine.AuthFailActivity;
import cn.com.dorvotro.logistics.driver.Mine.EditPersonalInfoActivity;
import cn.com.dorvotro.logistics.driver.Mine.ModifyPasswordActivity;
import cn.com.dorvotro.logistics.driver.Mine.MyCarActivity;
import cn.com.dorvotro.logistics.driver.Mine.bankCard.BankCardDetailActivity;
import cn.com.dorvotro.logistics.driver.Mine.bankCard.CreateBankCardActivity;
import cn.com.dorvotro.logistics.driver.Mine.setting.PersonalMoreActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.CircleImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineFragment extends BaseFragment {
    private View rootView;
    /**
     * Host activity, cast in onCreate; it is the Context for intents, requests, dialogs and Glide.
     */
    private HomePageActivity activity;
    private MaterialDialog loadingDialog;
    private SharedPreferences prefs;

    /**
     * Set only in loadBankCardInfo's callback. It stays false until a response with state "1"
     * arrives, so a tap before that opens the create-card screen.
     */
    private boolean hasBankCard; //是否已经绑定过银行卡

    // 用户信息prefs
    private String authStatus = "0";
    /**
     * Filled from prefs by refreshUserView and used only to pick the signing label there.
     */
    private String twUserId = "";
    private String twContractId = "";
    private String twContractStatus = "";

    /**
     * Copy of the "car_number" pref, shown in carNumberText.
     */
    private String carNumber = "";


    @ViewInject(R.id.civHeadImg) CircleImageView headImage;
    @ViewInject(R.id.tvPhone) TextView phoneText;
    @ViewInject(R.id.tvRealNameAuthState) TextView realNameAuthStateText; //实名认证状态
    @ViewInject(R.id.tvSignContract) TextView signContractText; //签约状态
    @ViewInject(R.id.tvCarNumber) TextView carNumberText;

    // 运单数据统计
    @ViewInject(R.id.tvDaySta) TextView dayStatText;
    @ViewInject(R.id.tvMonthSta) TextView monthStatText;
    @ViewInject(R.id.tvHistory) TextView historyText;

    /**
     * xUtils binds this handler to the listed views during the inject call in onCreateView.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.LlAuth,
            R.id.LlSetting, R.id.LlPerson, R.id.llBank, R.id.LlChangePwd, R.id.LlCar})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.LlAuth: //实名认证
                // "3" is the rejected status in refreshUserView's legend, so it opens the failure
                // screen. Any other value, including the default "0", opens the auth form.
                if ("3".equals(authStatus)) {
                    startActivity(new Intent(activity, AuthFailActivity.class));
                } else
                    startActivity(new Intent(activity, AuthActivity.class));
                break;
            case R.id.LlCar: //我的车辆
                // Checks the displayed text, not the carNumber field. When no car is assigned,
                // loadUserInfo stores "", so the length is 0, which is under 7, and the dialog is
                // shown instead of MyCarActivity.
                if (carNumberText.getText().length() < 7) {
                    MaterialDialog alertDialog = util.createAlertDialog(activity, "您尚未分配车辆，请联系调度员。");
                    alertDialog.show();
                } else
                    startActivity(new Intent(activity, MyCarActivity.class));
                break;
            case R.id.LlSetting:// 设置
                Intent intent = new Intent();
                intent.setClass(activity, PersonalMoreActivity.class);
                startActivity(intent);
                break;
            case R.id.llBank: //银行卡管理
                // Reflects the last finished bank-card request, which onResume starts again on
                // each return to this page.
                if (hasBankCard)
                    startActivity(new Intent(activity, BankCardDetailActivity.class));
                else
                    startActivity(new Intent(activity, CreateBankCardActivity.class));
                break;
            case R.id.LlPerson:
                startActivity(new Intent(activity, EditPersonalInfoActivity.class));
                break;
            case R.id.LlChangePwd: //修改密码
                startActivity(new Intent(activity, ModifyPasswordActivity.class));
                break;
        }
    }

    // 判断是否已绑定过银行卡
    private void loadBankCardInfo() {
        // Credentials are read from prefs with a null default, unlike loadUserInfo, which defaults
        // to "".
        String url = getString(R.string.server_url) + "api/wlpt/driver/getBankInfo?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity);
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject ob = new JSONObject(result);
                    // A missing key throws JSONException, which is caught below, and hasBankCard
                    // keeps its old value.
                    String state = ob.getString("state");
                    String code = ob.getString("code");
                    String message = ob.getString("message");
                    // Only state "1" updates the flag; any other state leaves the earlier result
                    // in place.
                    if ("1".equals(state)) {
                        JSONObject data = ob.getJSONObject("data");
                        // The card counts as bound when "data" has a CARD_NO key, whatever its
                        // value.
                        if (data != null && data.has("CARD_NO"))
                            hasBankCard = true;
                        else
                            hasBankCard = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadWayBillStatistics() {
        String url = getString(R.string.server_url) + "api/wlpt/waybill/getWayBillStatistics?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity);
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject ob = new JSONObject(result);
                    String state = ob.getString("state");
                    String code = ob.getString("code");
                    String message = ob.getString("message");
                    // "data" is read before the state check, so a failure reply without "data"
                    // ends in the catch block and shows the request-failed toast.
                    JSONObject data = ob.getJSONObject("data");
                    if ("1".equals(state)) {
                        // getJsonString's "" default blanks a count the server leaves out.
                        historyText.setText(CommonTools.getJsonString(data, "historyNum", ""));
                        dayStatText.setText(CommonTools.getJsonString(data, "dayNum", ""));
                        monthStatText.setText(CommonTools.getJsonString(data, "monthNum", ""));
                    }
                    else
                        Log.d("", "运单统计失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(activity).showMessage(getString(R.string.request_failed));
                }
            }
        });
    }

    private void initPrefsAndDialog() {
        // Holds the phone and password that every request here sends, plus the profile fields that
        // loadUserInfo writes and refreshUserView reads.
        prefs = activity.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

        loadingDialog = util.createLoadingDialog(activity);
    }

    /***
     * 加载用户信息
     */
    private void loadUserInfo() {
        String url = getString(R.string.server_url) + "api/wlpt/cduser/getSimpleUserInfo?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity);
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String state = object.getString("state");
                    String code = object.getString("code");
                    String message = object.getString("message");
                    if ("1".equals(state)) {
                        JSONObject data = object.getJSONObject("data");

                        // 保存司机信息
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        // All puts are staged on one editor and written together by the commit
                        // after the car block.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("high_praise_rate", CommonTools.getJsonString(userInfo, "HIGHPRAISERATE", null));
                        editor.putString("evaluation_number", CommonTools.getJsonString(userInfo, "EVALUATIONCOUNT", null));
                        editor.putString("balance", CommonTools.getJsonString(userInfo, "BALANCE", null));
                        editor.putString("name", CommonTools.getJsonString(userInfo, "NAME", null));
                        editor.putString("user_id", CommonTools.getJsonString(userInfo, "USER_ID", null));
                        editor.putString("online_time", CommonTools.getJsonString(userInfo, "ONLINETIMECOUNT", null));
                        editor.putString("point_level", CommonTools.getJsonString(userInfo, "LEVEL", null));
                        editor.putString("transaction_count", CommonTools.getJsonString(userInfo, "TRANSACTIONCOUNT", null));
                        editor.putString("status", CommonTools.getJsonString(userInfo, "STATUS", null));
                        editor.putString("web_balance", CommonTools.getJsonString(userInfo, "WEBBALANCE", null));
                        editor.putString("service_attitiude_point",
                                CommonTools.getJsonString(userInfo, "SERVICEATTITUDEPOINT", null));
                        editor.putString("credit", CommonTools.getJsonString(userInfo, "CREDIT", null));
                        editor.putString("transaction_money",
                                CommonTools.getJsonString(userInfo, "TRANSACTIONMONEY", null));
                        editor.putString("head_photo_url", CommonTools.getJsonString(userInfo, "HEADPHOTOURL", null));
                        editor.putString("guarantee_money", CommonTools.getJsonString(userInfo, "GUARANTEEMONEY", null));
                        editor.putString("turnover", CommonTools.getJsonString(userInfo, "TRANSACTIONCOUNTTODATE", null));
                        // These three keys feed the signing label in refreshUserView.
                        editor.putString("tw_user_id", CommonTools.getJsonString(userInfo, "TWUSERID", null));
                        editor.putString("tw_contract_id", CommonTools.getJsonString(userInfo, "CONTRACTID", null));
                        editor.putString("tw_contract_status", CommonTools.getJsonString(userInfo, "CONTRACTSTATUS", null));

                        // 保存车辆信息
                        JSONArray carList = data.getJSONArray("carList");
                        // Only the first car in the list is stored; any others are ignored.
                        if (carList != null && carList.length() > 0) {
                            editor.putString("car_id", CommonTools.getJsonString(carList.getJSONObject(0), "CARID", null));
                            editor.putString("car_number", CommonTools.getJsonString(carList.getJSONObject(0), "CARNUMBER", null));
                            editor.putString("gpsno", CommonTools.getJsonString(carList.getJSONObject(0), "GPSNO", null));
                            //调度状态
                            editor.putString("car_status", CommonTools.getJsonString(carList.getJSONObject(0), "DISPATCHSTATUS", null));
                            // 装货状态
                            editor.putString("load_status", CommonTools.getJsonString(carList.getJSONObject(0), "LOADSTATUS", null));
                        } else { // 没有车辆信息
                            // No car: the ids become blank and both statuses become "0". The blank
                            // car_number is what makes the LlCar tap show the dialog.
                            editor.putString("car_id", "");
                            editor.putString("car_number", "");
                            editor.putString("gpsno", "");
                            editor.putString("car_status", "0");
                            editor.putString("load_status", "0");
                        }
                        // commit writes before returning, so refreshUserView then reads the values
                        // just saved.
                        editor.commit();
                        refreshUserView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 用prefs中保存的用户信息刷新界面
    private void refreshUserView() {
        // Reads only prefs. On resume before loadUserInfo returns, it shows whatever values were
        // saved earlier.
        String headImageUrl = prefs.getString("head_photo_url", null);
        if(TextUtils.isEmpty(headImageUrl))
            headImage.setImageResource(R.drawable.img_default_head_image);
        else {
            // The image path is appended to server_imgurl after "upload/". For example, a stored
            // "a/b.jpg" becomes server_imgurl + "upload/a/b.jpg".
            String url = activity.getString(R.string.server_imgurl) + "upload/" + headImageUrl;
            Glide.with(activity)
                    .load(url)
                    .into(headImage);
        }

        // The default "0" matches no branch below, so the label keeps its layout text.
        authStatus = prefs.getString("status", "0");
        twUserId = prefs.getString("tw_user_id", "");
        twContractId = prefs.getString("tw_contract_id", "");
        twContractStatus = prefs.getString("tw_contract_status", "");

        carNumber = prefs.getString("car_number", "");

        phoneText.setText("您好~" + prefs.getString("name", "--"));
        carNumberText.setText(carNumber);

        // 认证状态：1为认证中,2为已认证,3为审核不通过
        if ("1".equals(authStatus)) {
            realNameAuthStateText.setBackgroundResource(R.drawable.background_auth_in);
            realNameAuthStateText.setText("认证中");
        } else if ("2".equals(authStatus)) {
            realNameAuthStateText.setBackgroundResource(R.drawable.background_auth_ed);
            realNameAuthStateText.setText("已认证");
        } else if ("3".equals(authStatus)) {
            // Rejection changes only the text, not the background.
            realNameAuthStateText.setText("审核不通过");
        }

        // 签约状态：0待签约 2已签约
        if ("".equals(twUserId)) {
            signContractText.setText("未签约");
        } else if ("".equals(twContractId)) { //未签约
            signContractText.setText("未签约");
        } else if ("0".equals(twContractStatus)) { //待签约
            signContractText.setBackgroundResource(R.drawable.background_auth_in);
            signContractText.setText("待签约");
        } else if ("2".equals(twContractStatus)) { //已签约
            signContractText.setBackgroundResource(R.drawable.background_auth_ed);
            signContractText.setText("已签约");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be HomePageActivity, otherwise the cast throws ClassCastException.
        activity = (HomePageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine, null);
        // Injection must come before anything touches the @ViewInject fields or expects the click
        // handler to be bound.
        x.view().inject(this, rootView);

        // Prefs must exist before the two loaders, which read credentials from them.
        initPrefsAndDialog();
        loadUserInfo();
        loadWayBillStatistics();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the bank flag is fetched again after returning from the card
        // screens, and the header is redrawn from prefs.
        loadBankCardInfo();
        refreshUserView();
    }

}
