/*
 * Lists the customers of a transport line from string maps, showing each map's "CUSTOMER_NAME" in
 * an item_line_customer_list row. A holder is built by injection on first inflation and stored as
 * the tag. When the view is reused, the holder is fetched back from that tag.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 运输路线客户列表适配器
 */
public class CustomerAdapter extends BaseAdapter {

    static class CustomerHolder {
        @ViewInject(R.id.tvCustomerName)
        TextView customerNameText;

        CustomerHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private LayoutInflater inflater;
    private List<Map<String, String>> customers = null;

    public CustomerAdapter(Context context,
                           List<Map<String, String>> customers) {
        // Kept by reference, so getCount and getView read the caller's list live on every call.
        this.customers = customers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_line_customer_list,
                    parent, false);
            holder = new CustomerHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (CustomerHolder) convertView.getTag();

        Map<String, String> item = customers.get(position);
        // A missing "CUSTOMER_NAME" passes null to setText, which shows a blank row rather than
        // the word null.
        holder.customerNameText.setText(item.get("CUSTOMER_NAME"));

        return convertView;
    }

}
