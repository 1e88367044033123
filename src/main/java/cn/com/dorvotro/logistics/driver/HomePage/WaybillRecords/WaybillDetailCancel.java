/*
 * Shows the details of one cancelled waybill by fetching them from the server and filling a
 * read-only screen. onCreate inflates the layout, injects the annotated views and calls initData.
 * initData reads the stored login and the waybill and cancellation ids from the launching Intent,
 * then calls loadDetail. loadDetail sends one request, and its callback parses the JSON reply,
 * fills the text views and builds a PointInfo for each delivery point to find the start and end
 * locations. Any failure state or JSON error ends in a failure toast.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.PointInfo;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 取消运单详情
 */
public class WaybillDetailCancel extends BaseActivity {
    /**
     * These view fields are filled by x.view().inject in onCreate, so they are null until that
     * call has run.
     */
    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tvWaybillNumber)
    TextView waybillNumberView;
    @ViewInject(R.id.tvStartAddSmp)
    TextView startAddressView;
    @ViewInject(R.id.tvEndAddSmp)
    TextView endAddressView;
    @ViewInject(R.id.tvTime)
    TextView timeView;
    @ViewInject(R.id.tvPerson)
    TextView personView;
    @ViewInject(R.id.tvText)
    TextView cancelCauseView;
    @ViewInject(R.id.tvCancelTime)
    TextView cancelTimeView;
    /**
     * User-info preferences, set in initData; loadDetail reads the stored "phone" and "password"
     * from them.
     */
    private SharedPreferences prefs;
    /**
     * Waybill number from the launching Intent, sent as ORDER_NO.
     */
    private String waybillNumber;
    /**
     * Cancellation record id from the launching Intent, sent as CANCEL_ID.
     */
    private String waybillCancelId;
    /**
     * Loading dialog created in initData, shown around the detail request and dismissed at the
     * start of its callback.
     */
    private MaterialDialog progressDialog;

    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                // Tells a caller that used startActivityForResult that nothing changed here.
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
        }
    }

    /**
     * Builds the order-details request from the server URL resource, sends it through
     * HttpRequestHelper with the loading dialog, and does all parsing and view updates inside the
     * callback. It depends on prefs, progressDialog, waybillNumber and waybillCancelId, so
     * initData must set them first.
     */
    private void loadDetail() {
        String url = getResources().getString(R.string.server_url) + "api/wlpt/cdsorder/orderDetails?";
        RequestParams params = new RequestParams(url);
        // The phone number and password come from preferences with a null default, so they are
        // sent as null if the user never logged in.
        params.addQueryStringParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addQueryStringParameter("ORDER_NO", waybillNumber);
        params.addQueryStringParameter("CANCEL_ID", waybillCancelId);
        final HttpRequestHelper helper = new HttpRequestHelper(this);
        // The helper, the dialog and the loading text are passed together, so the dialog is tied
        // to this request before it is sent.
        util.requestWithDialog(this, helper, progressDialog, "正在获取数据...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // The dialog is dismissed before parsing, so it also closes on the failure paths
                // below.
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    String state = object.getString("state");
                    object.getString("message");
                    // Only a state of "1" counts as success; any other value shows the failure
                    // toast and leaves the views empty.
                    if (!"1".equals(state)) {
                        new CustomToast(WaybillDetailCancel.this).showMessage("获取信息失败！");
                        return;
                    }
                    // getJSONObject and getJSONArray throw JSONException when a key is missing,
                    // which sends control to the catch block and its failure toast.
                    JSONObject data = object.getJSONObject("data");

                    // The header fields are set before the delivery checks below, so they stay
                    // visible even when the method returns early.
                    timeView.setText(CommonTools.getJsonString(data, "CREATE_DATE", ""));
                    //订单列表
                    JSONArray orderList = data.getJSONArray("orderList");
                    String reviewStatus = CommonTools.getJsonString(data, "REVIEWED_STATUS", "");
                    //运单状态跟踪列表
                    JSONArray traceList = data.getJSONArray("tracelist");
                    //派货点列表
                    JSONArray deliverList = data.getJSONArray("deliverList");
                    final List<String> inList = new ArrayList<String>();

                    final String dispatchTime = CommonTools.getJsonString(data, "DISPATCH_TIME", "");
                    String arriveTime = CommonTools.getJsonString(data, "REAL_ARRIVE_TIME", "");

                    waybillNumberView.setText(CommonTools.getJsonString(data, "WAYBILL_NUMBER", ""));
                    personView.setText(CommonTools.getJsonString(data, "DriverName", "") + "   "
                            + CommonTools.getJsonString(data, "DriverMobile", ""));
                    // The cancellation time and cause come from the nested waybillCancel object
                    // rather than from the top level of data.
                    JSONObject cancelInfo = data.getJSONObject("waybillCancel");
                    cancelTimeView.setText(CommonTools.getJsonString(cancelInfo, "CANCEL_TIME", ""));
                    cancelCauseView.setText(CommonTools.getJsonString(cancelInfo, "CANCEL_CAUSE", ""));
                    for (int i = 0; i < traceList.length(); i++) {
                        JSONObject track = traceList.getJSONObject(i);
                        inList.add(CommonTools.getJsonString(track, "WAYBILL_STATUS", ""));
                    }

                    String operateTime = "";
                    String orderNo = CommonTools.getJsonString(data, "ORDERNOS", "");
                    // With no delivery points the method returns without a toast, leaving only the
                    // header and cancellation fields filled.
                    if (deliverList.length() <= 0) {
                        return;
                    }
                    for (int i = 0; i < traceList.length(); i++) {
                        JSONObject trace = traceList.getJSONObject(i);
                        String status = CommonTools.getJsonString(trace, "WAYBILL_STATUS", "");
                        if ("2".equals(status)) {
                            operateTime = CommonTools.getJsonString(trace, "OPERATE_TIME", "");
                        }
                    }
                    List<PointInfo> origins = new ArrayList<>();
                    List<PointInfo> destinations = new ArrayList<>();
                    // Each delivery entry becomes one PointInfo. Its address, contact, images and
                    // flags come from the entry itself, its operate time from the trace list, and
                    // its cost and goods details from the matching order.
                    for (int i = 0; i < deliverList.length(); i++) {
                        JSONObject delivery = deliverList.getJSONObject(i);
                        PointInfo info = new PointInfo();
                        info.setLatitude(CommonTools.getJsonString(delivery, "LATITUDE", ""));
                        info.setLongitude(CommonTools.getJsonString(delivery, "LONGITUDE", ""));
                        info.setProvince(CommonTools.getJsonString(delivery, "PROVINCE", ""));
                        info.setCity(CommonTools.getJsonString(delivery, "CITY", ""));
                        info.setDistrict(CommonTools.getJsonString(delivery, "DISTRICT", ""));
                        info.setDetailsAddress(CommonTools.getJsonString(delivery, "CONTACT_ADDRESS", ""));
                        info.setImgpath(CommonTools.getJsonString(delivery, "EVIDENCE_IMG", ""));
                        info.setSealCarImgpath(CommonTools.getJsonString(delivery, "SEAL_CAR_IMG", ""));
                        info.setDocumentImgpath(CommonTools.getJsonString(delivery, "DOCUMENT_IMG", ""));
                        info.setLinkMan(CommonTools.getJsonString(delivery, "CONTACT_NAME", ""));
                        info.setLinkPhone(CommonTools.getJsonString(delivery, "CONTACT_MOBILE", ""));
                        info.setAlias(CommonTools.getJsonString(delivery, "ADDR_ALIAS", ""));
                        info.setType(CommonTools.getJsonInt(delivery, "TYPE", 0));
                        info.setSort(CommonTools.getJsonInt(delivery, "SORT", 0));
                        info.setIsFirst(CommonTools.getJsonInt(delivery, "IS_FIRST", 0));
                        info.setIsLast(CommonTools.getJsonInt(delivery, "IS_LAST", 0));
                        info.setPointStatus(CommonTools.getJsonInt(delivery, "POINT_STATUS", 0));
                        info.setDeliverId(CommonTools.getJsonString(delivery, "DELIVER_ID", ""));
                        info.setWaybillnum(CommonTools.getJsonString(delivery, "WAYBILL_NUMBER", ""));
                        info.setOrderno(CommonTools.getJsonString(delivery, "ORDER_NO", ""));

                        String deliveryOrderNo = CommonTools.getJsonString(delivery, "ORDER_NO", "");
                        // WAYBILL_ID is read from the top level of data, so every point gets the
                        // same waybill id.
                        String baybillId = CommonTools.getJsonString(data, "WAYBILL_ID", "");
                        info.setWaybillid(baybillId);

                        //实际到达时间
                        String REAL_ARRIVE_TIME = CommonTools.getJsonString(delivery, "REAL_ARRIVE_TIME", "");
                        info.setREAL_ARRIVE_TIME(REAL_ARRIVE_TIME);

                        String TRANSPORT_TIME = CommonTools.getJsonString(delivery, "TRANSPORT_TIME", "");
                        info.setTRANSPORT_TIME(TRANSPORT_TIME);
                        // Picks an operate time for this point from the trace list. The point at
                        // index 0 in the list takes the first trace with status "7". Any later
                        // point takes the first trace with status "9" or "11" whose ORDER_NO
                        // equals the point's own. For example, with traces [{7, t1}, {9, order A,
                        // t2}], point 0 gets t1 and a later point with order A gets t2.
                        for (int j = 0; j < traceList.length(); j++) {
                            JSONObject trace = traceList.getJSONObject(j);

                            // This tests the position in deliverList, not the IS_FIRST flag that
                            // later sorts points into origins and destinations.
                            if (i == 0) {
                                String status = CommonTools.getJsonString(trace, "WAYBILL_STATUS", "");
                                if ("7".equals(status)) {
                                    operateTime = CommonTools.getJsonString(trace, "OPERATE_TIME", "");
                                    //起点状态跟踪
                                    info.setOperatetime(operateTime);
                                    break;
                                }
                            } else {
                                String status = CommonTools.getJsonString(trace, "WAYBILL_STATUS", "");
                                if ("9".equals(status)) {
                                    if (deliveryOrderNo.equals(CommonTools.getJsonString(trace, "ORDER_NO", ""))) {
                                        operateTime = CommonTools.getJsonString(trace, "OPERATE_TIME", "");
                                        //状态跟踪
                                        info.setOperatetime(operateTime);
                                        break;
                                    }
                                } else if ("11".equals(status)) {
                                    if (deliveryOrderNo.equals(CommonTools.getJsonString(trace, "ORDER_NO", ""))) {
                                        operateTime = CommonTools.getJsonString(trace, "OPERATE_TIME", "");
                                        //状态跟踪
                                        info.setOperatetime(operateTime);
                                        break;
                                    }
                                }
                            }
                            // Runs only for traces the loop does not break on. The stored status
                            // is therefore the last trace checked before a match, or the final
                            // trace when nothing matches.
                            String status = CommonTools.getJsonString(trace, "WAYBILL_STATUS", "");
                            //状态跟踪
                            info.setWaybillstatus(status);
                        }

                        // Joins order details by matching the lowercase order_no key to the
                        // point's ORDER_NO. If several orders match, the last one wins; if none
                        // match, these fields stay unset.
                        for (int j = 0; j < orderList.length(); j++) {
                            JSONObject order = orderList.getJSONObject(j);
                            if (deliveryOrderNo.equals(CommonTools.getJsonString(order, "order_no", ""))) {
                                info.setPayway(CommonTools.getJsonString(order, "pay_way", ""));
                                info.setTotalcost(CommonTools.getJsonString(order, "total_cost", ""));
                                info.setBookingnote(CommonTools.getJsonString(order, "bookingNoteNo", ""));
                                info.setRemarks(CommonTools.getJsonString(order, "remarks", ""));
                                info.setTransportway(CommonTools.getJsonString(order, "TRANSPORT_WAY", ""));
                                info.setGoodsname(CommonTools.getJsonString(order, "GOODS_NAME", ""));

                                String goodsType = CommonTools.getJsonString(order, "GOODS_TYPE", "");
                                String goodsTypeSec = CommonTools.getJsonString(order, "GOODS_TYPE_SECOND", "");
                                String goodsTypeThird = CommonTools.getJsonString(order, "GOODS_TYPE_THIRD", "");
                                info.setGoodstype(goodsType);

                                info.setGoodsweight(CommonTools.getJsonString(order, "WEIGHT", ""));
                                // Unlike most fields, the weight unit, volume unit, worth and
                                // package type pass a non-empty third argument instead of "".
                                String weightUnit = CommonTools.getJsonString(order, "WEIGHT_UNIT", "吨");
                                info.setWeightunit(weightUnit);

                                info.setGoodsvolume(CommonTools.getJsonString(order, "VOLUMN", ""));
                                String volumeUnit = CommonTools.getJsonString(order, "VOLUMN_UNIT", "方");
                                info.setVolumeunit(volumeUnit);

                                info.setWorth(CommonTools.getJsonString(order, "WORTH", "0"));
                                info.setPieceno(CommonTools.getJsonString(order, "PIECE_NO", ""));
                                info.setPackagetype(CommonTools.getJsonString(order, "PACKAGE_TYPE", "其他"));
                                info.setOrdertype(CommonTools.getJsonString(order, "order_type", ""));

                                info.setSHIP_TIME_START(CommonTools.getJsonString(order, "SHIP_TIME_START", ""));
                                info.setIsInsuredtransport(CommonTools.getJsonString(order, "is_insuredtransport", ""));
                                info.setInsuredtransportCost(CommonTools.getJsonString(order, "insuredtransport_cost", ""));
                                info.setIsPaymentcollection(CommonTools.getJsonString(order, "is_paymentcollection", ""));
                                info.setPaymentcollectionCost(CommonTools.getJsonString(order, "paymentcollection_cost", ""));
                                info.setIsDelivery(CommonTools.getJsonString(order, "is_delivery", ""));
                                info.setDeliveryCost(CommonTools.getJsonString(order, "delivery_cost", ""));
                                info.setIsUnloading(CommonTools.getJsonString(order, "is_unloading", ""));
                                info.setIsUpstairs(CommonTools.getJsonString(order, "is_upstairs", ""));
                                info.setIsLoading(CommonTools.getJsonString(order, "is_loading", ""));
                            }

                        }
                        // Points with IS_FIRST equal to 1 are origins and all others are
                        // destinations. For example, flags [1, 0, 0] give one origin and two
                        // destinations.
                        if (info.getIsFirst() == 1) {
                            origins.add(info);
                        } else {
                            destinations.add(info);
                        }
                    }

                    // At least one origin and one destination are needed to fill the two address
                    // views; otherwise the failure toast is shown.
                    if (origins.isEmpty() || destinations.isEmpty()) {
                        new CustomToast(WaybillDetailCancel.this).showMessage("获取信息失败！");
                        return;
                    }
                    // Only the first origin and first destination are shown, taken in deliverList
                    // order.
                    PointInfo startPoint = origins.get(0);
                    PointInfo endPoint = destinations.get(0);

                    String originAddress = startPoint.getProvince() + startPoint.getCity() +
                            startPoint.getDistrict() + startPoint.getDetailsAddress();
                    if (startPoint.getAlias() == null || startPoint.getAlias().equals("")) {

                    } else {
                        originAddress += "(" + startPoint.getAlias() + ")";
                    }

                    // The short start label is the alias, or the city when the alias is empty.
                    if ("".equals(startPoint.getAlias())) {
                        startAddressView.setText(startPoint.getCity());
                    } else {
                        startAddressView.setText(startPoint.getAlias());
                    }
                    String destinationAddress = destinations.get(0).getProvince() + destinations.get(0).getCity() +
                            startPoint.getDistrict() + destinations.get(0).getDetailsAddress();
                    if (destinations.get(0).getAlias() == null || destinations.get(0).getAlias().equals("")) {

                    } else {
                        originAddress += "(" + destinations.get(0).getAlias() + ")";
                    }


                    // The end label follows the same rule, showing the alias or the city when the
                    // alias is empty.
                    if ("".equals(destinations.get(0).getAlias())) {
                        endAddressView.setText(destinations.get(0).getCity());
                    } else {
                        endAddressView.setText(destinations.get(0).getAlias());
                    }

                } catch (JSONException e) {
                    // Parse errors are logged and shown as the same failure toast used for a bad
                    // state.
                    e.printStackTrace();
                    new CustomToast(WaybillDetailCancel.this).showMessage("获取信息失败！");
                }
            }
        });
    }

    /**
     * Sets the title, then creates the dialog and loads prefs and the Intent extras before
     * loadDetail, which needs all of them.
     */
    private void initData() {
        titleView.setText("运单详情");
        progressDialog = util.createLoadingDialog(this);
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and that null is then sent as the query
        // value.
        waybillNumber = intent.getStringExtra("WAYBILLNUMBER");
        waybillCancelId = intent.getStringExtra("WAYBILLCANCELID");

        loadDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before injection so the injected view ids exist. Injection must
        // come before initData, which writes to titleView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waybill_detail_cancel);
        x.view().inject(this);
        initData();
    }

    /**
     * These lifecycle overrides only call through to BaseActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
