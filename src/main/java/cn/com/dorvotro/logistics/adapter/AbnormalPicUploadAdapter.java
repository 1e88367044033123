/*
 * Backs a picture grid for abnormal reports: each local image path is shown as a decoded bitmap
 * with a delete button, and a trailing add tile appears while fewer than maxCount pictures are
 * present. The adapter never changes the list itself; add and delete taps are sent to the
 * activity's handler as messages (what 1 or -1, arg1 the position). A list passed in is kept as
 * the caller's own, so edits made there show up on the next count and bind.
 */
package cn.com.dorvotro.logistics.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.AbnormalReportActivity;
import cn.com.dorvotro.logistics.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常报备的图片上传适配器
 */
public class AbnormalPicUploadAdapter extends BaseAdapter {
    private List<String> picPaths;//图片地址列表
    private AbnormalReportActivity activity;
    /**
     * Example: maxCount 3 with 2 paths gives 3 items, the last being the add tile; with 3 paths it
     * gives 3 items and no add tile.
     */
    private int maxCount;//最大上传图片数量

    public AbnormalPicUploadAdapter(AbnormalReportActivity activity, List<String> picPaths, int maxCount) {
        this.activity = activity;
        // A null list is replaced by an empty one so the size() calls below never fail; a non-null
        // list is kept by reference, not copied.
        if (picPaths == null){
            this.picPaths = new ArrayList<>();
        }else {
            this.picPaths = picPaths;
        }
        this.maxCount = maxCount;
    }


    @Override
    public int getCount() {
        if (canAddPic()) {
            return picPaths.size() + 1;
        }
        return picPaths.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PicHolder picHolder;
        if (view == null) {
            view = View.inflate(activity, R.layout.pic_upload_adapter, null);
            picHolder = new PicHolder();
            picHolder.imageView = view.findViewById(R.id.ivImg);
            picHolder.deleteButton = view.findViewById(R.id.ivDelete);
            view.setTag(picHolder);
        }else {
            picHolder = (PicHolder) view.getTag();
        }
        // When the add tile exists it sits at index picPaths.size(), one past the last picture;
        // every other position maps directly to a path.
        if (canAddPic()) {
            if (position == picPaths.size()) {
                bindAddButton(picHolder, position);
            } else {
                bindPicItem(picHolder, position);
            }
        }else {
            bindPicItem(picHolder, position);
        }
        return view;
    }

    /**
     * 是否可以添加图片
     */
    private boolean canAddPic(){
        return picPaths.size() < maxCount;
    }

    /**
     * 为增加按钮绑定
     */
    private void bindAddButton(PicHolder picHolder, final int position){
        picHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_pic));
        // Made clickable here because bindPicItem turns clicking off when this recycled view last
        // showed a picture.
        picHolder.imageView.setClickable(true);
        picHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("setAddStatusImage", "--------onClick-----------");
                Message message = Message.obtain();
                message.what = 1;
                // arg1 carries the tile's position, which equals the current picture count.
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });
        // The add tile has nothing to delete.
        picHolder.deleteButton.setVisibility(View.GONE);
    }
    /**
     * 为用户添加的图片进行绑定
     */
    private void bindPicItem(PicHolder picHolder, final int position){
        Log.d("position-->"+position, "图片地址为-->" + picPaths.get(position));
        // Decodes the whole file on each bind; if it cannot be decoded the result is null and the
        // image view is left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(picPaths.get(position));
        picHolder.imageView.setImageBitmap(bitmap);
        // Keeps a listener left over from a recycled add tile from firing on a picture.
        picHolder.imageView.setClickable(false);
        picHolder.deleteButton.setVisibility(View.VISIBLE);
        // Rebound on each bind so arg1 is the position this view now shows; the removal is left to
        // whoever handles message -1.
        picHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = Message.obtain();
                message.what = -1;
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });
    }

    class PicHolder{
        ImageView imageView;
        ImageView deleteButton;
    }

}
