/*
 * Holds the city TextView of one city_line_list_item row, filled by xUtils injection from the
 * given view.
 */
package cn.com.dorvotro.logistics.adapter;

import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/* city_line_list_item 对应的 ViewHolder */
class CityHolder {
    @ViewInject(R.id.tvCity)
    TextView cityText;

    CityHolder(View view) {
        x.view().inject(this, view);
    }
}
