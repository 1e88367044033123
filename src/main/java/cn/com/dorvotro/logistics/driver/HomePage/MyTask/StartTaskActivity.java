/*
 * Records a vehicle departure for a waybill. The driver enters a consignment number, typed or
 * scanned, and a list of seal codes, then posts them to the server's confirm-departure endpoint.
 * onCreate injects the views, and initViews seeds three blank seal rows and reads the waybill
 * number from the intent. QueryTempTask then restores any draft stored locally under that number.
 * The seal rows live in sealCodes, and the adapter is rebuilt over that list after each change;
 * the scan and remove actions arrive as messages on handler. When the screen stops without a
 * successful submit, onStop saves a draft, and a successful submit deletes the draft and finishes.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.ThirdFrame.HMS.ScanActivity;
import cn.com.dorvotro.logistics.adapter.StartTaskAdapter;
import cn.com.dorvotro.logistics.application.AppDatabaseHolder;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.sql.entity.SyncRecord;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.ImageDetailActivity;

import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StartTaskActivity extends BaseActivity  {

    @ViewInject(R.id.etTuoWayNumber)
    EditText waybillNumberEdit;
    @ViewInject(R.id.btnCommit)
    Button submitButton;
    @ViewInject(R.id.ivPageOne)
    ImageView pageOneImage;
    @ViewInject(R.id.ivPageTwo)
    ImageView pageTwoImage;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    /**
     * Set to this in initViews; submitDeparture uses it to read the server URL string.
     */
    private Context context;
    private SharedPreferences prefs;

    /**
     * Key of the local draft record. When it is null or empty, no draft is loaded, saved or
     * deleted, and the submit still sends it as ORDER_NO.
     */
    private String waybillNumber;
    private Map<String, String> waybillData;
    /**
     * Backing list of the seal-code rows, where blank strings are placeholder rows. Every
     * structural change is followed by a new StartTaskAdapter and fixListViewHeight, so the list
     * always shows the current contents.
     */
    private ArrayList<String> sealCodes = new ArrayList<>();

    private StartTaskAdapter adapter;
    private MaterialDialog loadingDialog;

    /**
     * Becomes true only after QueryTempTask finds a stored draft, even if that draft has no seal
     * codes.
     */
    boolean loaded ;
    /**
     * Set once the server reports success, so that onStop does not write the finished departure
     * back as a draft.
     */
    private boolean submitted;

    /**
     * Handles the back button, the two example images, adding a seal row and scanning the
     * consignment number.
     */
    @Event(value = {R.id.btnLeft, R.id.ivPageOne, R.id.ivPageTwo, R.id.llAdd, R.id.llTrans})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.ivPageOne:
                // The example viewer is told which image to show by imageType, 1004 for the first
                // example and 1003 for the second.
                startActivity(new Intent(StartTaskActivity.this, ImageDetailActivity.class).putExtra("imageType", 1004));
                break;
            case R.id.ivPageTwo:
                startActivity(new Intent(StartTaskActivity.this, ImageDetailActivity.class).putExtra("imageType", 1003));
                break;
            case R.id.llAdd:
                // A blank row is appended, and the list is re-adapted and resized because the
                // ListView is sized to its full content rather than scrolled.
                sealCodes.add("");
                adapter = new StartTaskAdapter(this, sealCodes);
                listView.setAdapter(adapter);
                fixListViewHeight(listView);
                break;
            case R.id.llTrans:
                // Asks for camera permission. The body of a shows a "camera permission not
                // granted" alert, and the body of b starts the scanner with request code 1002,
                // whose result onActivityResult writes into the consignment-number field.
                XXPermissions permissionRequest = XXPermissions.with(this);
                permissionRequest.permission(Manifest.permission.CAMERA);
                permissionRequest.request(new OnPermissionCallback() {
                    @Override
                    public void a(List<String> permissions, boolean all) {
                        util.createAlertDialog(StartTaskActivity.this, "您未授予相机权限。").show();
                    }

                    @Override
                    public void b(List<String> permissions, boolean all) {
                        Intent intent = new Intent(StartTaskActivity.this, ScanActivity.class);
                        startActivityForResult(intent, 1002);
                    }
                });
                break;
        }
    }

    /**
     * Joins the non-empty values of adapter.getEnteredPlates() with commas in the map's iteration
     * order. For example, values "A1", "" and "B2" give "A1,B2", and all-blank rows give an empty
     * string.
     */
    private String collectSealCodes() {
        String seals = "";

        for (String plateNumber : adapter.getEnteredPlates().values()) {
            System.out.println(plateNumber);
            if (TextUtils.isEmpty(plateNumber)) continue;
            // The comma goes in only once a code is already held, so the result never starts or
            // ends with a separator.
            if (TextUtils.isEmpty(seals)) {
                seals += plateNumber;
            } else {
                seals += "," + plateNumber;
            }
        }
        return seals;
    }

    private void loadIntentExtras() {
        //订单编号
        waybillNumber = getIntent().getStringExtra("WAYBILLNUMBER");
        //传递数据
        waybillData = (Map<String, String>) getIntent().getSerializableExtra("WAYBILLDATA");
    }

    /**
     * Must run after view injection, since it touches the injected views. It also sets prefs and
     * loadingDialog, which the draft save and the submit read later.
     */
    private void initViews() {
        titleText.setText("发车");
        context = this;
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(this);
        Glide.with(this).load(R.drawable.car_load_example).into(pageOneImage);
        Glide.with(this).load(R.drawable.feng_box_example).into(pageTwoImage);

        addEmptyRows();
        adapter = new StartTaskAdapter(this, sealCodes);
        listView.setAdapter(adapter);
        fixListViewHeight(listView);
        // Runs last so that waybillNumber is ready when onCreate decides whether to query a draft.
        loadIntentExtras();
    }

    private void addEmptyRows() {
        sealCodes.add("");
        sealCodes.add("");
        sealCodes.add("");
    }

    /**
     * 保存临时发车数据
     */
    private void saveTempDeparture() {
        // With no waybill key there is nothing to store the draft under. With an empty consignment
        // field no draft is written at all, even if seal codes were entered.
        if (TextUtils.isEmpty(waybillNumber)) {
            LogUtil.log("mWaybillNumber 为空");
            return;
        }
        if (TextUtils.isEmpty(waybillNumberEdit.getText().toString()))
            return;

        SyncRecord record = new SyncRecord();
        record.setCode(waybillNumber);
        record.setTitle(waybillNumberEdit.getText().toString());
        // Stores the logged-in user id from prefs, or "defaultAdmin" when none is stored.
        record.setExtra(prefs.getString("uid", "defaultAdmin"));
        record.setUpdateTime(System.currentTimeMillis());
        // Content is set only when at least one seal code is non-empty; otherwise it keeps
        // SyncRecord's default value.
        if (!TextUtils.isEmpty(collectSealCodes())) {
            record.setContent(collectSealCodes());
        }
        SyncRecord[] departureTemporaryModels = {record};
        new SaveTempTask().execute(departureTemporaryModels);
    }

    /**
     * Upserts the draft off the UI thread. It looks up by waybillNumber and inserts the record if
     * none exists; otherwise it updates the stored record with the new one.
     */
    private class SaveTempTask extends AsyncTask<SyncRecord, Void, Void> {

        @Override
        protected Void doInBackground(SyncRecord... departureTemporaryModels) {
            LogUtil.log("存储010101....");
            LogUtil.log("DepartureTemporaryEntity code:" + departureTemporaryModels[0].getTitle());
            SyncRecord dtm = AppDatabaseHolder.getDatabase(getApplication()).waybillTempDao().findByWaybillId(waybillNumber);
            if (dtm == null) {
                AppDatabaseHolder.getDatabase(getApplication()).waybillTempDao().insert(departureTemporaryModels[0]);
            } else {
                AppDatabaseHolder.getDatabase(getApplication()).waybillTempDao().update(departureTemporaryModels[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    // 如果成功，则删掉临时数据
    private class DeleteTempTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            SyncRecord record = new SyncRecord();
            record.setCode(waybillNumber);
            if (AppDatabaseHolder.getDatabase(getApplication()).waybillTempDao().findByWaybillId(waybillNumber) != null) {
                AppDatabaseHolder.getDatabase(getApplication()).waybillTempDao().delete(record);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Loads the draft for waybillNumber on a background thread. Any exception is printed and
     * treated as "no draft".
     */
    private class QueryTempTask extends AsyncTask<String, Void, SyncRecord> {

        @Override
        protected SyncRecord doInBackground(String... strings) {
            try {
                LogUtil.log("查询01010101.....");
                SyncRecord model = AppDatabaseHolder.getDatabase(getApplication()).waybillTempDao().findByWaybillId(waybillNumber);
                if (model == null)
                    return null;
                return model;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SyncRecord departureTemporaryModel) {
            super.onPostExecute(departureTemporaryModel);
            if (departureTemporaryModel != null) {
                waybillNumberEdit.setText(departureTemporaryModel.getTitle());
                if(!TextUtils.isEmpty(departureTemporaryModel.getContent())) {
                    String content = departureTemporaryModel.getContent();
                    String[] codes = content.split(",");
                    // String.split drops trailing empty strings, so content such as "," yields
                    // zero elements; in that case the current rows are kept and only padding
                    // applies.
                    if(codes.length>0) {
                        sealCodes.clear();
                    }
                    for (int i = 0; i < codes.length; i++) {
                        sealCodes.add(codes[i]);
                    }
                    if (sealCodes.size() < 3) {
                        int requiredNewAdd = 3 - sealCodes.size();
                        for (int i = 0; i < requiredNewAdd; i++)
                            sealCodes.add("");
                    }
                    adapter = new StartTaskAdapter(StartTaskActivity.this, sealCodes);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    fixListViewHeight(listView);
                }

                loaded = true;

                LogUtil.log("onPostExecute DepartureTemporaryEntity code:" + departureTemporaryModel.getTitle());
            }
        }
    }

    /**
     * Posts the stored phone and password, the order number, the joined seal codes when any exist,
     * the consignment number and the last location saved in prefs. Missing location values are
     * sent as empty strings.
     */
    private void submitDeparture() {
        String url = context.getString(R.string.server_url) + "api/wlpt/cdsorder/confirmDepartOrder?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addBodyParameter("ORDER_NO", waybillNumber);
        if(!TextUtils.isEmpty(collectSealCodes())) {
            params.addBodyParameter("SEALINGCODES", collectSealCodes());
        }
        params.addBodyParameter("BOOKINGNOTENO", waybillNumberEdit.getText().toString());
        params.addBodyParameter("TRACE_LON", prefs.getString("longitude", ""));
        params.addBodyParameter("TRACE_LAT", prefs.getString("latitude", ""));
        params.addBodyParameter("TRACE_PROVINCE", prefs.getString("current_province", ""));
        params.addBodyParameter("TRACE_CITY", prefs.getString("current_city", ""));
        params.addBodyParameter("TRACE_DISTRICT", prefs.getString("current_district", ""));
        // The address is the stored street and street number concatenated with no separator.
        params.addBodyParameter("TRACE_ADDRESS", prefs.getString("current_street", "") + prefs.getString("current_streetnumber", ""));

        HttpRequestHelper helper = new HttpRequestHelper(this);
        // Shows the loading dialog, which onResult dismisses.
        util.requestWithDialog(StartTaskActivity.this, helper, loadingDialog, "正在提交...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String resultJson) {
                // Every response closes the dialog and re-enables the button that onValidClick
                // disabled, so the driver can retry after an error.
                loadingDialog.dismiss();
                submitButton.setEnabled(true);
                try {
                    JSONObject result = new JSONObject(resultJson);
                    // The reply must carry state, code and message. If any is missing, a
                    // JSONException leads to the "parsing failed" alert, and only state "1" counts
                    // as success.
                    String state = result.getString("state");
                    String code = result.getString("code");
                    String message = result.getString("message");
                    if ("1".equals(state)) {
                        new CustomToast(StartTaskActivity.this).showMessage("发车成功！");
                        // Set before finish() so that the coming onStop skips saving, while
                        // DeleteTempTask removes any stored draft.
                        submitted = true;

                        if (TextUtils.isEmpty(waybillNumber)) {
                            LogUtil.log("mWaybillNumber 为空");
                        } else {
                            new DeleteTempTask().execute();
                        }

                        finish();
                    } else {
                        util.createAlertDialog(StartTaskActivity.this, message).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(StartTaskActivity.this, getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    /**
     * Gives other components access to handler so they can post the row messages handled below.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Message 2001 starts a seal-code scan for row arg1 with request code 1001. Message -1 removes
     * row arg1 and re-adapts the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2001:
                    // The scan result carries no row index, so the target row must be remembered
                    // here for onActivityResult.
                    pendingIndex = msg.arg1;
                    XXPermissions permissionRequest = XXPermissions.with(StartTaskActivity.this);
                    permissionRequest.permission(Manifest.permission.CAMERA);
                    permissionRequest.request(new OnPermissionCallback() {
                        @Override
                        public void a(List<String> permissions, boolean all) {
                            util.createAlertDialog(StartTaskActivity.this, "您未授予相机权限。").show();
                        }

                        @Override
                        public void b(List<String> permissions, boolean all) {
                            Intent intent = new Intent(StartTaskActivity.this, ScanActivity.class);
                            startActivityForResult(intent, 1001);
                        }
                    });
                    break;
                case -1:
                    // This is remove by index; an arg1 outside the list throws
                    // IndexOutOfBoundsException.
                    sealCodes.remove(msg.arg1);
                    adapter = new StartTaskAdapter(StartTaskActivity.this, sealCodes);
                    listView.setAdapter(adapter);
                    fixListViewHeight(listView);
                    break;
            }
        }
    };

    int pendingIndex;

    /**
     * Only RESULT_OK is handled, so a cancelled scan leaves the fields unchanged. The request code
     * decides whether the scanned text fills a seal row (1001) or the consignment number (1002).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1001:
                    // Input seal code using scan button
                    HmsScan obj = data.getParcelableExtra("scanResult");
                    if (TextUtils.isEmpty(obj.toString())) {
                        util.createAlertDialog(StartTaskActivity.this, "请扫描正确的条码或二维码").show();
                    } else {
                        // Overwrites the row chosen in the 2001 message instead of appending a new
                        // one.
                        sealCodes.set(pendingIndex, obj.showResult);
                        adapter = new StartTaskAdapter(StartTaskActivity.this, sealCodes);
                        listView.setAdapter(adapter);
                        fixListViewHeight(listView);
                    }
                    break;
                case 1002:
                    // Input TuoWayNumber using Scan Button
                    HmsScan obj1 = data.getParcelableExtra("scanResult");
                    if (TextUtils.isEmpty(obj1.toString())) {
                        util.createAlertDialog(StartTaskActivity.this, "请扫描正确的条码或二维码").show();
                    } else {
                        waybillNumberEdit.setText(obj1.showResult);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_task);
        x.view().inject(this);

        initViews();

        // Clicks go through OneSecondClickListener. onValidClick does the checks and the submit,
        // and onRapidClick does nothing.
        submitButton.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                // The consignment number is required, and adapter.isSequential() must accept the
                // seal rows before anything is sent.
                if (waybillNumberEdit.getText().toString().equals("")) {
                    util.createAlertDialog(StartTaskActivity.this, "请输入托运单号").show();
                    return;
                }

                if (!adapter.isSequential()) {
                    util.createAlertDialog(StartTaskActivity.this, "请按顺序填写封车码").show();
                    return;
                }

                // Disabled before the request so the same departure cannot be submitted again
                // until a response arrives.
                submitButton.setEnabled(false);
                submitDeparture();
            }

            @Override
            protected void onRapidClick() {
            }
        });

        // Without a waybill key there is no draft to look up.
        if (TextUtils.isEmpty(waybillNumber)) {
            LogUtil.log("mWaybillNumber 为空");
            return;
        }

        new QueryTempTask().execute(waybillNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop of an unsubmitted screen, whether from back, finish or leaving the app, writes
        // the current input as a draft for later restore.
        if (!submitted) {
            saveTempDeparture();
        }
    }

    /**
     * 根据ListView子条目数量动态设置ListView的高度。
     */
    public void fixListViewHeight(ListView listView) {
        if (listView == null) return;

        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)  return;

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }




}
