/*
 * Shows picture thumbnails for ReUploadActivity in a list view, followed by an add cell while
 * fewer than maxCount pictures are held. getCount and getView both rely on canAddMore, so the
 * extra cell always sits at the index equal to the list size. Each entry is loaded with Glide,
 * either from a web address or from a local file path. A tap on a thumbnail, its delete icon or
 * the add cell becomes a Message with the position, sent to the activity's handler.
 */
package cn.com.dorvotro.logistics.adapter;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.ReUploadActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReUploadPicAdapter extends BaseAdapter {

    private ReUploadActivity activity;
    /**
     * Web addresses or local file paths; this is the caller's list, or an empty list when null was
     * passed.
     */
    private List<String> picUrls;
    /**
     * Upper limit of pictures; the add cell disappears once the list reaches this size.
     */
    private int maxCount;

    public ReUploadPicAdapter(ReUploadActivity activity, List<String> picUrls, int maxCount) {
        this.activity = activity;
        if (null == picUrls) {
            this.picUrls = new ArrayList<>();
        } else {
            this.picUrls = picUrls;
        }

        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        LogUtil.log("mImageUrlLists.size()" + "010101" + " :" + picUrls.size());
        LogUtil.log("max image size " + "010101" + " :" + maxCount);
        // E.g. with maxCount 3, two pictures give 3 cells, the last being the add cell; three
        // pictures give exactly 3 cells and no add cell.
        if (canAddMore()) {
            LogUtil.log("return " + "010101" + ":" + picUrls.size() + "1");
            return picUrls.size() + 1;
        } else {
            LogUtil.log("return-warining " + "010101" + " :" + picUrls.size());
            return picUrls.size();
        }
    }

    private boolean canAddMore() {
        return picUrls.size() < maxCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PicViewHolder viewHolder;

        if (convertView == null) {
            // Cells are inflated only when there is no reusable view, and the holder is kept in
            // the tag.
            convertView = View.inflate(activity, R.layout.pic_upload_adapter, null);
            viewHolder = new PicViewHolder();
            viewHolder.image = convertView.findViewById(R.id.ivImg);
            viewHolder.deleteIcon = convertView.findViewById(R.id.ivDelete);
            convertView.setTag(viewHolder);

            LogUtil.log("getView 新建postion " + "010101" + ":" + position);
        } else {
            viewHolder = (PicViewHolder) convertView.getTag();

            LogUtil.log("getView 复用position " + "010101" + ":" + position);
        }

        if (canAddMore()) {
            // 还能添加时，最后一项为添加按钮
            if (position == picUrls.size()) {
                bindAddButton(viewHolder, position);
            } else {
                bindPicture(viewHolder, position);
            }
        } else {
            // 正常照片
            bindPicture(viewHolder, position);
        }

        return convertView;

    }

    private void bindAddButton(final PicViewHolder holder, final int position) {
        // Loading the add icon through Glide into the same ImageView replaces any thumbnail that a
        // recycled cell still shows.
        Glide.with(activity).load(R.drawable.icon_add_pic).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("setAddStatusImage", "--------onClick-----------");

                Message msg = Message.obtain();
                // Code 1, with the position, is sent when the add cell is tapped.
                msg.what = 1;
                msg.arg1 = position;
                activity.getHandler().sendMessage(msg);

            }
        });

        // 添加更多不能删除
        holder.deleteIcon.setVisibility(View.GONE);
    }

    private void bindPicture(final PicViewHolder holder, final int position) {
        String url = picUrls.get(position);
        // Any path containing "http" is loaded as a web address string; every other path is opened
        // as a File.
        if (url.contains("http")) {
            Glide.with(activity).load(url).into(holder.image);
        } else {
            File localFile = new File(url);
            Glide.with(activity).load(localFile).into(holder.image);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Message msg = Message.obtain();
                // Code 3, with the position, is sent when a thumbnail is tapped.
                msg.what = 3;
                msg.arg1 = position;
                activity.getHandler().sendMessage(msg);

            }
        });

        // Set visible explicitly, since a recycled cell may have been the add cell, which had the
        // icon hidden.
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 删除照片
                Message msg = Message.obtain();
                // Code -2 carries the index of the picture whose delete icon was tapped to the
                // activity's handler.
                msg.what = -2;
                msg.arg1 = position;
                activity.getHandler().sendMessage(msg);

            }
        });

    }

    class PicViewHolder {
        ImageView image;
        ImageView deleteIcon;
    }
}
