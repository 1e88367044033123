/*
 * Drives a list of editable number rows for ReUploadActivity, one row per string in the supplied
 * list. Typed values are collected into enteredNums by position, seeded from the non-empty
 * starting strings. The activity reads them back through getEnteredNums and isContinuous. Row
 * views are recycled through BookNumViewHolder, and each getView call resets visibility, click
 * handlers and text for the current position. Delete and scan taps do no work here; they post a
 * Message carrying the row position to the activity's handler.
 */
package cn.com.dorvotro.logistics.adapter;

import android.database.DataSetObserver;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.ReUploadActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReUploadBookNumAdapter extends BaseAdapter {

    ReUploadActivity activity;
    ArrayList<String> bookNums;
    /**
     * Maps position to the value last typed or seeded. Once a row is edited its key stays even if
     * the text is cleared, and it then holds an empty string.
     */
    HashMap<Integer, String> enteredNums = new HashMap<>();

    public ReUploadBookNumAdapter(ReUploadActivity activity, ArrayList<String> items) {
        this.activity = activity;
        this.bookNums = items;
        // Must run after bookNums is set; e.g. ["A", "", "C"] seeds {0=A, 2=C}.
        fillEnteredNums();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return bookNums.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        BookNumViewHolder viewHolder;

        if (view == null) {
            // A row is inflated only when there is no view to reuse; the holder is stored in the
            // tag, so a reused view skips the lookups.
            view = View.inflate(activity, R.layout.startask_item, null);
            viewHolder = new BookNumViewHolder();
            viewHolder.mustTag = view.findViewById(R.id.tvMust);
            viewHolder.carNumEdit = view.findViewById(R.id.etFengCarNum);
            viewHolder.scanButton = view.findViewById(R.id.ivScaner);
            viewHolder.deleteLayout = view.findViewById(R.id.llDelete);
            viewHolder.carNumLabel = view.findViewById(R.id.tvFengCarNum);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BookNumViewHolder) view.getTag();
        }

        updateVisibility(viewHolder, position);
        bindClicks(viewHolder, position);
        bindData(viewHolder, position);

        return view;
    }

    /**
     * Both branches set visibility explicitly because a recycled view may still carry the state of
     * another position.
     */
    private void updateVisibility(BookNumViewHolder viewHolder, int position) {
        // Only the first row shows the required marker.
        if (position > 0) {
            viewHolder.mustTag.setVisibility(View.GONE);
        } else {
            viewHolder.mustTag.setVisibility(View.VISIBLE);
        }

        // The first three rows, positions 0 to 2, cannot be deleted; the delete area appears from
        // position 3 on.
        if (position < 3) {
            viewHolder.deleteLayout.setVisibility(View.GONE);
        } else {
            viewHolder.deleteLayout.setVisibility(View.VISIBLE);
        }

    }

    private void fillEnteredNums() {
        for (int i = 0; i < bookNums.size(); i++) {
            if (!TextUtils.isEmpty(bookNums.get(i))) {
                enteredNums.put(i, bookNums.get(i));
            }
        }
    }

    private void bindData(final BookNumViewHolder viewHolder, final int position) {
        // Labels count from 1: position 0 shows 封车号1.
        viewHolder.carNumLabel.setText("封车号" + (position + 1));

        // 复用的视图先移除上一次绑定的监听，避免写入其他位置
        if (viewHolder.textWatcher != null) {
            viewHolder.carNumEdit.removeTextChangedListener(viewHolder.textWatcher);
        }
        // This runs while no watcher is attached, so the starting value from bookNums is not
        // written into enteredNums.
        viewHolder.carNumEdit.setText(bookNums.get(position));

        // A fresh watcher per bind closes over the current position. Only afterTextChanged stores
        // the text; the other two callbacks only log.
        viewHolder.textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.log("beforeTextChanged:" + position);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                LogUtil.log("onTextChanged:" + position);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                enteredNums.put(position, editable.toString());
                LogUtil.log("afterTextChanged:" + position);
            }
        };
        viewHolder.carNumEdit.addTextChangedListener(viewHolder.textWatcher);

        // An entered value takes priority over the starting one. This setText runs with the
        // watcher attached, so the same value is written back. E.g. bookNums[1]="X" and
        // enteredNums {1=Y} shows Y.
        if (enteredNums.get(position) != null) {
            viewHolder.carNumEdit.setText(enteredNums.get(position));
        }

    }

    private void bindClicks(final BookNumViewHolder viewHolder, final int position) {

        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain takes a pooled message. Code -1, with arg1 as the row index, is
                // sent when the delete area is tapped.
                Message msg = Message.obtain();
                msg.what = -1;
                msg.arg1 = position;
                activity.getHandler().sendMessage(msg);
            }
        });

        viewHolder.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message msg = Message.obtain();
                // Code 2001 carries the row index for the scan tap, and the activity's handler
                // decides what follows.
                msg.what = 2001;
                msg.arg1 = position;
                activity.getHandler().sendMessage(msg);

            }
        });

    }

    class BookNumViewHolder {
        TextView mustTag;
        EditText carNumEdit;
        ImageView scanButton;
        LinearLayout deleteLayout;
        TextView carNumLabel;
        TextWatcher textWatcher;
    }

    /**
     * Returns the live map, not a copy, so the caller sees later edits, and any change the caller
     * makes affects this adapter.
     */
    public HashMap<Integer, String> getEnteredNums() {
        return enteredNums;
    }

    /**
     * 判断number是否连续
     */
    public boolean isContinuous() {
        // Compares each key with the one before it in the map's iteration order; the values are
        // never examined. An empty map or a single key returns true. Keys 0 and 2 met one after
        // the other differ by 2, so the method returns false.
        Iterator<Map.Entry<Integer, String>> iterator = enteredNums.entrySet().iterator();
        Integer prevKey = null;

        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            Integer key = entry.getKey();
            String vlue = entry.getValue();

            if (prevKey != null) {
                Integer key2 = prevKey;

                if (!(key - key2 == 1 || key - key2 == -1)) {
                    return false;
                }
            }
            prevKey = key;

        }

        return true;
    }

}
