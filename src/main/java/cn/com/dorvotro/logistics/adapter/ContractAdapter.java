/*
 * Lists contracts from string maps, one item_contract_list row per map, each showing the map's
 * "fileName" inside 《》 brackets. Rows are reused through a holder kept as the view tag. getItem
 * returns the raw map and getItemId returns the position.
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
 * 合同列表适配器
 */
public class ContractAdapter extends BaseAdapter {

    static class ContractHolder {
        @ViewInject(R.id.tvContractFileName)
        TextView fileNameText;

        ContractHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private LayoutInflater inflater;
    private List<Map<String, String>> contracts = null;

    public ContractAdapter(Context context,
                           List<Map<String, String>> contracts) {
        // The list is kept by reference, so the caller's later edits show once the adapter is
        // refreshed.
        this.contracts = contracts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contracts.size();
    }

    @Override
    public Object getItem(int position) {
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContractHolder holder = null;

        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the view, which the list view does itself.
            convertView = inflater.inflate(R.layout.item_contract_list,
                    parent, false);
            holder = new ContractHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ContractHolder) convertView.getTag();

        Map<String, String> item = contracts.get(position);
        // A missing "fileName" key yields the text 《null》 through string concatenation.
        holder.fileNameText.setText("《" + item.get("fileName") + "》");

        return convertView;
    }

}
