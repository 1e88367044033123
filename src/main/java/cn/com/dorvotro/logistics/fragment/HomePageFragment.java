/*
 * Drives the home dashboard: tile clicks open the task, reconciliation, advance and waybill
 * screens, and loaders fill badges and store server data. Creating the view reads prefs first,
 * hides the reconciliation and advance tiles when no token is stored, then starts independent
 * requests for roles, the bill status dictionary and system config. Every resume refreshes the
 * waybill badge and starts a chain: loadWithdrawTypes fills allowedTypes, then loadDriverInfo uses
 * them to show or hide the two tiles and saves the truck team id, then loadSettlementCount reads
 * that id. Results go to the user-info and settings SharedPreferences, DictCache and the badge
 * views.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.driver.HomePage.HomePageActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillStatActivity;
import cn.com.dorvotro.logistics.driver.HomePage.advance.AdvanceActivity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.StatementListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.FssRoleEntity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.DictCache;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;
import base.http.auth.token.constant.AuthConstants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HomePageFragment extends BaseFragment {

    @ViewInject(R.id.tvTaskNum)
    TextView taskNumView;

    @ViewInject(R.id.tvAdvanceNum)
    TextView advanceNumView;

    @ViewInject(R.id.rlRecon)
    RelativeLayout reconLayout;

    @ViewInject(R.id.rlAdvance)
    RelativeLayout advanceLayout;
    /**
     * prefs is the user-info file holding the token, ids and credentials; configPrefs is the
     * settings file that loadSystemConfig writes to.
     */
    private SharedPreferences prefs, configPrefs;

    private View rootView;
    /**
     * Set by casting getActivity(), so the host must be a HomePageActivity or onCreate throws
     * ClassCastException.
     */
    private HomePageActivity homeActivity;

    /**
     * Driver type values fetched by loadWithdrawTypes; the list survives across resumes and is
     * replaced only when the server returns a non-empty list.
     */
    private ArrayList<Integer> allowedTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomePageActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_page_gragment, null);
        x.view().inject(this, rootView);
        // initPrefs must run first: every loader below reads prefs, and it uses the injected tile
        // views.
        initPrefs();
        loadRoles();
        loadBillStatusDict(); // 加载账单状态字典，保存到缓存
        loadSystemConfig();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both reload on each resume so badges and tile visibility follow changes made on other
        // screens.
        loadWaybillCount();
        loadWithdrawTypes();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Event(value = {R.id.rlMyTask, R.id.rlRecon, R.id.rlAdvance, R.id.rlWaybill},
            type = View.OnClickListener.class)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rlMyTask:
                startActivity(new Intent(getActivity(), MyTaskActivity.class));
                break;
            case R.id.rlRecon:
                // 对账
                startActivity(new Intent(getActivity(), StatementListActivity.class));
                break;
            case R.id.rlAdvance:
                startActivity(new Intent(getActivity(), AdvanceActivity.class));
                break;
            case R.id.rlWaybill:
                // 运单记录
                startActivity(new Intent(getActivity(), WaybillStatActivity.class));
                break;
        }
    }

    /**
     * Comma-joins the list with no spaces: [1, 3, 5] gives "1,3,5", and an empty list gives "".
     */
    private String joinAllowedTypes() {
        String res = "";
        for (int i = 0; i < allowedTypes.size(); i++) {
            if (i == 0) {
                res = allowedTypes.get(i) + "";
            } else {
                res += "," + allowedTypes.get(i);
            }
        }
        return res;
    }

    /**
     * 加载司机详情
     */
    private void loadDriverInfo() {
        // Needs both the token and the driver's fss_id; if either is empty nothing is sent and the
        // settlement count is not loaded either.
        final String token = prefs.getString("token", "");
        final String driverId = prefs.getString("fss_id", "");
        if (TextUtils.isEmpty(token)) {
            LogUtil.log("token不能为空。");
            return;
        }
        if (TextUtils.isEmpty(driverId)) {
            LogUtil.log("driver不能为空。");
            return;
        }
        String urlString = getString(R.string.fss_server_url) + "fsssys/driver/" + driverId;
        RequestParams params = new RequestParams(urlString);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + token);
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.setMethod(HttpMethodEnum.GET);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = Integer.valueOf(json.getString("code"));
                    String msg = json.getString("msg");
                    // data is read before code is checked, so a response without a data object
                    // ends in the JSONException branch and shows the failure toast.
                    JSONObject dataJson = json.getJSONObject("data");
                    if (code == 200) {
                        // A missing driverType falls back to "0", which is then tested against
                        // allowedTypes like any other value.
                        int type = Integer.valueOf(CommonTools.getJsonString(dataJson, "driverType","0"));
                        // allowedTypes was filled just before this call by loadWithdrawTypes; an
                        // empty list always hides both tiles.
                        if (isAllowedType(type)) {
                            reconLayout.setVisibility(View.VISIBLE);
                            advanceLayout.setVisibility(View.VISIBLE);
                        } else {
                            reconLayout.setVisibility(View.GONE);
                            advanceLayout.setVisibility(View.GONE);
                        }

                        // 保存车队id和类型
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saved for loadSettlementCount below and for AgreeSettleFragment, both of
                        // which refuse to query without it.
                        editor.putString("fss_truck_team_id",
                                CommonTools.getJsonString(dataJson, "truckTeamId", ""));
                        editor.putInt("0", type);
                        editor.commit();
                    } else {
                        Log.d("", "运单统计失败");
                    }
                    // Runs for 200 and non-200 codes alike, and after the synchronous commit
                    // above, so it reads the freshly saved truck team id.
                    loadSettlementCount();  // 加载预付结算单数量
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(homeActivity).showMessage(getString(R.string.request_failed));
                }
            }
        });
    }

    /**
     * 加载系统配置
     */
    private void loadSystemConfig() {
        // Unlike the other loaders, a missing token here is reported to the user with a toast.
        if (TextUtils.isEmpty(prefs.getString("token", ""))) {
            util.showToast(homeActivity, "token不能为空");
            return;
        }
        String urlString = getString(R.string.fss_server_url) + "system/config/allList";
        RequestParams params = new RequestParams(urlString);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.setMethod(HttpMethodEnum.GET);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (Integer.valueOf(code) == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, String> detailMap = new HashMap<String, String>();
                            JSONObject detailJson = jsonArray.getJSONObject(i);

                            Iterator<String> iterator = detailJson.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                detailMap.put(key, CommonTools.getJsonString(detailJson, key, ""));
                            }
                            // Only the before_months and after_minutes entries are kept, their
                            // configValue parsed as int and committed to configPrefs; every other
                            // key is ignored.
                            if (detailMap.get("configKey").trim().equals("before_months")) {
                                configPrefs.edit().putInt("before_months", Integer.valueOf(detailMap.get("configValue"))).commit();
                            } else if (detailMap.get("configKey").trim().equals("after_minutes")) {
                                configPrefs.edit().putInt("after_minute", Integer.valueOf(detailMap.get("configValue"))).commit();
                            }
                        }
                    } else {
                        LogUtil.log("getFssConfig：" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载角色
     */
    private void loadRoles() {
        // Reads the user's roles from getInfo, maps each to an FssRoleEntity with id, name and
        // status, and saves the list as JSON under fss_role.
        final String token = prefs.getString("token", "");
        if (TextUtils.isEmpty(token)) {
            LogUtil.log("token不能为空");
            return;
        }
        String urlString = getString(R.string.fss_server_url) + "getInfo";
        RequestParams params = new RequestParams(urlString);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + token);
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.setMethod(HttpMethodEnum.GET);
        helper.request(params, false
                , new HttpRequestHelper.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = Integer.valueOf(json.getString("code"));
                            String msg = json.getString("msg");
                            if (code == 200) {
                                JSONObject userJson = json.getJSONObject("user");
                                JSONArray roleJsonArray = userJson.getJSONArray("roles");
                                int roleCount = roleJsonArray.length();
                                // Zero roles only logs a message and a non-200 code does nothing,
                                // so a previously saved fss_role is left as it was.
                                if (roleCount > 0) {
                                    List<FssRoleEntity> roleList = new ArrayList<>();
                                    for (int i = 0; i < roleCount; i++) {
                                        JSONObject roleJson = roleJsonArray.getJSONObject(i);
                                        FssRoleEntity roleEntity = new FssRoleEntity();
                                        roleEntity.setRoleId(roleJson.getInt("roleId"));
                                        roleEntity.setRoleName(roleJson.getString("roleName"));
                                        roleEntity.setStatus(roleJson.getInt("status"));
                                        roleList.add(roleEntity);
                                    }
                                    Gson gson = new GsonBuilder().create();
                                    String role = gson.toJson(roleList);
                                    saveRoles(role);
                                } else {
                                    //fss平台尚未给您分配角色，请联系管理员
                                    LogUtil.log("FSS系统尚未给您分配角色。请联系管理员。");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loadWaybillCount() {
        // Talks to server_url, not the FSS server, and identifies the user by the stored phone and
        // password as body parameters instead of a token header.
        String urlString = getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";
        RequestParams params = new RequestParams(urlString);
        params.addBodyParameter("USERNAME",
                prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD",
                prefs.getString("password", null));
        // Asks for page 1 with SHOWCOUNT 50; the badge later shows the length of the returned data
        // array, not a server total.
        params.addBodyParameter("CURRENTPAGE", "1");// 第一页
        params.addBodyParameter("SHOWCOUNT", "50");
        params.addBodyParameter("DATATYPE", "1");
        params.addBodyParameter("ISREAD", "1");
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");
                    JSONArray datas = json.getJSONArray("data");

                    // Only state 1 updates the badge, shown with the count when rows exist and
                    // hidden when none; other states leave it unchanged.
                    if (Integer.valueOf(state) == 1) {
                        if (datas.length() > 0) {
                            taskNumView.setVisibility(View.VISIBLE);
                            taskNumView.setText(String.valueOf(datas.length()));
                        } else {
                            taskNumView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载预付结算单数量
     */
    private void loadSettlementCount() {
        // Driver-role users query by truck team id with receiptType 1, others by their fss_id with
        // receiptType 0; a missing team id shows an alert and sends nothing.
        String urlString = getString(R.string.lfs_server_url) + "lfsfin/prepaySettlementBill";
        RequestParams params = new RequestParams(urlString);
        if (util.hasDriverRole(homeActivity)) {
            String truckTeamId = prefs.getString("fss_truck_team_id", "");
            if (TextUtils.isEmpty(truckTeamId)) {
                util.createAlertDialog(homeActivity,
                        "车队ID不能为空。请联系管理员！").show();
                return;
            }
            params.addBodyParameter("receiptId", truckTeamId);
            params.addBodyParameter("receiptType", String.valueOf(1));
        } else {
            params.addBodyParameter("receiptId", prefs.getString("fss_id", "")); //driverId
            params.addBodyParameter("receiptType", String.valueOf(0));
        }
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.setMethod(HttpMethodEnum.GET);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (Integer.valueOf(code) == 200) {
                        List<Map<String, String>> recList = new ArrayList<>();
                        int l = jsonObject.getInt("total");
                        // The badge is only made visible for a positive total; a total of 0 leaves
                        // its current visibility and text untouched.
                        if (l > 0) {
                            advanceNumView.setText(String.valueOf(l));
                            advanceNumView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载账单状态字典，保存到缓存
     */
    private void loadBillStatusDict() {
        // Fetches every dictionary type, but only the pya_account_bill_status list is cached in
        // DictCache for other screens.
        if (TextUtils.isEmpty(prefs.getString("token", ""))) {
            LogUtil.log("token不能为空。");
            return;
        }
        String urlString = getString(R.string.fss_server_url) + "system/dict/data/typeAll";
        RequestParams params = new RequestParams(urlString);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.setMethod(HttpMethodEnum.GET);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // data is read before code, so a response without data is caught as a
                    // JSONException and only logged.
                    JSONObject dataJson = json.getJSONObject("data");
                    int code = json.getInt("code");
                    if (code == 200) {
                        JSONArray dictJsonArray = dataJson.getJSONArray("pya_account_bill_status");
                        DictCache.getInstance(homeActivity.getApplication()).cacheDict(dictJsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the driver types allowed to withdraw, saves them joined as fss_allow_withdrawal_type
     * and then starts loadDriverInfo; on a non-200 code the chain stops and tile visibility is not
     * updated.
     */
    private void loadWithdrawTypes() {
        if (TextUtils.isEmpty(prefs.getString("token", ""))) {
            LogUtil.log("token不能为空。");
            return;
        }
        String urlString = getString(R.string.fss_server_url) + "system/dict/data/type/allow_withdraw_driver_property";
        RequestParams params = new RequestParams(urlString);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + prefs.getString("token", ""));
        HttpRequestHelper helper = new HttpRequestHelper(homeActivity);
        helper.setMethod(HttpMethodEnum.GET);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // 保存可提现类型
                        if (jsonArray != null && jsonArray.length() > 0) {
                            allowedTypes.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject typeJson = jsonArray.getJSONObject(i);
                                // Each dictValue must be an int; a non-numeric value throws and
                                // stops the chain before loadDriverInfo.
                                allowedTypes.add(typeJson.getInt("dictValue"));
                            }
                        }
                        String types = joinAllowedTypes();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fss_allow_withdrawal_type",
                                types);
                        editor.commit();

                        loadDriverInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both preference files are opened here before any loader runs.
     */
    private void initPrefs() {
        prefs = homeActivity.getSharedPreferences(
                SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        configPrefs = homeActivity.getSharedPreferences(
                SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE);
        util.createLoadingDialog(homeActivity);
        // Without a token both tiles start hidden; only loadDriverInfo can show them again.
        if (TextUtils.isEmpty(prefs.getString("token", ""))) {
            // 未登录，隐藏
            reconLayout.setVisibility(View.GONE);
            advanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否在允许的类型列表内
     *
     * @param type (int/integer)
     * @return true或false
     */
    private boolean isAllowedType(int type) {
        for (int i = 0; i < allowedTypes.size(); i++) {
            if (type == allowedTypes.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存角色信息
     */
    private void saveRoles(String roles) {
        // Writes to the same user-info file that prefs points to, with a synchronous commit.
        SharedPreferences preferences = homeActivity.getSharedPreferences(
                SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = preferences.edit();
        prefEdit.putString("fss_role", roles);
        prefEdit.commit();
    }
}
