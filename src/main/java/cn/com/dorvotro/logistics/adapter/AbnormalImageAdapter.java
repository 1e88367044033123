/*
 * Fills a list widget with thumbnails for an array of image names, loading each one through Glide
 * from the server image URL string plus "upload/" and the name. Tapping a thumbnail opens
 * ImageDetailActivity with that name and image type 1002. Row views are recycled through an
 * ImageHolder stored in the view's tag.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.view.ImageDetailActivity;

public class AbnormalImageAdapter extends BaseAdapter {
    private Context context;
    private String[] imageNames;

    public AbnormalImageAdapter(Context context, String[] imageNames) {
        this.context = context;
        this.imageNames = imageNames;
    }

    @Override
    public int getCount() {
        // A null array is shown as an empty list rather than failing.
        if (imageNames == null) {
            return 0;
        }
        return imageNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the id, and getItem gives no item back.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageHolder imageHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.abnormal_relieve_item, null);
            imageHolder = new ImageHolder();
            imageHolder.imageView = view.findViewById(R.id.ivImg);
            final ImageHolder holder = imageHolder;
            // The listener is attached once per inflated view and reads holder.position at tap
            // time, so a recycled view opens the image it currently shows rather than the one it
            // was created for.
            imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent imageIntent = new Intent(context, ImageDetailActivity.class)
                            .putExtra("imagename",
                                    imageNames[holder.position])
                            .putExtra("imageType", 1002);
                    // Needed because the context may not be an Activity, and starting an activity
                    // from a non-activity context requires a new task.
                    imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(imageIntent);
                }
            });
            view.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) view.getTag();
        }
        // Updated on every bind, new or recycled, so the click listener above picks the right
        // name.
        imageHolder.position = position;
        com.bumptech.glide.Glide.with(context)
                .load(context.getString(R.string.server_imgurl)
                        +
                        "upload/"
                        +
                        imageNames[position])
                .into(imageHolder.imageView);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Tagged onto each row view; imageView stays fixed while position changes with each getView.
     */
    class ImageHolder {
        ImageView imageView;
        int position;
    }
}
