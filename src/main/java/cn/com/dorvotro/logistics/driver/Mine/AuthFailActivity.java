/*
 * Shows why the user's real-name certification failed and offers a way to certify again. On
 * creation it injects the views, opens the user-info preferences and asks the server for the
 * certification record with the stored phone and password. It then puts the server's comment, or a
 * default failure text, into the fail view. The retry button opens AuthActivity for a result, and
 * when that returns RESULT_OK this screen passes RESULT_OK to its own caller and closes.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
* 实名认证失败界面
* */
public class AuthFailActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.tvFail)
    TextView failView;

    private SharedPreferences sharedPreferences;

    @Event(value={R.id.btnLeft,R.id.btnAuth},type= View.OnClickListener.class)
    private void click(View view){
        switch (view.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnAuth:
                startActivityForResult(new Intent(this,AuthActivity.class),1001);
                break;
        }
    }

    /**
     * Needs sharedPreferences to be set first, which initView does before calling it. The reply
     * must hold state, code and message, and a missing one makes getString throw into the catch
     * branch. State "1" shows the CERTIFYCOMMENT field of data, or the default failure text when
     * it is absent. Any other state shows the server message as a toast.
     */
    private void loadCertifyInfo(){
        String url = getString(R.string.server_url)+"api/wlpt/cduser/getQualitycertifyInfo?";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addQueryStringParameter("USERNAME",sharedPreferences.getString("phone",""));
        requestParams.addBodyParameter("PASSWORD",sharedPreferences.getString("password",""));
        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json  = new JSONObject(result);
                    String state = json.getString("state");
                    String code = json.getString("code");
                    String message = json.getString("message");
                    if("1".equals(state)){
                        getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);

                        JSONObject data = json.getJSONObject("data");

                        failView.setText(CommonTools.getJsonString(data,"CERTIFYCOMMENT","认证不通过"));
                    }
                    else {
                        new CustomToast(AuthFailActivity.this).showMessage(message);
                    }

                } catch (JSONException e) {
                    // A parse failure still fills the fail view with the default text and adds a
                    // toast.
                    e.printStackTrace();
                    failView.setText("认证不通过");
                    new CustomToast(AuthFailActivity.this).showMessage("数据解析失败");
                }


            }
        });
    }

    private void initView() {
        titleView.setText("实名认证");
        sharedPreferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        loadCertifyInfo();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the retry button's request code, so a cancelled or failed certification
        // leaves this screen open.
        if(requestCode==1001&&resultCode==Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_fail);
        // Injection must follow setContentView and precede initView, which writes to the injected
        // title view.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
