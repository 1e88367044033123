/*
 * Shows the order-template images named in the IMG_ANNEX extra as a grid, or an empty view when
 * there are none, and a tap on a cell opens that image in ImageDetailActivity.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.StringGridAdapter;
import cn.com.dorvotro.logistics.view.ImageDetailActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 开单模板
 */
public class LineAnnexActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.gvAnnex)
    GridView gridView;

    /**
     * 显示无开单模板的空视图
     */
    @ViewInject(R.id.empty)
    LinearLayout emptyView;

    private StringGridAdapter adapter;

    private Context context = this;

    private String annexNames = "";

    private void loadAnnexImages() {
        titleView.setText("开单模板");
        annexNames = getIntent().getStringExtra("IMG_ANNEX");
        // The intent must carry IMG_ANNEX; an empty string hides the grid and shows the empty view
        // instead.
        if (annexNames.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            //去掉最前面的逗号
            annexNames = annexNames.substring(1);
            // Each name is preceded by a comma, so ",a.jpg,b.jpg" becomes "a.jpg,b.jpg" and then
            // the two names a.jpg and b.jpg.
            final String imageNames[] = annexNames.split(",");
            adapter = new StringGridAdapter(context, imageNames);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions match indexes in imageNames, so the tapped position picks the
                    // file name that is passed on as imagename.
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imageNames[position]));
                }
            });
        }
    }

    @Event(value = {R.id.btnLeft, R.id.btnOnUpload, R.id.btnOnUpload2}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_annex);
        // Views must be injected before loadAnnexImages uses titleView, emptyView and gridView.
        x.view().inject(this);
        loadAnnexImages();
    }
}
