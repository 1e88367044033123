/*
 * Shows picture file paths as image tiles, followed by one add tile while fewer than maxCount
 * pictures exist, and reports taps to the activity's handler with the tile position in arg1.
 * getCount and getView both ask canAddMore, so the add tile sits at index pictures.size() exactly
 * when the count includes it. The list is held by reference, so changes the caller makes show up
 * in the next count.
 */
package cn.com.dorvotro.logistics.adapter;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.SignForActivity;
import cn.com.dorvotro.logistics.driver.R;

import java.util.ArrayList;
import java.util.List;

public class SignForPicUploadAdapter extends BaseAdapter {
    private SignForActivity activity;
    private List<String> pictures;
    /**
     * Upper limit on pictures; at or above it no add tile is shown, and a value of 0 or less means
     * the add tile never appears.
     */
    private int maxCount;

    public SignForPicUploadAdapter(SignForActivity activity, List<String> pictures, int maxCount) {
        this.activity = activity;

        if (pictures == null) {
            this.pictures = new ArrayList<>();
        } else {
            this.pictures = pictures;
        }

        this.maxCount = maxCount;
    }

    class PicUploadHolder {
        ImageView imageView;
        ImageView deleteView;
    }

    //是否能添加更多
    private boolean canAddMore() {
        return (pictures.size() < this.maxCount);
    }

    //绑定按钮点击事件
    private void bindAddButton(PicUploadHolder holder, final int position) {
        // A recycled tile may have shown a picture, so the image, the listener and the delete
        // icon's visibility are all reset here.
        holder.imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.icon_add_pic));
        holder.imageView.setClickable(true);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("setAddStatusImage", "--------onClick-----------");
                Message message = Message.obtain();
                // The add tile sends code 1, a picture tap sends 3, and a picture's delete icon
                // sends -2.
                message.what = 1;
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });

        holder.deleteView.setVisibility(View.GONE);
    }

    //绑定图片的点击事件
    private void bindPicture(PicUploadHolder holder, final int position) {
        Log.d("position-->" + position, "图片地址为-->" + pictures.get(position));
        // The path is decoded from disk again every time the tile is bound.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position)));

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3;
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });

        // Shown again here because a recycled tile that last held the add button had its delete
        // icon hidden.
        holder.deleteView.setVisibility(View.VISIBLE);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = -2;
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });
    }

    //获取数量
    @Override
    public int getCount() {
        // Add Picture总是多一个，除非数量已经达到maxCount
        if (canAddMore()) {
            // For example, with maxCount 3, two pictures give three tiles, the last being the add
            // tile, while three pictures give three tiles and no add tile.
            return pictures.size() + 1;
        } else {
            return pictures.size();
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PicUploadHolder holder;

        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.pic_upload_adapter, null);
            holder = new PicUploadHolder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.ivImg);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.ivDelete);

            convertView.setTag(holder);
        } else {
            holder = (PicUploadHolder) convertView.getTag();
        }

        if (canAddMore()) {
            // Only the index equal to the picture count is the add tile, and only while canAddMore
            // holds; every lower index is a picture path.
            if (position == this.pictures.size()) {
                this.bindAddButton(holder, position);
            } else {
                this.bindPicture(holder, position);
            }
        } else {
                // At the limit every position maps to a picture path, since getCount no longer
                // adds the extra tile.
                this.bindPicture(holder, position);
        }

        return convertView;
    }
}
