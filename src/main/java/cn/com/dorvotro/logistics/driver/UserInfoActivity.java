package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.entity.AppConfig;
import cn.com.dorvotro.logistics.utils.HttpRequest;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    private SharedPreferences prefs;

    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    private void initView() {
        titleView.setText("用户信息");
        prefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        requestUser();

    }

    private void requestUser() {
        String baseUrl = getString(R.string.server_url);
        String url = baseUrl + "api/wlpt/tw/getUser?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));

        HttpRequest request = new HttpRequest(UserInfoActivity.this);
        request.send(params, true, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(String result) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        x.view().inject(this);
        initView();
    }
}
