/*
 * Keeps a column of editable rows, each labelled 封车号 with its 1-based index, and stores typed text
 * by position so it survives view recycling. Starting values come from the plates list; non-empty
 * ones are copied into the position map at construction. getView reuses or inflates a row and
 * applies visibility, then click listeners, then text and watcher. Delete and scan taps become
 * handler messages with the position in arg1. getEnteredPlates returns the live map, and
 * isSequential checks that its keys have no gaps.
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

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.StartTaskActivity;
import cn.com.dorvotro.logistics.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StartTaskAdapter extends BaseAdapter {
    StartTaskActivity activity;
    /**
     * Starting value for each row and the source of the row count; it is not updated as the user
     * types.
     */
    ArrayList<String> plates;
    /**
     * Position to latest text, shared with callers through getEnteredPlates; an edit that empties
     * a field keeps its key with an empty string.
     */
    HashMap<Integer, String> enteredPlates = new HashMap<Integer, String>();

    public StartTaskAdapter(StartTaskActivity activity, ArrayList<String> plates) {
        this.activity = activity;
        this.plates = plates;

        this.fillEnteredPlates();
    }

    class StartTaskHolder {
        TextView tipView;
        EditText plateEdit;
        TextView carNumberView;
        ImageView scanButton;
        LinearLayout deleteLayout;
        TextWatcher plateWatcher;
    }

    private void updateVisibility(StartTaskHolder holder, int position) {
        // Unlike the sign-off adapter, the tip view is hidden on every row, including the first.
        holder.tipView.setVisibility(View.GONE);

        // Rows at positions 0 to 2 never show the delete area; the fourth row, at position 3, is
        // the first that can be deleted.
        if ( position < 3 ){
            holder.deleteLayout.setVisibility(View.GONE);
        }else{
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fillEnteredPlates(){
        // Empty or null starting values get no key; for example, values A, empty and C seed keys 0
        // and 2 only.
        for ( int  i = 0; i < this.plates.size(); i++ ){
            if ( !TextUtils.isEmpty(this.plates.get(i)) ) {
                this.enteredPlates.put(i, this.plates.get(i));
            }
        }
    }

    private void bindItem(StartTaskHolder holder, final int position){
        holder.carNumberView.setText("封车号" + (position+1));

        // Detaching the watcher from the previous bind stops the setText below from recording this
        // text under that earlier position.
        if (holder.plateWatcher != null) {
            holder.plateEdit.removeTextChangedListener(holder.plateWatcher);
        }
        // Written while no watcher is attached, so it leaves enteredPlates unchanged.
        holder.plateEdit.setText(this.plates.get(position));
        holder.plateWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke overwrites the entry for the captured position.
                enteredPlates.put(position, s.toString());
            }
        };
        holder.plateEdit.addTextChangedListener(holder.plateWatcher);

        // When the user has typed something for this position, it replaces the starting value.
        // Since the new watcher is already attached, this puts the same value back under the same
        // key.
        if ( this.enteredPlates.get(position) != null ){
            holder.plateEdit.setText(this.enteredPlates.get(position));
        }
    }

    private void bindListeners(StartTaskHolder holder, final int position) {
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                // -1 marks delete and 2001 marks scan below; the handler receives the position in
                // arg1.
                message.what = -1;
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });
        holder.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 2001;
                message.arg1 = position;
                activity.getHandler().sendMessage(message);
            }
        });
    }


    public HashMap<Integer, String> getEnteredPlates() {
        return this.enteredPlates;
    }

    /**
     * Walks the entries in the map's iteration order and fails as soon as a key is not exactly one
     * above or below the key before it; an empty map returns true. For example, keys 0 and 1 give
     * true, keys 0 and 2 give false. Entries whose text was cleared still take part.
     */
    public boolean isSequential() {
        Iterator<Map.Entry<Integer, String>> iterator = this.enteredPlates.entrySet().iterator();
        Map.Entry<Integer, String> currentEntry;
        Integer currentPosition;
        String currentText;
        Integer previousPosition = null;
        while (iterator.hasNext()) {
            currentEntry = iterator.next();
            currentPosition = currentEntry.getKey();
            currentText = currentEntry.getValue();

            if (previousPosition != null) {
                if (!((currentPosition - previousPosition) == 1 || (currentPosition - previousPosition) == -1)) {
                    return false;
                }
            }
            previousPosition = currentPosition;
        }

        return true;
    }

    // 总条数
    @Override
    public int getCount() {
        return plates.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; data is reached through getEnteredPlates.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StartTaskHolder holder = null;
        if (convertView == null) {
            // A new row looks up its views once and keeps them in a holder set as the tag, which a
            // recycled row reads back.
            convertView = View.inflate(activity, R.layout.startask_item, null);
            holder = new StartTaskHolder();
            holder.tipView = (TextView) convertView.findViewById(R.id.tvMust);
            holder.plateEdit = (EditText) convertView.findViewById(R.id.etFengCarNum);
            holder.scanButton = (ImageView) convertView.findViewById(R.id.ivScaner);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.llDelete);
            holder.carNumberView = (TextView) convertView.findViewById(R.id.tvFengCarNum);

            convertView.setTag(holder);
        } else {
            holder = (StartTaskHolder) convertView.getTag();
        }

        // All three run on each call, because a recycled view still carries the previous
        // position's state.
        this.updateVisibility(holder, position);
        this.bindListeners(holder, position);
        this.bindItem(holder, position);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }
}
