/*
 * Shows the user-info screen with a title and a back button that closes it. onCreate sets the
 * layout and injects views, then initView sets the title, opens the user-info preferences and
 * calls requestUser. requestUser posts the stored phone and password to the getUser endpoint.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    /**
     * Assigned in initView just before requestUser reads the credentials from it.
     */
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

    /**
     * Relies on the injection in onCreate having already run, so titleView is bound when its text
     * is set.
     */
    private void initView() {
        titleView.setText("用户信息");
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

        requestUser();

    }

    private void requestUser() {
        String baseUrl = getString(R.string.server_url);
        String url = baseUrl + "api/wlpt/tw/getUser?";
        RequestParams params = new RequestParams(url);

        // Both values fall back to null when no phone or password has been stored.
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));

        HttpRequestHelper request = new HttpRequestHelper(UserInfoActivity.this);
        request.request(params, true, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Injection has to come after setContentView and before initView, or titleView is still
        // null when its text is set.
        x.view().inject(this);
        initView();
    }
}
