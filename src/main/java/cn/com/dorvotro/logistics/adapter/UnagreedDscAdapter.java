/*
 * Shows a plain array of description strings, one TextView per row. getView inflates
 * unageree_dsc_adapter only for a fresh row and keeps its DscHolder in the view tag for reuse. It
 * then sets the string at the position. getItem returns the same string, and the id is the
 * position.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UnagreedDscAdapter extends BaseAdapter {
    /**
     * Held by reference and required to be non-null, since getCount reads its length directly. An
     * empty array yields an empty list.
     */
    private String[] items;
    private LayoutInflater inflater;

    public UnagreedDscAdapter(Context context, String[] items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DscHolder holder;
        if (convertView == null) {
            // Inflating with a null parent attaches nothing and gives the row no layout params
            // from the list.
            convertView = inflater.inflate(R.layout.unageree_dsc_adapter, null);
            holder = new DscHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DscHolder) convertView.getTag();
        }

        holder.descView.setText(items[position]);
        return convertView;
    }

    class DscHolder {
        @ViewInject(R.id.tvDsc)
        TextView descView;

        /**
         * Binds descView to tvDsc inside this row view, so it must run on the inflated row before
         * setText is called.
         */
        DscHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
