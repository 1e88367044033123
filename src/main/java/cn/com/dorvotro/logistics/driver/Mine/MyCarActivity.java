/*
 * Shows the driver's current vehicle. Once the layout is injected, initView stores the context and
 * the user preferences and then calls loadCarInfo. That request sends the saved phone and
 * password, and its callback fills the plate, type, load, length and volume labels and loads the
 * two licence images with Glide, using a placeholder drawable when an image name is empty.
 * Failures are reported with a Toast, and the one click handled closes the screen.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 当前车辆
 */
public class MyCarActivity extends BaseActivity {

    /**
     * Assigned in initView before loadCarInfo runs, because the request callback uses it for Glide
     * and Toasts.
     */
    private Context context;
    private SharedPreferences preferences;

    @ViewInject(R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(R.id.tvCarNumber)
    TextView carNumber;

    @ViewInject(R.id.tvCarType)
    TextView carType;

    @ViewInject(R.id.tvCarWeight)
    TextView carWeight;

    @ViewInject(R.id.tvCarLength)
    TextView carLength;

    @ViewInject(R.id.tvCarVol)
    TextView carVol;

    @ViewInject(R.id.ivDriverCar)
    ImageView ivDriversCar;

    @ViewInject(R.id.ivCar)
    ImageView ivCars;


    /**
     * 点击事件
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnLeft})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * 加载车辆信息
     */
    private void loadCarInfo() {
        String url = getString(R.string.server_url) + "api/wlpt/car/carInfo?";
        RequestParams params = new RequestParams(url);
        // Both credentials come from the saved user info; when no value is stored, the default is
        // null.
        params.addBodyParameter("USERNAME",preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD",preferences.getString("password", null));

        HttpRequestHelper.ResultCallback callback = new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("state");
                    String code = json.getString("code");
                    String message = json.getString("message");

                    // State is compared as a number, so "1" succeeds; any other numeric value
                    // shows the server's message instead.
                    if(Integer.valueOf(state)==1){
                        JSONObject data = json.getJSONObject("data");
                        carNumber.setText(CommonTools.getJsonString(data,"CARNUMBER",""));
                        carType.setText(CommonTools.getJsonString(data,"CARTYPE",""));
                        // Missing values default to an empty string, so a reply without LOADWEIGHT
                        // still shows the label and the ton unit with nothing between them; a
                        // value of "10" shows as the label, 10, then the unit.
                        carWeight.setText("载重："+CommonTools.getJsonString(data,"LOADWEIGHT","")+"吨");
                        carLength.setText("车长："+CommonTools.getJsonString(data,"CARLENGTH","")+"米");
                        carVol.setText("体积："+CommonTools.getJsonString(data,"VOLUMN","")+"方");
                        String tlp = CommonTools.getJsonString(data,"TRAVELLICIMG","");
                        // An empty image name means nothing was uploaded, so the placeholder
                        // drawable is shown. Otherwise the URL is server_imgurl plus "upload/"
                        // plus the name, so "a.jpg" becomes server_imgurl followed by
                        // upload/a.jpg.
                        if(TextUtils.isEmpty(tlp)){
                            Glide.with(context).load(R.drawable.img_no_upload).into(ivCars);
                        }else{
                            String url = context.getString(R.string.server_imgurl) + "upload/" + tlp;
                            Glide.with(context).load(url).into(ivCars);
                        }
                        String url2 = "";
                        // The driver licence image follows the same rule into ivDriversCar, and
                        // the JSON value is read a second time to build url2.
                        if(TextUtils.isEmpty(CommonTools.getJsonString(data,"DRIVERLICIMG",""))){
                            Glide.with(context).load(R.drawable.img_no_upload).into(ivDriversCar);
                        }else{
                            url2 = context.getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(data,"DRIVERLICIMG","");
                            Glide.with(context).load(url2).into(ivDriversCar);
                        }

                    }else{
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "车辆信息加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // No loading dialog is shown around this request.
        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.request(params, false, callback);
    }

    /**
     * 界面初始化
     */
    private void initView(){
        tvTitle.setText("当前车辆");
        context = this;
        // Must be set before loadCarInfo reads the stored credentials.
        preferences = this.getSharedPreferences(
                SharedPrefNames.userInfoPrefsName,
                Context.MODE_PRIVATE);
        util.createLoadingDialog(this);
        loadCarInfo();
    }

    /**
     * 界面加载
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycar);
        x.view().inject(this);
        initView();
    }


    /**
     * 界面销毁
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 界面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 界面恢复
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
