/*
 * Lets the user pick a region from an area table, either from a hot-city tab (city, then
 * optionally a district) or from a full province tab (province, then city, then optionally a
 * district). The pick goes back to the caller as the Intent extras provinceName, cityName,
 * districtName and isChosen. One GridView adapter is reused at every level. Each tap swaps in the
 * child rows that CityDbHelper returns for the tapped ID, and the back button or key restores the
 * parent list and its remembered position. isPopularCityState decides whether popularState or
 * pageStage drives taps and back navigation, and searchLevel tells the search watcher which list
 * to filter.
 */
package cn.com.dorvotro.logistics.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.ChooseItemAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CityDbHelper;
import cn.com.dorvotro.logistics.utils.DbHelperFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the grid's item listener itself; initViews registers it, so every tap on an area cell
 * arrives in onItemClick.
 */
public class ChooseAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Single adapter shared by both tabs and all levels; each level change calls setData with
     * another list and then notifyDataSetChanged.
     */
    private ChooseItemAdapter adapter;
    private SharedPreferences preferences;

    /**
     * Created in initViews from the database location stored in preferences; every query below
     * goes through it.
     */
    private CityDbHelper areaDao;
    /**
     * Rows are maps read by the keys "Name" and "ID", and hot-city rows also by "ParentName".
     * Searches replace these lists, so each one holds what the grid shows and tap positions index
     * into it.
     */
    private List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> districts = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> popularCities = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> popularDistricts = new ArrayList<Map<String, Object>>();

    private String provinceName = ""; //选择的省名称
    private String provinceId = "";
    private String cityName = "";
    private String cityId = "";
    private String districtName = "";
    private String keyword = "";
    private String popularProvinceName = ""; //选择的省名称
    private String popularCityName = "";
    private String popularCityId = "";
    private String popularDistrictName = "";

    /**
     * Used only on the province tab: 1 lists provinces, 2 lists cities of provinceId, 3 lists
     * districts of cityId.
     */
    private int pageStage = 1; //当前页面阶段
    private boolean isReleasePage = false; //是否来自发贷页面
    /**
     * Kept equal to pageStage minus one (0, 1 or 2) wherever pageStage changes; it picks which
     * list and which parent ID the search watcher filters.
     */
    private int searchLevel = 0;
    private int selectedColor = 0;//被选tab颜色
    private int unselectedColor = 0; //未选中tab颜色

    private boolean isPopularCityState = true; //定义一个状态，标记是不是从热门选择跳转
    /**
     * Used only on the hot-city tab: 1 lists hot cities, 2 lists districts of popularCityId.
     */
    private int popularState = 1; //热门阶段
    /**
     * Grid positions of the last tapped province, city and hot city; going back re-highlights them
     * with setSelectedPosition.
     */
    private int provinceLocState = 0; //记录选择的位置
    private int cityLocState = 0;
    private int popCityLocState = 0;

    /**
     * Handles the back arrow, the done button, both tab headers and the clear icon. The back arrow
     * steps one level up, or finishes at the top level.
     */
    @Event(value = {R.id.btnLeft,R.id.btnRight,R.id.llPopularCity,R.id.llProvinces,R.id.tvClear}, type = View.OnClickListener.class)
    private void onClicked(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                if (isPopularCityState) {
                    switch (popularState) {
                        case 1://城市级
                            // Leaving from the top level still reports RESULT_OK, but with
                            // isChosen false, so the caller has to check isChosen rather than the
                            // result code.
                            Intent intent = new Intent();
                            intent.putExtra("provinceName", popularProvinceName);
                            intent.putExtra("cityName", popularCityName);
                            intent.putExtra("isChosen", false);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case 2://区级
                            rightButton.setVisibility(View.INVISIBLE);
                            adapter.setData(popularCities);
                            adapter.setSelectedPosition(popCityLocState);
                            adapter.notifyDataSetChanged();
                            popularState = 1;
                            // Clearing the city name makes the title show only the province again,
                            // for example "广东省" instead of "广东省广州市".
                            popularCityName = "";
                            titleView.setText(popularProvinceName + popularCityName);
                            break;
                    }
                } else {
                    switch (pageStage) {
                        case 1://省级
                            Intent intent = new Intent();
                            intent.putExtra("provinceName", provinceName);
                            intent.putExtra("cityName", cityName);
                            intent.putExtra("isChosen", false);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case 2://市级
                            rightButton.setVisibility(View.INVISIBLE);
                            // Restores the province list as it stands, which may be a filtered
                            // search result and not the full table.
                            adapter.setData(provinces);
                            adapter.setSelectedPosition(provinceLocState);
                            adapter.notifyDataSetChanged();
                            pageStage = 1;
                            // Dropping searchLevel together with pageStage keeps typing aimed at
                            // the list now on screen.
                            searchLevel = 0;
                            provinceName = "";
                            titleView.setText(provinceName + cityName);
                            searchView.setHint(R.string.search_province);
                            break;
                        case 3://区级
                            rightButton.setVisibility(View.INVISIBLE);
                            adapter.setData(cities);
                            adapter.setSelectedPosition(cityLocState);
                            adapter.notifyDataSetChanged();
                            pageStage = 2;
                            searchLevel = 1;
                            cityName = "";
                            titleView.setText(provinceName + cityName);
                            searchView.setHint(R.string.search_city);
                            break;
                    }
                }
                break;
            case R.id.btnRight://完成,返回所选地区
                // Returns the fields as they stand with isChosen true. At the city level
                // districtName is whatever the field holds, which is empty unless an earlier
                // district tap set it.
                Intent intentOk = new Intent();
                if (isPopularCityState) {
                    intentOk.putExtra("provinceName", popularProvinceName);
                    intentOk.putExtra("cityName", popularCityName);
                    intentOk.putExtra("districtName", popularDistrictName);
                } else {
                    intentOk.putExtra("provinceName", provinceName);
                    intentOk.putExtra("cityName", cityName);
                    intentOk.putExtra("districtName", districtName);
                }
                intentOk.putExtra("isChosen", true);
                setResult(RESULT_OK, intentOk);
                finish();
                break;
            case R.id.llPopularCity://热门城市
                showPopularTab();
                popularState = 1;
                // Switching to this tab re-queries hot cities and resets popularState to 1, so any
                // district list shown before is dropped.
                popularCities = areaDao.queryHotCities(areaDao, getString(R.string.area_table_name));
                adapter.setData(popularCities);
                adapter.notifyDataSetChanged();
                break;
            case R.id.llProvinces://所有省市
                showProvincesTab();
                pageStage = 1;
                searchLevel = 0;
                // Parent ID "0" selects the top-level rows, the provinces.
                provinces = areaDao.queryAreasByParent(areaDao, getString(R.string.area_table_name), "0");
                adapter.setData(provinces);
                adapter.notifyDataSetChanged();
                break;
            case R.id.tvClear://清理搜索框内容
                // Setting the text fires searchWatcher, which re-runs the search for the current
                // level with an empty keyword.
                if (searchView.getText().toString() != null) {
                    searchView.setText("");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area_grid_view);
        // Injection must happen before initViews, because initViews uses the injected view fields
        // and the click handler bound by @Event.
        x.view().inject(this);

        initViews();
    }

    @ViewInject(R.id.btnLeft)
    Button leftButton;
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.btnRight)
    Button rightButton;
    @ViewInject(R.id.btnNews)
    Button newsButton;
    @ViewInject(R.id.actSearch)
    AutoCompleteTextView searchView;
    @ViewInject(R.id.tvClear)
    TextView clearView;

    @ViewInject(R.id.tvPopularCity)
    TextView popularCityView;
    @ViewInject(R.id.tvProvinces)
    TextView provincesView;

    @ViewInject(R.id.gvArea)
    GridView areaGrid;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tab flag decides which list a position refers to; reading the other tab's list with
        // this position would pick the wrong row or go out of range.
        if (isPopularCityState) {
            switch (popularState) {
                case 1://省市
                    // Hot-city rows carry their parent's name, so the province is known without a
                    // second query.
                    popularProvinceName = popularCities.get(position).get("ParentName").toString();
                    popularCityName = popularCities.get(position).get("Name").toString();
                    popularCityId = popularCities.get(position).get("ID").toString();
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    titleView.setText(popularProvinceName + popularCityName);
                    popCityLocState = position; //记录位置信息
                    popularDistricts = areaDao.queryAreasByParent(areaDao, getString(R.string.area_table_name), popularCityId);
                    // The district level opens only when the caller passed isRelease and the city
                    // has districts. Otherwise the activity finishes at once with an empty
                    // districtName.
                    if (popularDistricts.size() != 0 && isReleasePage) {
                        adapter.setData(popularDistricts);
                        // Position -1 clears the highlight, because no row of the new child list
                        // has been tapped yet.
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                        rightButton.setVisibility(View.VISIBLE);
                        popularState = 2;
                        searchView.setHint(R.string.search_district);
                    } else {
                        Intent intentOk = new Intent();
                        intentOk.putExtra("provinceName", popularProvinceName);
                        intentOk.putExtra("cityName", popularCityName);
                        intentOk.putExtra("districtName", "");
                        intentOk.putExtra("isChosen", true);
                        setResult(RESULT_OK, intentOk);
                        finish();
                    }
                    break;
                case 2://区级
                    // popularDistricts is the list the adapter shows at this stage, so the tapped
                    // position lines up with it.
                    popularDistrictName = popularDistricts.get(position).get("Name").toString();
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();

                    Intent intentOk = new Intent();
                    intentOk.putExtra("provinceName", popularProvinceName);
                    intentOk.putExtra("cityName", popularCityName);
                    intentOk.putExtra("districtName", popularDistrictName);
                    intentOk.putExtra("isChosen", true);
                    setResult(RESULT_OK, intentOk);
                    finish();
                    break;
            }

        } else {
            switch (pageStage) {
                case 1://省级
                    // Name and ID are read from the list currently in the adapter, which may be a
                    // search result.
                    provinceName = provinces.get(position).get("Name").toString();
                    provinceId = provinces.get(position).get("ID").toString();
                    titleView.setText(provinceName);
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    provinceLocState = position; //记录位置信息
                    // The province's ID is the parent key for its cities; provinceId is also kept
                    // for city searches.
                    cities = areaDao.queryAreasByParent(areaDao, getString(R.string.area_table_name), provinceId);
                    // A province with no cities finishes right away, passing cityName and
                    // districtName as they are stored. These are empty unless earlier taps set
                    // them.
                    if (cities.size() != 0) {
                        adapter.setData(cities);
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                        rightButton.setVisibility(View.VISIBLE);
                        pageStage = 2;
                        searchLevel = 1;
                        searchView.setHint(R.string.search_city);
                    } else {
                        Intent intentOk = new Intent();
                        intentOk.putExtra("provinceName", provinceName);
                        intentOk.putExtra("cityName", cityName);
                        intentOk.putExtra("districtName", districtName);
                        intentOk.putExtra("isChosen", true);
                        setResult(RESULT_OK, intentOk);
                        finish();
                    }
                    break;
                case 2://市级
                    cityName = cities.get(position).get("Name").toString();
                    cityId = cities.get(position).get("ID").toString();
                    titleView.setText(provinceName + cityName);
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    cityLocState = position; //记录位置信息
                    districts = areaDao.queryAreasByParent(areaDao, getString(R.string.area_table_name), cityId);
                    // As on the hot-city tab, districts are offered only on the release flow
                    // (isRelease) and only when the city has any; otherwise the city is the final
                    // pick.
                    if (districts.size() != 0 && isReleasePage) {
                        adapter.setData(districts);
                        adapter.setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                        rightButton.setVisibility(View.VISIBLE);
                        pageStage = 3;
                        searchLevel = 2;
                        searchView.setHint(R.string.search_district);
                    } else {
                        Intent intentOk = new Intent();
                        intentOk.putExtra("provinceName", provinceName);
                        intentOk.putExtra("cityName", cityName);
                        intentOk.putExtra("districtName", districtName);
                        intentOk.putExtra("isChosen", true);
                        setResult(RESULT_OK, intentOk);
                        finish();
                    }
                    break;
                case 3://区级
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    // The district is the deepest level, so a tap always finishes with the full
                    // province, city and district.
                    districtName = districts.get(position).get("Name").toString();

                    Intent intentOk = new Intent();
                    intentOk.putExtra("provinceName", provinceName);
                    intentOk.putExtra("cityName", cityName);
                    intentOk.putExtra("districtName", districtName);
                    intentOk.putExtra("isChosen", true);
                    setResult(RESULT_OK, intentOk);
                    finish();
                    break;
            }
        }
    }

    /**
     * Filters the list for the current level on every text change, and limits the search to the
     * children of the parent chosen so far.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // At level 0 the search also forces the province tab, so the later tap is handled by
            // the pageStage branch.
            if (searchLevel == 0) {
                showProvincesTab(); // the provinces are searched, so taps must read them
                refreshList(provinces);
                // Keywords are trimmed, so typing only spaces searches with an empty keyword. The
                // parent "0" limits the match to provinces.
                keyword = searchView.getText().toString().trim();
                provinces = areaDao.searchAreas(areaDao, getString(R.string.area_table_name), keyword, "0");
                adapter.setData(provinces);
            } else if (searchLevel == 1) {
                // refreshList first re-binds the current city list and shows the clear icon; the
                // filtered result then replaces both the field and the adapter data.
                refreshList(cities);
                keyword = searchView.getText().toString().trim();
                cities = areaDao.searchAreas(areaDao, getString(R.string.area_table_name), keyword, provinceId);
                adapter.setData(cities);
            } else if (searchLevel == 2) {
                refreshList(districts);
                keyword = searchView.getText().toString().trim();
                // Districts are searched under cityId, the ID of the city tapped at level 2.
                districts = areaDao.searchAreas(areaDao, getString(R.string.area_table_name), keyword, cityId);
                adapter.setData(districts);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Gives the hardware back key the same level-by-level behaviour as the on-screen back arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当手机的返回键按下时该函数被系统调用
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This branch repeats the btnLeft handling step for step, so a change to one path has
            // to be made in the other too.
            if (isPopularCityState) {
                switch (popularState) {
                    case 1://城市级
                        Intent intent = new Intent();
                        intent.putExtra("provinceName", popularProvinceName);
                        intent.putExtra("cityName", popularCityName);
                        intent.putExtra("isChosen", false);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 2://区级
                        rightButton.setVisibility(View.INVISIBLE);
                        adapter.setData(popularCities);
                        adapter.setSelectedPosition(popCityLocState);
                        adapter.notifyDataSetChanged();
                        popularState = 1;
                        popularCityName = "";
                        titleView.setText(popularProvinceName + popularCityName);
                        break;
                }
            } else {
                switch (pageStage) {
                    case 1://省级
                        Intent intent = new Intent();
                        intent.putExtra("provinceName", provinceName);
                        intent.putExtra("cityName", cityName);
                        intent.putExtra("isChosen", false);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 2://市级
                        rightButton.setVisibility(View.INVISIBLE);
                        adapter.setData(provinces);
                        adapter.setSelectedPosition(provinceLocState);
                        adapter.notifyDataSetChanged();
                        pageStage = 1;
                        searchLevel = 0;
                        // Clearing provinceName leaves the title with only cityName, which is
                        // empty on a normal path from the city level.
                        provinceName = "";
                        titleView.setText(provinceName + cityName);
                        searchView.setHint(R.string.search_province);
                        break;
                    case 3://区级
                        rightButton.setVisibility(View.INVISIBLE);
                        adapter.setData(cities);
                        adapter.setSelectedPosition(cityLocState);
                        adapter.notifyDataSetChanged();
                        pageStage = 2;
                        searchLevel = 1;
                        cityName = "";
                        titleView.setText(provinceName + cityName);
                        searchView.setHint(R.string.search_city);
                        break;
                }
            }
        }
        // Back is always consumed here, so the system's default finish never runs and only
        // finish() calls above close the screen; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //初始化界面
    public void initViews() {
        // Without an "isRelease" extra the flag is false, and both tabs stop at city level.
        isReleasePage = getIntent().getBooleanExtra("isRelease",false);//默认来自首页
        preferences = getSharedPreferences(SharedPrefNames.settingPrefsName, MODE_PRIVATE);
        // The database location comes from the settings preferences under "data_base_url", with an
        // empty string when it is unset.
        areaDao = DbHelperFactory.create(this, preferences.getString("data_base_url", ""));

        // The first screen lists hot cities, matching showPopularTab at the end of this method,
        // which sets isPopularCityState for tap handling.
        popularCities = areaDao.queryHotCities(areaDao, getString(R.string.area_table_name));
        adapter = new ChooseItemAdapter(getApplicationContext(), popularCities);
        areaGrid.setAdapter(adapter);
        areaGrid.setOnItemClickListener(this);

        titleView.setText("选择地区");
        // The watcher is attached only after the adapter exists, because every text change calls
        // adapter.setData.
        searchView.addTextChangedListener(searchWatcher);

        leftButton.setVisibility(View.VISIBLE);
        newsButton.setVisibility(View.INVISIBLE);

        // Both colours must be loaded before showPopularTab, which applies them to the tab labels.
        selectedColor = getResources().getColor(R.color.text_color_deep_orange);
        unselectedColor = getResources().getColor(R.color.text_color_light_gray);
        showPopularTab(); //首先显示热门城市tab
    }


    /**
     * Switches tap and back handling to pageStage by clearing the flag, and highlights the
     * province tab label.
     */
    public void showProvincesTab() {
        isPopularCityState = false;
        popularCityView.setTextColor(unselectedColor);
        provincesView.setTextColor(selectedColor);
    }

    /**
     * Switches tap and back handling to popularState by setting the flag, and highlights the
     * hot-city label.
     */
    public void showPopularTab() {
        isPopularCityState = true;
        popularCityView.setTextColor(selectedColor);
        provincesView.setTextColor(unselectedColor);
    }

    /**
     * Shows the given list, reveals the clear icon and sets the search hint for the current level.
     */
    public void refreshList(List<Map<String, Object>> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        clearView.setVisibility(View.VISIBLE);
        // Level 0 leaves the hint as it is, so the province hint set elsewhere stays in place.
        if (searchLevel == 1) {
            searchView.setHint(R.string.search_city);
        } else if (searchLevel == 2) {
            searchView.setHint(R.string.search_district);
        }
    }

}
