/*
 * Shows a waybill record's photos in a grid, one cell per path, where a path is a server URL or a
 * local file. bindPic picks the loader by path: paths containing "http" go through Glide, and any
 * other path is decoded from the file on the calling thread. Tapping a photo posts a message, with
 * what 3 and the photo's index in arg1, to the activity's handler.
 */
package cn.com.dorvotro.logistics.adapter;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 运单记录项登记图片适配器
 */
public class WaybillPicAdapter extends BaseAdapter {

    private WaybillRecordActivity activity;

    /* 图片路径(本地绝对路径或者服务器URL) */
    private List<String> picPaths;

    public WaybillPicAdapter(WaybillRecordActivity activity, List<String> picPaths) {
        this.activity = activity;

        // A null list becomes an empty one, so getCount returns 0.
        if (picPaths == null)
            this.picPaths = new ArrayList<String>();
        else
            this.picPaths = picPaths;
    }

    private void bindPic(final PicHolder holder, final int position) {
        String path = picPaths.get(position);

        /* 从服务器下载的图片 */
        if (path.contains("http")) {

            Glide.with(activity)
                    .load(path).into(holder.imageView);
        }
        /* 已经保存在本地的图片 */
        else {

            // decodeFile returns null for a file it cannot decode, and setting a null bitmap
            // leaves the image empty.
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }

        /* 图片单击事件 */
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The listener is replaced on each bind, so arg1 carries the index of the photo
                // the cell currently shows.
                Message msg = Message.obtain();
                msg.what = 3;
                msg.arg1 = position;
                activity.getHandler().sendMessage(msg);
            }
        });
    }

    @Override
    public int getCount() {
        return picPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PicHolder holder = null;

        if (convertView == null) {
            // A new view's holder is filled once by findViewById and saved as the tag, so reused
            // views skip the lookups.
            convertView = View.inflate(activity, R.layout.waybill_pic_grid_adapter, null);
            holder = new PicHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivImg);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else
            holder = (PicHolder) convertView.getTag();
        bindPic(holder, position);
        return convertView;
    }

    class PicHolder {
        ImageView imageView;
    }

}
