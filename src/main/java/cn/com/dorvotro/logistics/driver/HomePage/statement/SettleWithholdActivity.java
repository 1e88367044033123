/*
 * Shows the withhold items of one statement from two extras sent by the detail screen: the
 * withhold list under SETTLE_WITHHOLD_LIST and the statement's field map under SETTLE_DATA. When
 * both are present, the list goes to a SettleWithholdAdapter, and the header shows the statement
 * id and the signed total withhold fee. If either is missing, a toast appears and the activity
 * finishes.
 */
package cn.com.dorvotro.logistics.driver.HomePage.statement;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.SettleWithholdAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.util;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扣款项
 */
public class SettleWithholdActivity extends BaseActivity
{
    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.tvNumber)
    TextView numberView;

    @ViewInject(R.id.tvWithhold)
    TextView withholdView;

    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;

    @Event(value = {R.id.btnLeft}, type = View.OnClickListener.class)
    private void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnLeft:
                this.finish();
                break;

            default:
                break;
        }
    }

    private Context context;
    private List<HashMap<String,String>> withholdList = new ArrayList<HashMap<String, String>>();
    /**
     * Flat statement map from the detail screen; only pyaAccountBillId and totalWithholdFee are
     * read from it.
     */
    private HashMap<String,String> settleData;

    private SettleWithholdAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settle_withhold_activity);
        x.view().inject(this);
        initView();
    }

    private void loadIntentData(){
        withholdList=(List<HashMap<String, String>>) this.getIntent().getSerializableExtra("SETTLE_WITHHOLD_LIST");
        settleData=(HashMap<String,String>)getIntent().getSerializableExtra("SETTLE_DATA");
        // Either extra missing is enough to close the screen. finish() does not end this method,
        // so initView repeats the check before it touches the data.
        if(withholdList==null||settleData==null){
            CustomToast ct=new CustomToast(context);
            ct.showMessage("数据不能为空");
            this.finish();
        }
    }

    private void initView()
    {
        titleView.setText("代扣项详情");
        // Set before loadIntentData, which needs it to build the toast.
        context = this;
        loadIntentData();
        if(withholdList==null||settleData==null) return;
        util.createLoadingDialog(this);
        adapter = new SettleWithholdAdapter(this, withholdList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        numberView.setText(settleData.get("pyaAccountBillId"));
        // Uses the same signed formatter the detail screen applies to this total, so both screens
        // show it alike.
        withholdView.setText(util.formatSignedYuan(settleData.get("totalWithholdFee")));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
