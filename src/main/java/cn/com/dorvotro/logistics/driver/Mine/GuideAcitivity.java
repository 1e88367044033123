/*
 * Displays a static usage guide. It injects the title, back button and image view, sets the title,
 * loads the guide drawable with Glide and closes when back is tapped.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.bumptech.glide.Glide;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuideAcitivity extends BaseActivity{

    @ViewInject(R.id.tvTitle)
    TextView titleView;

    @ViewInject(R.id.btnLeft)
    TextView backView;

    @ViewInject(R.id.guide)
    ImageView guideImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        // Injection must follow setContentView, since the fields are looked up in the inflated
        // layout, and must come before the lines below that use them.
        x.view().inject(this);
        titleView.setText("APP使用指引");

        Glide.with(this).load(R.drawable.guide_img).into(guideImageView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
