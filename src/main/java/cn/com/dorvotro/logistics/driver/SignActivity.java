/*
 * Shows the sign-management screen with a title, a back button that closes it, and a user-contract
 * row that opens UserContractActivity. onCreate sets the layout first, then initView injects views
 * and sets the title.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SignActivity extends BaseActivity {

    private Context context = this;
    @ViewInject(R.id.tvTitle)
    TextView titleView;

    /**
     * xUtils binds this handler to the listed view ids during x.view().inject(this), so clicks
     * reach it only after initView has run.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft, R.id.llUserContract, R.id.llDriverContract})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.llUserContract:
                Intent userIntent = new Intent(context, UserContractActivity.class);
                startActivity(userIntent);
                break;
        }
    }

    private void initView() {

        // Injection fills titleView; it must come after setContentView in onCreate and before the
        // title is set, or titleView is still null.
        x.view().inject(this);
        titleView.setText("签约管理");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initView();
    }
}
