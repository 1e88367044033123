/*
 * Lists the cities a transport line passes through, showing each LineCity as its city followed by
 * its district. It reuses CityHolder for city_line_list_item rows and treats a null list as empty
 * when counting.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.LineCity;

import java.util.List;

/**
 * 运输路线所在城市列表适配器
 */
public class LineCityAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /* 运输线路所在城市 */
    private List<LineCity> cities;

    public LineCityAdapter(Context context, List<LineCity> cities) {
        this.cities = cities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so no rows are asked for.
        return (cities == null) ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return (cities == null) ? 0 : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_line_list_item, parent, false);
            holder = new CityHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (CityHolder) convertView.getTag();

        LineCity item = cities.get(position);
        // The two parts are joined with no separator, e.g. city "A" and district "B" give "AB".
        holder.cityText.setText(item.getCity() + item.getDistrict());

        return convertView;
    }

}
