/*
 * Shows a grid of options for one kind of search condition, chosen by the integer "chooseType"
 * intent extra, and returns the tapped option to the calling activity through setResult.
 * setupViews loads the fixed option lists from string-array resources and reads car numbers and
 * driver names from the intent. For most kinds it binds an adapter over the matching array at
 * once. For car types, parks and companies it calls a show method that fetches the list from the
 * server on first use and binds the grid again from the async callback once the list is filled.
 * onItemClick maps the tapped position to the array for the current chooseType, and for the three
 * server-backed kinds it also attaches the matching entity as a serializable extra.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.StringArrayAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.CdsCarTypeInfo;
import cn.com.dorvotro.logistics.entity.CompanyInfo;
import cn.com.dorvotro.logistics.entity.ParkInfo;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择条件的Activity
 */

public class ChooseConditionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the car type name to pre-select. In fetchCarTypes, the server entry
     * whose NAME equals this value sets chosenPosition, and showCarTypes then highlights that
     * entry.
     */
    public static String EXTRA_DEFAULT_CAR_TYPE = "default_car_type";

    /**
     * The four view fields are filled by x.view().inject in onCreate, so they stay null until that
     * call and must not be touched before it.
     */
    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.btnRight)
    Button rightButton;

    @ViewInject(R.id.btnNews)
    Button newsButton;

    @ViewInject(R.id.gvCondition)
    GridView conditionGrid;

    /**
     * Rebuilt each time the grid gets new content. onItemClick marks the selection on this
     * instance, so it has to be the adapter currently bound to conditionGrid.
     */
    private StringArrayAdapter adapter;

    /**
     * Each array is indexed by grid position. onItemClick reads the array that matches chooseType,
     * so its order must be the same as the adapter's. carTypes is loaded from resources first,
     * then replaced by the server names in showCarTypes.
     */
    private String carTypes[];
    private String parkNames[];
    private String companyNames[];
    private String carLengths[];
    private String carLoads[];
    private String goodsWeights[];
    private String transportWays[];
    private String goodsTypes[];
    /**
     * carNumbers and driverNames come only from intent extras, and parkNames and companyNames only
     * from the server lists. The other arrays come from resources.
     */
    private String carNumbers[];
    private String effectiveDays[];
    private String numberHeads[];
    private String carFroms[];
    private String driverNames[];
    private String frequencyUnits[];
    private String periodUnits[];

    /**
     * Grid index highlighted when car types are shown. It is set while the server list is parsed
     * and stays 0 when no name matches the default, so the first entry is then highlighted.
     */
    private int chosenPosition;
    /**
     * Text of the tapped item, returned to the caller as "chosenItem". It stays empty if
     * chooseType matches no branch in onItemClick.
     */
    private String chosenValue = "";
    /**
     * Read from the intent with 0 as the default. 1001 means car types, 10019 parks and 10020
     * companies. The other codes select resource or intent arrays, and 10012 and 10013 share
     * effectiveDays.
     */
    private int chooseType = 0;

    /**
     * Created in setupViews before any fetch can run. fetchCarTypes shows it through
     * util.requestWithDialog, and the callback dismisses it.
     */
    private MaterialDialog progressDialog;

    /**
     * Server entities kept in server order. The name arrays are built from them in the same order,
     * so one grid position indexes both. An empty list means "not fetched yet", and the show
     * methods fetch in that case.
     */
    private List<CdsCarTypeInfo> carTypeList = new ArrayList<>();
    private List<ParkInfo> parkList = new ArrayList<>();
    private List<CompanyInfo> companyList = new ArrayList<>();

    /**
     * Only btnLeft is wired here. It still returns RESULT_OK, so a caller tells backing out from a
     * real choice only by the "isChosen" extra, which is false here.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnLeft})
    private void onClicked(View view) {
        int id = view.getId();

        if (id == R.id.btnLeft) {
            Intent intent = new Intent();
            intent.putExtra("isChosen", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Two-phase: the first call finds the list empty, starts fetchCompanies and returns without
     * touching the grid. The fetch callback calls back in once entries exist, and that second call
     * builds the names and binds them.
     */
    private void showCompanies() {
        if(companyList.size() <= 0) {
            fetchCompanies();
            return;
        }
        // Names are copied in list order so that a grid position in onItemClick also indexes
        // companyList for the matching CompanyInfo.
        List<String> companyArrayList = new ArrayList<>();
        for (int i = 0; i < companyList.size(); i ++) {
            companyArrayList.add(companyList.get(i).COMPANY_NAME);
        }
        companyNames = new String[companyArrayList.size()];
        companyArrayList.toArray(companyNames);

        adapter = new StringArrayAdapter(getApplicationContext(), companyNames);
        conditionGrid.setAdapter(adapter);
        conditionGrid.setOnItemClickListener(this);
    }

    /**
     * 获取公司列表
     */

    private void fetchCompanies() {
        // Server base URL from a string resource plus the endpoint path. No query parameters are
        // added to the trailing "?".
        String url = getString(R.string.server_url) + "api/wlpt/company/listAll?";
        RequestParams requestParams = new RequestParams(url);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String resultString) {
                try {
                    JSONObject json = new JSONObject(resultString);
                    String state = json.getString("state");
                    String message = json.getString("message");

                    if ("1".equals(state)) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CompanyInfo companyInfo = new CompanyInfo();
                            JSONObject object = jsonArray.getJSONObject(i);

                            // CommonTools.getJsonString takes a fallback value as its third
                            // argument, so each field gets either the server value or the given
                            // default.
                            companyInfo.COMPANY_ID = CommonTools.getJsonString(object, "COMPANY_ID", "");
                            companyInfo.COMPANY_NO = CommonTools.getJsonString(object, "COMPANY_NO", "");
                            companyInfo.COMPANY_NAME = CommonTools.getJsonString(object, "COMPANY_NAME", "");
                            companyInfo.LOGO_NAME = CommonTools.getJsonString(object, "LOGO_NAME", "");
                            companyInfo.COMPANY_PROVINCE = CommonTools.getJsonString(object, "COMPANY_PROVINCE", "");
                            companyInfo.COMPANY_CITY = CommonTools.getJsonString(object, "COMPANY_CITY", "");
                            companyInfo.COMPANY_ADDRESS = CommonTools.getJsonString(object, "COMPANY_ADDRESS", "");
                            companyInfo.COMPANY_INTRODUCTION = CommonTools.getJsonString(object, "COMPANY_INTRODUCTION", "0");
                            companyInfo.LINK_MAN = CommonTools.getJsonString(object, "LINK_MAN", "");
                            companyInfo.LINK_MOBILE = CommonTools.getJsonString(object, "LINK_MOBILE", "");
                            companyInfo.LINK_TELEPHONE = CommonTools.getJsonString(object, "LINK_TELEPHONE", "");
                            companyInfo.LINK_QQ = CommonTools.getJsonString(object, "LINK_QQ", "");
                            companyInfo.STATUS = CommonTools.getJsonString(object, "STATUS", "");

                            // Appended in server order. Entries are added to whatever the list
                            // already holds.
                            companyList.add(companyInfo);
                        }

                        // The show method is called again only when at least one company arrived.
                        // Otherwise an empty list would make showCompanies start another fetch,
                        // and the callback would repeat.
                        if (companyList.size() > 0) {
                            showCompanies();
                        }
                    } else if ("0".equals(state)) {
                        new CustomToast(ChooseConditionActivity.this).showMessage(message);
                    } else if ("-1".equals(state)) {
                        new CustomToast(ChooseConditionActivity.this).showMessage("服务器异常！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-phase pattern as showCompanies: fetch on an empty list, then build park names in
     * list order and bind them when the callback calls back in.
     */
    private void showParks() {
        if(parkList.size() <= 0) {
            fetchParks();
            return;
        }
        List<String> parkArrayList = new ArrayList<>();
        for (int i = 0; i < parkList.size(); i ++) {
            parkArrayList.add(parkList.get(i).PARK_NAME);
        }
        parkNames = new String[parkArrayList.size()];
        parkArrayList.toArray(parkNames);

        adapter = new StringArrayAdapter(getApplicationContext(), parkNames);
        conditionGrid.setAdapter(adapter);
        conditionGrid.setOnItemClickListener(this);
    }

    /**
     * 获取园区列表
     */

    private void fetchParks() {
        // Same response contract as fetchCompanies. Success data is read from "data", and "0" and
        // "-1" produce the same toasts.
        String url = getString(R.string.server_url) + "api/wlpt/park/listAll?";
        RequestParams requestParams = new RequestParams(url);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String resultString) {
                try {
                    JSONObject json = new JSONObject(resultString);
                    String state = json.getString("state");
                    String message = json.getString("message");

                    if ("1".equals(state)) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ParkInfo parkInfo = new ParkInfo();
                            JSONObject object = jsonArray.getJSONObject(i);

                            parkInfo.PARK_NO = CommonTools.getJsonString(object, "PARK_NO", "");
                            parkInfo.PARK_NAME = CommonTools.getJsonString(object, "PARK_NAME", "");
                            parkInfo.GROUP_NAME = CommonTools.getJsonString(object, "GROUP_NAME", "");
                            parkInfo.LOGO_NAME = CommonTools.getJsonString(object, "LOGO_NAME", "");
                            parkInfo.CAPITAL = CommonTools.getJsonString(object, "CAPITAL", "");
                            parkInfo.DOWNTOWN = CommonTools.getJsonString(object, "DOWNTOWN", "");
                            // The two count fields pass "0" as their fallback, while the text
                            // fields pass an empty string.
                            parkInfo.HASCOMPANY_NUM = CommonTools.getJsonString(object, "HASCOMPANY_NUM", "0");
                            parkInfo.HASLINE_NUM = CommonTools.getJsonString(object, "HASLINE_NUM", "0");
                            parkInfo.LINK_MAN = CommonTools.getJsonString(object, "LINK_MAN", "");
                            parkInfo.LINK_MOBILE = CommonTools.getJsonString(object, "LINK_MOBILE", "");
                            parkInfo.LINK_TELEPHONE = CommonTools.getJsonString(object, "LINK_TELEPHONE", "");
                            parkInfo.LINK_QQ = CommonTools.getJsonString(object, "LINK_QQ", "");
                            parkInfo.LINK_FAX = CommonTools.getJsonString(object, "LINK_FAX", "");

                            parkList.add(parkInfo);
                        }

                        // Guards against a fetch loop when the server returns no parks, because
                        // showParks fetches again on an empty list.
                        if (parkList.size() > 0) {
                            showParks();
                        }
                    } else if ("0".equals(state)) {
                        new CustomToast(ChooseConditionActivity.this).showMessage(message);
                    } else if ("-1".equals(state)) {
                        new CustomToast(ChooseConditionActivity.this).showMessage("服务器异常！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same two-phase pattern as the other show methods. The selection is set after the adapter is
     * bound, so the entry at chosenPosition, computed during the fetch, is highlighted on first
     * display.
     */
    private void showCarTypes() {
        if(carTypeList.size() <= 0) {
            fetchCarTypes();
            return;
        }
        List<String> carTypeArrayList = new ArrayList<>();
        for (int i = 0; i < carTypeList.size(); i ++) {
            carTypeArrayList.add(carTypeList.get(i).NAME);
        }
        carTypes = new String[carTypeArrayList.size()];
        carTypeArrayList.toArray(carTypes);

        adapter = new StringArrayAdapter(getApplicationContext(), carTypes);
        conditionGrid.setAdapter(adapter);
        adapter.setSelectedPosition(chosenPosition);
        conditionGrid.setOnItemClickListener(this);
    }

    /**
     * 获取车辆类型字典
     */

    private void fetchCarTypes() {
        // Unlike the park and company fetches, this one shows progressDialog while the request
        // runs and reads its entries from "cdsCarTypeList". Any state other than "1" shows the
        // server message, and JSON errors go to LogUtil.
        String url = getString(R.string.server_url) + "api/wlpt/cdscartype/getCdsCarTypeList?";
        RequestParams requestParams = new RequestParams(url);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "请求中...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String resultString) {
                // Dismissed before parsing, so the dialog closes on success, error state and JSON
                // failure alike.
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(resultString);
                    String state = json.getString("state");
                    String message = json.getString("message");

                    if ("1".equals(state)) {
                        JSONArray jsonArray = json.getJSONArray("cdsCarTypeList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CdsCarTypeInfo carTypeInfo = new CdsCarTypeInfo();
                            JSONObject object = jsonArray.getJSONObject(i);

                            carTypeInfo.NAME = CommonTools.getJsonString(object, "NAME", "");
                            carTypeInfo.CREATE_TIME = CommonTools.getJsonString(object, "CREATE_TIME", "");
                            carTypeInfo.REMARKS = CommonTools.getJsonString(object, "REMARKS", "");
                            carTypeInfo.HEIGHT = CommonTools.getJsonString(object, "HEIGHT", "");
                            carTypeInfo.IS_DELETE = CommonTools.getJsonString(object, "IS_DELETE", "");
                            carTypeInfo.UPDATE_TIME = CommonTools.getJsonString(object, "UPDATE_TIME", "");
                            carTypeInfo.WIDTH = CommonTools.getJsonString(object, "WIDTH", "");
                            carTypeInfo.ICON = CommonTools.getJsonString(object, "ICON", "");
                            carTypeInfo.SORT = CommonTools.getJsonString(object, "SORT", "");
                            carTypeInfo.WEIGHT = CommonTools.getJsonString(object, "WEIGHT", "");
                            carTypeInfo.VOLUMN = CommonTools.getJsonString(object, "VOLUMN", "");
                            carTypeInfo.WEIGHT_UNIT = CommonTools.getJsonString(object, "WEIGHT_UNIT", "");
                            carTypeInfo.BRAND = CommonTools.getJsonString(object, "BRAND", "");
                            carTypeInfo.LENGTH = CommonTools.getJsonString(object, "LENGTH", "");
                            carTypeInfo.IS_FORBID = CommonTools.getJsonString(object, "IS_FORBID", "");
                            carTypeInfo.CAR_TYPE_ID = CommonTools.getJsonString(object, "CAR_TYPE_ID", "");

                            carTypeList.add(carTypeInfo);

                            // Each entry is compared with the default car type extra. For example,
                            // if the extra names the entry at index 2, chosenPosition becomes 2.
                            // If several entries match, the last one wins because later matches
                            // overwrite it. An absent or empty extra skips the comparison.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_DEFAULT_CAR_TYPE))) {
                                if (carTypeInfo.NAME.equals(getIntent().getStringExtra(EXTRA_DEFAULT_CAR_TYPE))) {
                                    chosenPosition = i;
                                }
                            }
                        }

                        // Calls showCarTypes only when entries arrived, which stops an empty
                        // result from triggering another fetch.
                        if (carTypeList.size() > 0) {
                            showCarTypes();
                        }
                    } else {
                        new CustomToast(ChooseConditionActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }

    /**
     * The layout must be set before x.view().inject so the injected views exist. setupViews runs
     * after injection because it dereferences those fields at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_condition_grid_view);

        x.view().inject(this);
        setupViews();
    }

    /**
     * The highlight is moved and the grid redrawn, then the value is taken from the array that
     * matches chooseType. For example, with chooseType 1002 a tap on position 3 returns
     * carLengths[3] as "chosenItem" and 3 as "itemIndex".
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetInvalidated();

        // The array here must be the one the bound adapter shows, or the returned text will not
        // match what the user tapped.
        if (chooseType == 1001) {
            chosenValue = carTypes[position];
        } else if(chooseType == 10019) {
            chosenValue = parkNames[position];
        } else if(chooseType == 10020) {
            chosenValue = companyNames[position];
        } else if (chooseType == 1002) {
            chosenValue = carLengths[position];
        } else if (chooseType == 1003) {
            chosenValue = carLoads[position];
        } else if (chooseType == 1004) {
            chosenValue = goodsWeights[position];
        } else if (chooseType == 1009) {
            chosenValue = transportWays[position];
        } else if (chooseType == 10010) {
            chosenValue = goodsTypes[position];
        } else if (chooseType == 10011) {
            chosenValue = carNumbers[position];
        } else if (chooseType == 10012
                || chooseType == 10013) {
            chosenValue = effectiveDays[position];
        } else if (chooseType == 10014) {
            chosenValue = numberHeads[position];
        } else if (chooseType == 10016) {
            chosenValue = carFroms[position];
        } else if (chooseType == 10015) {
            chosenValue = driverNames[position];
        } else if (chooseType == 10017) {
            chosenValue = frequencyUnits[position];
        } else if (chooseType == 10018) {
            chosenValue = periodUnits[position];
        }

        // For the server-backed kinds, the entity at the same position is attached under
        // "carTypeInfo", "parkInfo" or "companyInfo". This works because the name arrays were
        // built from these lists in the same order.
        if (chooseType == 1001) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("carTypeInfo", carTypeList.get(position));
            intent.putExtras(bundle);

            intent.putExtra("chosenItem", chosenValue);
            intent.putExtra("itemIndex", position);
            intent.putExtra("isChosen", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if(chooseType == 10019) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("parkInfo", parkList.get(position));
            intent.putExtras(bundle);

            intent.putExtra("chosenItem", chosenValue);
            intent.putExtra("itemIndex", position);
            intent.putExtra("isChosen", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if(chooseType == 10020) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("companyInfo", companyList.get(position));
            intent.putExtras(bundle);

            intent.putExtra("chosenItem", chosenValue);
            intent.putExtra("itemIndex", position);
            intent.putExtra("isChosen", true);
            setResult(RESULT_OK, intent);
            finish();
        }  else {
            Intent intent = new Intent();
            intent.putExtra("chosenItem", chosenValue);
            intent.putExtra("itemIndex", position);
            intent.putExtra("isChosen", true);
            setResult(RESULT_OK, intent);
            finish();
        }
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
     * Hides the unused header buttons and creates progressDialog before any fetch needs it. It
     * then reads chooseType and loads every resource array whatever kind is requested, so
     * onItemClick can index any of them.
     */
    public void setupViews() {
        rightButton.setVisibility(View.INVISIBLE);
        newsButton.setVisibility(View.INVISIBLE);
        progressDialog = util.createLoadingDialog(this);

        chooseType = getIntent().getIntExtra("chooseType", 0);

        Resources resource = getResources();

        carLengths = resource.getStringArray(R.array.carLength);
        carTypes = resource.getStringArray(R.array.carType);
        carLoads = resource.getStringArray(R.array.carLoad);
        goodsWeights = resource.getStringArray(R.array.goodsWeight);
        transportWays = resource.getStringArray(R.array.transportWay);
        goodsTypes = resource.getStringArray(R.array.goodsType);
        effectiveDays = resource.getStringArray(R.array.effectiveDay);
        numberHeads = resource.getStringArray(R.array.numberHead);
        carFroms = resource.getStringArray(R.array.carFrom);
        frequencyUnits = resource.getStringArray(R.array.frequencyUnit);
        periodUnits = resource.getStringArray(R.array.periodUnit);

        // The carNumber and driverName extras are optional. When they are absent, carNumbers and
        // driverNames stay null.
        if (getIntent().getStringArrayExtra("carNumber") != null) {
            carNumbers = getIntent().getStringArrayExtra("carNumber");
        }

        if (getIntent().getStringArrayExtra("driverName") != null) {
            driverNames = getIntent().getStringArrayExtra("driverName");
        }

        // The three server-backed kinds bind their adapter inside the show method. The title order
        // around those calls does not matter, because a pending fetch only binds the grid later in
        // its callback.
        if(chooseType == 1001) {
            titleView.setText(getString(R.string.condition_car_type));
            showCarTypes();
        } else if(chooseType == 10019) {
            showParks();
            titleView.setText(getString(R.string.park));
        } else if(chooseType == 10020) {
            showCompanies();
            titleView.setText(getString(R.string.company));
        } else if (chooseType == 1002) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    carLengths);
            titleView.setText(getString(R.string.condition_car_length));
        } else if (chooseType == 1003) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    carLoads);
            titleView.setText(getString(R.string.condition_car_load));
        } else if (chooseType == 1004) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    goodsWeights);
            titleView.setText(getString(R.string.condition_goods_weight));
        } else if (chooseType == 1009) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    transportWays);
            titleView.setText(getString(R.string.condition_transport_way));
        } else if (chooseType == 10010) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    goodsTypes);
            titleView.setText(getString(R.string.condition_goods_type));
        } else if (chooseType == 10011) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    carNumbers);
            titleView.setText(getString(R.string.condition_cars_number));
        } else if (chooseType == 10012
                || chooseType == 10013) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    effectiveDays);
            titleView.setText(getString(R.string.reference_effective_day));
        } else if (chooseType == 10014) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    numberHeads);
            titleView.setText(getString(R.string.numberHead));
        } else if (chooseType == 10015) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    driverNames);
            titleView.setText(getString(R.string.choose_driver));
        } else if (chooseType == 10016) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    carFroms);
            titleView.setText(getString(R.string.choose_car_from));
        } else if (chooseType == 10017) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    frequencyUnits);
            titleView.setText(getString(R.string.choose_time_unit));
        } else if (chooseType == 10018) {
            adapter = new StringArrayAdapter(getApplicationContext(),
                    periodUnits);
            titleView.setText(getString(R.string.choose_time_unit));
        }
        // Binds whatever the adapter field holds now. For server-backed kinds whose list is still
        // being fetched, the callback's show call replaces this binding with a new adapter.
        conditionGrid.setAdapter(adapter);
        conditionGrid.setOnItemClickListener(this);
    }
}
