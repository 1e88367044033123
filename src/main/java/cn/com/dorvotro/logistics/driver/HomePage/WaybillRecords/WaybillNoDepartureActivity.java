/*
 * Shows the details of one waybill and lets the driver call or navigate to its pickup and delivery
 * points. onCreate binds the views, and initData reads the waybill number and stored credentials,
 * then calls loadOrderDetails. That request's callback parses the response, splits the address
 * entries into pickup and delivery points, and fills both the views and the contact, coordinate
 * and image fields. The click handler and the two navigation popups read those fields, so they
 * hold null until the response has been handled. When the response has DRIVER_IS_READ equal to 1,
 * loadWaybill sends a second request and only logs its outcome.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.PointInfo;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.ImageDetailActivity;
import cn.com.dorvotro.logistics.view.MapSelectWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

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
 * The screen is driven entirely by one network response. Nothing is restored from
 * savedInstanceState, so the details are fetched again each time the activity is created.
 */
public class WaybillNoDepartureActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tvStartLineAdd)
    TextView startLineView;
    @ViewInject(R.id.tvTakeGoodPerson)
    TextView pickupPersonView;
    @ViewInject(R.id.tvStartAddress)
    TextView startAddressView;
    @ViewInject(R.id.tvRecGoodPerson)
    TextView deliveryPersonView;
    @ViewInject(R.id.tvEndAddress)
    TextView endAddressView;
    /**
     * The view ids do not match what the views show: tvDecTime displays the response's LOADTIME
     * and tvStartTime displays CREATE_DATE.
     */
    @ViewInject(R.id.tvDecTime)
    TextView loadTimeView;
    @ViewInject(R.id.tvStartTime)
    TextView createDateView;

    @ViewInject(R.id.tvStatus)
    TextView statusView;
    /**
     * This view plays three roles: it shows the route image, it is clickable to open that image in
     * full, and it is the anchor view for both navigation popups.
     */
    @ViewInject(R.id.ivImage)
    ImageView imageView;
    @ViewInject(R.id.tvWaybillNumber)
    TextView waybillNumberView;

    /**
     * Opened in initData. The "phone" and "password" entries supply the credentials for both
     * requests.
     */
    private SharedPreferences preferences;
    private String waybillNumber; //运单编号
    private String pickupAddress; //装货点地址
    private String deliveryAddress; //卸货点地址
    /**
     * The coordinates stay as the strings received in the response and go straight to
     * MapSelectWindow. Together with the contact and address fields, they are set only by the
     * loadOrderDetails callback, from the first pickup and first delivery entries.
     */
    private String pickupLatitude; //装货点纬度
    private String pickupLongitude; //装货点经度
    private String deliveryLatitude; //卸货点纬度
    private String deliveryLongitude; //卸货点经度
    private String deliveryContactName; //卸货点联系人
    private String deliveryContactPhone; //卸货点联系人电话
    private String pickupContactName; //装货点联系人
    private String pickupContactPhone; //装货点联系人电话
    /**
     * Relative path of the route image. It is appended to server_imgurl plus "upload/" for
     * display, and passed as-is to ImageDetailActivity.
     */
    private String lineImagePath; //线路图片
    /**
     * Created in initData before the first request, because loadOrderDetails hands it to
     * util.requestWithDialog and its callback dismisses it.
     */
    private MaterialDialog loadingDialog;
    private CommonTools tools; //工具类对象
    private Context activityContext; //本Activity对象

    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft, R.id.ivPhone, R.id.ivNav, R.id.ivFaPhone, R.id.ivFaNav, R.id.ivImage})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                // Result code 0 equals Activity.RESULT_CANCELED, so a caller waiting for a result
                // sees a cancel when the back button closes the screen.
                setResult(0);
                finish();
                break;
            case R.id.ivFaPhone: //发货人电话
                // Uses the pickup contact fields set by the detail callback. Before that callback
                // runs, both the name and the phone are null.
                tools.callPhone(this, pickupContactName, pickupContactPhone);
                break;
            case R.id.ivPhone: //收货人电话
                tools.callPhone(this, deliveryContactName, deliveryContactPhone);
                break;
            case R.id.ivFaNav: //发货地导航
                showPickupNavWindow();
                break;
            case R.id.ivNav: //收货地导航
                showDeliveryNavWindow();
                break;
            case R.id.ivImage: //图片路线
                // The full-size view opens only after a response has supplied a non-empty
                // line_img_norm. The extras pass the relative path and the fixed imageType 1002.
                if (!TextUtils.isEmpty(lineImagePath)) { //线路图片不为空的情况下，打开图片详情页面
                    startActivity(new Intent(activityContext, ImageDetailActivity.class)
                            .putExtra("imagename", lineImagePath)
                            .putExtra("imageType", 1002)
                    );
                }
                break;
        }
    }

    private void loadOrderDetails(){
        // The request builds on the server_url string resource. USERNAME and ORDER_NO go in the
        // query string while PASSWORD goes in the body; missing preference values are sent as
        // null.
        String url = getResources().getString(R.string.server_url) + "api/wlpt/cdsorder/orderDetails?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password",null));
        params.addQueryStringParameter("ORDER_NO", waybillNumber);
        HttpRequestHelper requestHelper = new HttpRequestHelper(this);
        // The helper, dialog and message are handed to util.requestWithDialog before the request
        // is issued.
        util.requestWithDialog(this, requestHelper, loadingDialog, "正在获取数据...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // The dialog is dismissed first, so it closes on every path through the callback,
                // including a failed state and a JSON error.
                loadingDialog.dismiss();
                try {
                    JSONObject o = new JSONObject(result);
                    String state=o.getString("state");
                    String message=o.getString("message");

                    if ("1".equals(state)){
                        // getJSONObject and getJSONArray throw JSONException when data, orderList,
                        // tracelist or deliverList is missing. The catch below then shows the
                        // failure toast, after CREATE_DATE may already have been set.
                        JSONObject data=o.getJSONObject("data");
                        String create_data=CommonTools.getJsonString(data, "CREATE_DATE", "");
                        createDateView.setText(create_data);
                        /**
                         * 一票多单
                         */
                        JSONArray orderList= data.getJSONArray("orderList");
                        String  reviewstatus=CommonTools.getJsonString(data, "REVIEWED_STATUS", "");
                        JSONArray deliverList=data.getJSONArray("tracelist");
                        // The JSON names and variable names are crossed: tracelist (deliverList
                        // here) holds status trace records with WAYBILL_STATUS, OPERATE_TIME and
                        // ORDER_NO. deliverList (addressList here) holds the pickup and delivery
                        // points.
                        JSONArray addressList=data.getJSONArray("deliverList");
                        List<String> statusList=new ArrayList<>();
                        String dispartime=CommonTools.getJsonString(data, "DISPATCH_TIME", "");
                        String arriveTime=CommonTools.getJsonString(data, "REAL_ARRIVE_TIME", "");
                        for(int i=0;i<deliverList.length();i++){
                            JSONObject orderStatus=deliverList.getJSONObject(i);
                            statusList.add(CommonTools.getJsonString(orderStatus, "WAYBILL_STATUS", ""));
                        }
                        String unLoadType="";
                        String  delivery_list= CommonTools.getJsonString(data, "ORDERNOS", "");
                        // With an empty address list, nothing beyond the creation date is shown,
                        // and no message is given.
                        if(addressList.length()>0) {

                            for(int i=0;i<deliverList.length();i++){

                               JSONObject deliver= deliverList.getJSONObject(i);

                               String waybillstatus= CommonTools.getJsonString(deliver, "WAYBILL_STATUS", "");

                                if("2".equals(waybillstatus)){
                                    unLoadType=CommonTools.getJsonString(deliver, "OPERATE_TIME", "");
                                }
                            }

                            List<PointInfo> loadAddresseslist = new ArrayList<>();
                            List<PointInfo> unLoadAddresseslist = new ArrayList<>();
                            // Each address entry becomes a PointInfo. It gets its own fields, its
                            // operate time and status from the trace list, and its order fields
                            // from the orderList entry with the same ORDER_NO.
                            for (int i = 0; i < addressList.length(); i++) {
                                PointInfo orderInfo = new PointInfo();
                                JSONObject address1 = addressList.getJSONObject(i);
                                orderInfo.setLatitude(CommonTools.getJsonString(address1, "LATITUDE", ""));
                                orderInfo.setLongitude(CommonTools.getJsonString(address1, "LONGITUDE", ""));
                                orderInfo.setProvince(CommonTools.getJsonString(address1, "PROVINCE", ""));
                                orderInfo.setCity(CommonTools.getJsonString(address1, "CITY", ""));
                                orderInfo.setDistrict(CommonTools.getJsonString(address1, "DISTRICT", ""));
                                orderInfo.setDetailsAddress(CommonTools.getJsonString(address1, "CONTACT_ADDRESS", ""));
                                orderInfo.setImgpath(CommonTools.getJsonString(address1, "EVIDENCE_IMG", ""));
                                orderInfo.setSealCarImgpath(CommonTools.getJsonString(address1, "SEAL_CAR_IMG", ""));
                                orderInfo.setDocumentImgpath(CommonTools.getJsonString(address1, "DOCUMENT_IMG", ""));
                                orderInfo.setLinkMan(CommonTools.getJsonString(address1, "CONTACT_NAME", ""));
                                orderInfo.setLinkPhone(CommonTools.getJsonString(address1, "CONTACT_MOBILE", ""));
                                orderInfo.setAlias(CommonTools.getJsonString(address1, "ADDR_ALIAS", ""));
                                orderInfo.setType(CommonTools.getJsonInt(address1, "TYPE", 0));
                                orderInfo.setSort(CommonTools.getJsonInt(address1, "SORT", 0));
                                orderInfo.setIsFirst(CommonTools.getJsonInt(address1, "IS_FIRST", 0)); //是否是装货点
                                orderInfo.setIsLast(CommonTools.getJsonInt(address1, "IS_LAST", 0)); //是否是卸货点
                                orderInfo.setPointStatus(CommonTools.getJsonInt(address1, "POINT_STATUS", 0)); //点状态
                                orderInfo.setDeliverId(CommonTools.getJsonString(address1, "DELIVER_ID", ""));
                                orderInfo.setWaybillnum(CommonTools.getJsonString(address1, "WAYBILL_NUMBER", ""));
                                orderInfo.setOrderno(CommonTools.getJsonString(address1, "ORDER_NO", ""));
                                String order_no=CommonTools.getJsonString(address1, "ORDER_NO", "");
                                // WAYBILL_ID comes from the top-level data object, so every point
                                // gets the same id.
                                orderInfo.setWaybillid(CommonTools.getJsonString(data, "WAYBILL_ID", ""));
                                orderInfo.setREAL_ARRIVE_TIME(CommonTools.getJsonString(address1, "REAL_ARRIVE_TIME", ""));
                                orderInfo.setTRANSPORT_TIME(CommonTools.getJsonString(address1, "TRANSPORT_TIME", ""));
                                for (int j = 0; j < deliverList.length(); j++) {
                                    JSONObject trace = deliverList.getJSONObject(j);
                                    // The split is by position in the address list, not by
                                    // IS_FIRST. Entry 0 takes OPERATE_TIME from the first trace
                                    // with status "7". Every later entry takes it from the first
                                    // trace with status "9" or "11" whose ORDER_NO equals its own.
                                    if (i == 0) {   //获取发货时间

                                        if("7".equals(CommonTools.getJsonString(trace, "WAYBILL_STATUS", ""))){
                                            orderInfo.setOperatetime(CommonTools.getJsonString(trace, "OPERATE_TIME", ""));
                                            break;
                                        }
                                    } else { //获取卸货时间
                                        if("9".equals(CommonTools.getJsonString(trace, "WAYBILL_STATUS", ""))&&order_no.equals(CommonTools.getJsonString(trace, "ORDER_NO", ""))){
                                            orderInfo.setOperatetime(CommonTools.getJsonString(trace, "OPERATE_TIME", ""));
                                            break;
                                        }
                                        if("11".equals(CommonTools.getJsonString(trace, "WAYBILL_STATUS", ""))&&order_no.equals(CommonTools.getJsonString(trace, "ORDER_NO", ""))){
                                            orderInfo.setOperatetime(CommonTools.getJsonString(trace, "OPERATE_TIME", ""));
                                            break;
                                        }
                                    }
                                    // Runs only for traces that did not end the loop. The status
                                    // kept is that of the last trace examined before a match, or
                                    // of the final trace when none matched.
                                    orderInfo.setWaybillstatus(CommonTools.getJsonString(trace, "WAYBILL_STATUS", ""));
                                }


                                // Every orderList entry is scanned for each address. Each match
                                // copies that order's fields onto the point, and each match also
                                // overwrites lineImagePath, so the last matching order across all
                                // addresses decides the route image.
                                for (int j = 0; j < orderList.length(); j++) {
                                    JSONObject order =orderList.getJSONObject(j);
                                    String order_no1=CommonTools.getJsonString(order, "order_no", "");
                                    if (order_no.equals(order_no1)) {
                                        orderInfo.setPayway(CommonTools.getJsonString(order, "pay_way", ""));
                                        orderInfo.setTotalcost(CommonTools.getJsonString(order, "total_cost", ""));
                                        orderInfo.setBookingnote(CommonTools.getJsonString(order, "bookingNoteNo", ""));
                                        orderInfo.setRemarks(CommonTools.getJsonString(order, "remarks", "")); //备注
                                        orderInfo.setTransportway(CommonTools.getJsonString(order, "TRANSPORT_WAY", "")); //运输方式

                                        orderInfo.setGoodsname(CommonTools.getJsonString(order, "GOODS_NAME", "")); //货名
                                        String goodstype=CommonTools.getJsonString(order, "GOODS_TYPE", ""); //货物类型
                                        String goodstypeSecond=CommonTools.getJsonString(order, "GOODS_TYPE_SECOND", "");
                                        String goodstypeThird=CommonTools.getJsonString(order, "GOODS_TYPE_THIRD", "");
                                        orderInfo.setGoodstype(goodstype);
                                        orderInfo.setGoodsweight(CommonTools.getJsonString(order, "WEIGHT", "")); //重量
                                        // A missing unit falls back to 吨 for weight and 方 for
                                        // volume, a missing worth to "0", and a missing package
                                        // type to 其他.
                                        orderInfo.setWeightunit(CommonTools.getJsonString(order, "WEIGHT_UNIT", "吨")); //重量单位
                                        orderInfo.setGoodsvolume(CommonTools.getJsonString(order, "VOLUMN", "")); //体积
                                        orderInfo.setVolumeunit(CommonTools.getJsonString(order, "VOLUMN_UNIT", "方")); //体积单位
                                        orderInfo.setWorth(CommonTools.getJsonString(order, "WORTH", "0")); //货值
                                        orderInfo.setPieceno(CommonTools.getJsonString(order, "PIECE_NO", "")); //件数
                                        String packagetype= CommonTools.getJsonString(order, "PACKAGE_TYPE", "其他");
                                        orderInfo.setPackagetype(packagetype); //包装类型

                                        orderInfo.setOrdertype(CommonTools.getJsonString(order, "order_type", ""));
                                        orderInfo.setSHIP_TIME_START(CommonTools.getJsonString(order, "SHIP_TIME_START", ""));

                                        orderInfo.setIsInsuredtransport(CommonTools.getJsonString(order, "is_insuredtransport", ""));
                                        orderInfo.setInsuredtransportCost(CommonTools.getJsonString(order, "insuredtransport_cost", ""));
                                        orderInfo.setIsPaymentcollection(CommonTools.getJsonString(order, "is_paymentcollection", ""));
                                        orderInfo.setPaymentcollectionCost(CommonTools.getJsonString(order, "paymentcollection_cost", ""));
                                        orderInfo.setIsDelivery(CommonTools.getJsonString(order, "is_delivery", ""));
                                        orderInfo.setDeliveryCost(CommonTools.getJsonString(order, "delivery_cost", ""));
                                        orderInfo.setIsUnloading(CommonTools.getJsonString(order, "is_unloading", ""));
                                        orderInfo.setIsUpstairs(CommonTools.getJsonString(order, "is_upstairs", ""));
                                        orderInfo.setIsLoading(CommonTools.getJsonString(order, "is_loading", ""));
                                        lineImagePath=CommonTools.getJsonString(order, "line_img_norm", "");
                                    }
                                    // Runs for every order, whether it matches or not, so the line
                                    // name shown is the one from the last entry of orderList.
                                    String start_line=CommonTools.getJsonString(order, "line_name", "");
                                    startLineView.setText(start_line);
                                }
                                // Only IS_FIRST equal to 1 counts as a pickup. Every other value,
                                // including the default 0, goes into the delivery list.
                                if (orderInfo.getIsFirst() == 1) {
                                    loadAddresseslist.add(orderInfo);
                                } else {
                                    unLoadAddresseslist.add(orderInfo);
                                }
                            }

                            // Both lists must be non-empty, because only their first elements are
                            // shown. Returning here leaves the contact, coordinate and image
                            // fields null, but keeps the creation date and line name already set.
                            if (loadAddresseslist.isEmpty() || unLoadAddresseslist.isEmpty()) {
                                new CustomToast(WaybillNoDepartureActivity.this).showMessage("获取信息失败！");
                                return;
                            }
                            PointInfo info = loadAddresseslist.get(0);
                            PointInfo info2=unLoadAddresseslist.get(0);
                            pickupPersonView.setText(info.getLinkMan()+"   "+info.getLinkPhone());
                            pickupContactName=info.getLinkMan();
                            pickupContactPhone=info.getLinkPhone();
                            pickupLatitude=info.getLatitude();
                            pickupLongitude=info.getLongitude();
                            // The address is province, city, district and detail run together with
                            // no separator. For example "P", "C", "D" and "No.5" become "PCDNo.5",
                            // and an alias "Gate 2" then gives "PCDNo.5(Gate 2)" in the view. The
                            // navigation field keeps the form without the alias.
                            pickupAddress=info.getProvince()+info.getCity()+info.getDistrict()+info.getDetailsAddress();
                            String start_address=info.getProvince()+info.getCity()+info.getDistrict()+info.getDetailsAddress();
                            if(info.getAlias()!=null&&!info.getAlias().equals("")){
                                String alias="("+info.getAlias()+")";
                                start_address =start_address+alias;
                            }
                            startAddressView.setText(start_address);

                            deliveryPersonView.setText(info2.getLinkMan()+"   "+info2.getLinkPhone());
                            // Unlike the pickup side, the delivery field itself gets the alias
                            // appended. The navigation popup therefore receives the address with
                            // the alias.
                            deliveryAddress=info2.getProvince()+info2.getCity()+info2.getDistrict()+info2.getDetailsAddress();
                            if(info.getAlias()!=null&&!info2.getAlias().equals("")){
                                String alias="("+info2.getAlias()+")";
                                deliveryAddress =deliveryAddress+alias;
                            }
                            endAddressView.setText(deliveryAddress);
                            deliveryContactName=info2.getLinkMan();
                            deliveryContactPhone=info2.getLinkPhone();

                            waybillNumberView.setText(CommonTools.getJsonString(data,"WAYBILL_NUMBER",""));
                            // STATUS is parsed to an int, and util.setOrderStatusText turns it
                            // into the text on statusView.
                            util.setOrderStatusText(activityContext, statusView,Integer.valueOf(CommonTools.getJsonString(data,"STATUS","")));
                            loadTimeView.setText(CommonTools.getJsonString(data,"LOADTIME",""));
                            // With no route image path, a placeholder drawable is shown. Otherwise
                            // the URL is server_imgurl + "upload/" + path; for example, path
                            // "a.jpg" loads "<server_imgurl>upload/a.jpg".
                            if (TextUtils.isEmpty(lineImagePath)) {
                                Glide.with(activityContext).load(R.drawable.img_no_upload).into(imageView);
                            } else {
                                Glide.with(activityContext).load(getString(R.string.server_imgurl)+"upload/"+lineImagePath).into(imageView);
                            }
                            deliveryLatitude=info2.getLatitude();
                            deliveryLongitude=info2.getLongitude();

                            //发送运单已读请求
                            if(Integer.valueOf(CommonTools.getJsonString(data,"DRIVER_IS_READ","0"))==1){
                                // The read request is sent only when DRIVER_IS_READ parses to 1. A
                                // missing value defaults to "0" and skips it.
                                loadWaybill();
                            }
                        }

                    } else{
                        new CustomToast(WaybillNoDepartureActivity.this).showMessage("获取信息失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(WaybillNoDepartureActivity.this).showMessage("获取信息失败！");
                }
            }
        });
    }



    private void loadWaybill() {
        // Posts the credentials and WAYBILL_NUMBER in the body. The screen does not change
        // whatever the outcome.
        String loadWaybillUrl = getString(R.string.server_url) + "api/wlpt/waybill/readWaybill?";
        RequestParams params = new RequestParams(loadWaybillUrl);
        params.addBodyParameter("USERNAME",  preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("WAYBILL_NUMBER", waybillNumber);
        new HttpRequestHelper(this).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String state = object.getString("state");
                    // state, code and message are all read with getString, so a response missing
                    // any of them throws. It is caught and only its stack trace is printed, and no
                    // log line is written.
                    String code = object.getString("code");
                    String message = object.getString("message");
                    if ("1".equals(state)) {
                        // The waybill number serves as the log tag, so these lines can be filtered
                        // per waybill.
                        Log.d(waybillNumber, "运单已读");
                    } else {
                        Log.d(waybillNumber, "运单已读失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示装货点导航窗口
     */
    private void showPickupNavWindow() {
        // The popup gets the current pickup fields, which are null until the detail response has
        // been handled. showAtLocation uses imageView only for its window token and places the
        // popup at the bottom center of the screen.
        PopupWindow popupWindow = new MapSelectWindow(WaybillNoDepartureActivity.this, pickupLatitude, pickupLongitude, pickupAddress);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(imageView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示卸货点导航窗口
     */
    private void showDeliveryNavWindow() {
        // Same as the pickup popup, but fed the delivery coordinates and the alias-extended
        // delivery address.
        PopupWindow popupWindow = new MapSelectWindow(WaybillNoDepartureActivity.this, deliveryLatitude, deliveryLongitude, deliveryAddress);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(imageView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Set before loadOrderDetails because its callback uses this context for Glide and the
        // status text.
        activityContext = WaybillNoDepartureActivity.this;
        titleView.setText("运单详情");
        // This drawable stays until the response either replaces it with the route image or with
        // the no-upload placeholder.
        Glide.with(this)
                .load(R.drawable.imgae_waybill_edit)
                .into(imageView);
        loadingDialog = util.createLoadingDialog(this); //初始化进度框
        // Mode 0 is Context.MODE_PRIVATE. The preferences must be opened before loadOrderDetails
        // reads the credentials from them.
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);
        // This must be assigned before loadOrderDetails sends it as ORDER_NO. It is null when the
        // starting intent lacks the WAYBILLNUMBER extra.
        waybillNumber = getIntent().getStringExtra("WAYBILLNUMBER");
        tools = new CommonTools(this);
        loadOrderDetails();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waybill_no_departure);
        // Injection must follow setContentView so the ids resolve. It must come before initData,
        // which writes to titleView and imageView.
        x.view().inject(this);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
