/*
 * Loads one waybill's detail from the server and fills this screen with it, then offers sharing,
 * copying, calling, navigation and a settlement view. onCreate injects the views, and initData
 * reads the waybill number from the Intent before calling loadOrderDetail. That callback fills the
 * fields, records each image name in imageKeys and resolves every image to a local file through
 * loadImage and downloadImage. When downloadedCount reaches imageKeys.size(), message 5001 reveals
 * the image share button. For signed waybills (status 15 or more), loadDriverInfo runs and may
 * chain to loadFssWaybill, which uses the fssWaybillId that loadOrderDetail stored.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.AbnormalImageAdapter;
import cn.com.dorvotro.logistics.adapter.WaybillAdjustSimpleAdapter;
import cn.com.dorvotro.logistics.adapter.WaybillPicAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleDetailActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.PointInfo;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.ImageFileUtil;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.ImageDetailActivity;
import cn.com.dorvotro.logistics.view.MapSelectWindow;
import cn.com.dorvotro.logistics.view.MyGridView;
import cn.com.dorvotro.logistics.view.MyListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.sch.share.c_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 *  运单详情页
 */
public class WaybillRecordActivity extends BaseActivity
{
    //title的名字
    @ViewInject(R.id.tvTitle)
    TextView titleText;

    // 创建日期
    @ViewInject(R.id.tvStartTime)
    TextView startTimeText;

    //提货人名字、电话
    @ViewInject(R.id.tvTakeGoodPerson)
    TextView takeGoodPersonText;

    //提货地址
    @ViewInject(R.id.tvStartAddress)
    TextView startAddressText;

    //收货人名字、电话
    @ViewInject(R.id.tvRecGoodPerson)
    TextView recGoodPersonText;

    //收货地址
    @ViewInject(R.id.tvEndAddress)
    TextView endAddressText;

    //线路名称
    @ViewInject(R.id.tvStartLineAdd)
    TextView startLineAddText;

    //车型
    @ViewInject(R.id.tvCarType)
    TextView carTypeText;

    //司机名字、 电话
    @ViewInject(R.id.tvDriver)
    TextView driverText;

    //车牌号
    @ViewInject(R.id.tvCarNum)
    TextView carNumText;

    //状态
    @ViewInject(R.id.tvStatus)
    TextView statusText;

    //计划发车时间
    @ViewInject(R.id.tvDecTime)
    TextView decTimeText;

    //发车时间
    @ViewInject(R.id.tvReDecTime)
    TextView reDecTimeText;

    //托运单号
    @ViewInject(R.id.tvTransNum)
    TextView transNumText;

    //封车号
    @ViewInject(R.id.tvSealCarNo)
    TextView sealCarNoText;

    //待装车时间
    @ViewInject(R.id.tvHarborTime)
    TextView harborTimeText;

    //到达港口
    @ViewInject(R.id.tvArrPortTime)
    TextView arrPortTimeText;

    //到达港口 备注
    @ViewInject(R.id.tvArrPortRemark)
    TextView arrPortRemarkText;

    //在途时间
    @ViewInject(R.id.tvOnTheWayTime)
    TextView onTheWayTimeText;

    //卸车开始时间
    @ViewInject(R.id.tvStartDisTime)
    TextView startDisTimeText;

    //卸车结束时间
    @ViewInject(R.id.tvEndDisTime)
    TextView endDisTimeText;

    //签收时间
    @ViewInject(R.id.tvSignTime)
    TextView signTimeText;

    //送货数量
    @ViewInject(R.id.tvGoodNum)
    TextView goodNumText;

    //送货图片
    @ViewInject(R.id.ivPageOne)
    ImageView pageOneImage;

    //封车图片
    @ViewInject(R.id.ivShiFeng)
    ImageView shiFengImage;

    //解封图片
    @ViewInject(R.id.ivJieFeng)
    ImageView jieFengImage;

    //异常相关
    @ViewInject(R.id.rlUnusua)
    RelativeLayout unusualLayout;

    /***
     * 异常备注label
     */
    @ViewInject(R.id.tvThrow)
    TextView throwText;

    /***
     * 异常备注的图片列表控件
     */
    @ViewInject(R.id.gvGrid)
    MyGridView gridView;


    /**
     * Write-off marker, made visible only when the waybill's abnormal record has UNUSUAL_STATUS
     * equal to 1.
     */
    @ViewInject(R.id.ivWriteOff)
    ImageView writeOffImage;
    /**
     * 异常图片添加到这个适配器里
     */
    private AbnormalImageAdapter abnormalImageAdapter;

    /***
     * 单据图片
     */
    @ViewInject(R.id.gvGridOptial)
    MyGridView optionalGridView;

    /***
     * 送货凭证
     */
    @ViewInject(R.id.ivCarZhGood)
    ImageView carZhGoodImage;

    /**
     * Clicking it shares the text from buildShareText; showMapSelect also uses it as the parent
     * view that anchors the map popup.
     */
    @ViewInject(R.id.btnShareText)
    Button shareTextButton;

    /**
     * Placeholder shown while there are no document images; hidden once loadOrderDetail adds at
     * least one entry to picPaths.
     */
    @ViewInject(R.id.tvNoneImage)
    TextView noneImageText;

    /**
     * Made visible by handler message 5001 once every image in imageKeys has a local file;
     * clicking it calls shareImages.
     */
    @ViewInject(R.id.btnShareImage)
    Button shareImageButton;

    /**
     * Shown until message 5001 arrives, at which point it is hidden and the real image share
     * button takes its place.
     */
    @ViewInject(R.id.btnShareImageNone)
    Button shareImageNoneButton;

    /**
     * Title-bar button labelled for copying text; loadOrderDetail shows it only for status codes
     * 15 and above or -16.
     */
    @ViewInject(R.id.btnRight)
    Button rightButton;

    /**
     * 单据图片适配器
     */
    private WaybillPicAdapter waybillPicAdapter;
    /**
     * Full image URLs of the document images. waybillPicAdapter is built over this list in
     * initData and told to refresh after loadOrderDetail appends to it. Handler message 3 reads an
     * entry by the index in msg.arg1.
     */
    private List<String> picPaths = new ArrayList<>();

    // 运费
    @ViewInject(R.id.tvTransMoney)
    TextView transMoneyText;
    // 合计费用(其他费用合计)
    @ViewInject(R.id.tvToatlOtherMoney)
    TextView totalOtherMoneyText;
    // 合计金额（应收运费）
    @ViewInject(R.id.tvTotalMoney)
    TextView totalMoneyText;
    // 预付运费
    @ViewInject(R.id.tvPreMoney)
    TextView preMoneyText;
    // 调整费用合计
    @ViewInject(R.id.tvAdjustMoney)
    TextView adjustMoneyText;
    // 应收运费
    @ViewInject(R.id.tvReceiMoney)
    TextView receiMoneyText;
    // 调整费用名细
    @ViewInject(R.id.lvAdjustList)
    MyListView adjustListView;
    // 其他费用名细
    @ViewInject(R.id.lvOtherList)
    MyListView otherListView;
    // 对账单id
    @ViewInject(R.id.tvSettleNum)
    TextView settleNumText;

    /**
     * Settlement summary section, made visible only by showSettleLists.
     */
    @ViewInject(R.id.llSettle)
    LinearLayout settleLayout;

    /**
     * Clickable row that opens SettleDetailActivity with settleId; also made visible only by
     * showSettleLists.
     */
    @ViewInject(R.id.llSettleDetail)
    LinearLayout settleDetailLayout;

    /**
     * Set to this activity in initData, before any request callback reads it.
     */
    private Context context;
    /**
     * The user-info preferences. They hold the token, fss_id, phone, password and name used by the
     * requests and by the share text.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Order number taken from the "WAYBILLNUMBER" Intent extra and sent as ORDER_NO by
     * loadOrderDetail.
     */
    private String waybillNumber;
    /**
     * Filled from the "fss_id" field of the order detail; loadFssWaybill returns early while it is
     * empty.
     */
    private String fssWaybillId;
    /**
     * Statement id taken from pyaAccountBillId in loadFssWaybill; the settlement-detail click is
     * refused while it is empty.
     */
    private String settleId;
    /**
     * Starts empty and is replaced with SEALING_CODES, or "无" when that field is absent, before it
     * goes into the share text.
     */
    private String sealCode = "";

    /***
     * 提货人电话
     */
    private String takeGoodPhone;

    /***
     * 提货人姓名
     */
    private String takeGoodMan;

    /***
     * 收货人电话
     */
    private String recGoodPhone;

    /***
     * 收货人姓名
     */
    private String recGoodMan;

    /***
     * 收货地址经纬度
     */
    private String latitude;
    /**
     * Longitude of the first delivery end point, passed with latitude to MapSelectWindow.
     */
    private String longitude;
    /**
     * Province, city, district and detail address of the end point, plus its alias in parentheses;
     * used for display and for the map popup.
     */
    private String receiveAddress;
    /**
     * Maps an image slot key to the server file name. Keys are SEAL_CAR_IMG, EVIDENCE_IMG,
     * UNSEAL_CAR_IMG, ivPageOne and BillPage0, BillPage1 and so on; its size is the target that
     * downloadedCount must reach.
     */
    private Map<String, String> imageKeys = new HashMap<>();

    // 已存在本地的图片的路径集合
    private Map<String, String> localImagePaths = new HashMap<>();
    /**
     * Counts images that now have a local path, whether downloaded or found in the cache. Share is
     * enabled when it equals imageKeys.size().
     */
    private int downloadedCount;

    /**
     * One loading dialog shared by loadOrderDetail and loadFssWaybill; each result callback
     * dismisses it before parsing.
     */
    private MaterialDialog progressDialog;
    /**
     * Used by the phone-icon clicks to call the pickup or receiving contact.
     */
    private CommonTools commonTools;

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs
     * messages on the main thread's looper and may touch views. getHandler exposes it to other
     * components.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only what 5001 and 3 are handled; any other message is ignored.
            switch (msg.what)
            {
                // Sent by downloadImage or loadImage once the last image has a local path; swaps
                // the placeholder share button for the active one.
                case 5001:
                    shareImageButton.setVisibility(View.VISIBLE);
                    shareImageNoneButton.setVisibility(View.GONE);
                    break;
                // Opens a document image in ImageDetailActivity, with msg.arg1 as an index into
                // picPaths.
                case 3:
                    String imagePath = picPaths.get(msg.arg1);
                    // Server URLs are cut at "d/" and the tail is passed as the image name with
                    // type 1002. For example, ".../upload/a.jpg" gives "a.jpg" when the only "d/"
                    // is the one in "upload/". Other entries go through unchanged as local paths
                    // with type 1005.
                    if (imagePath.contains("http"))
                    {
                        String[] paths = imagePath.split("d/");
                        startActivity(new Intent(WaybillRecordActivity.this, ImageDetailActivity.class).putExtra("imagename", paths[1]).putExtra("imageType", 1002));
                    } else
                    {
                        startActivity(new Intent(WaybillRecordActivity.this, ImageDetailActivity.class).putExtra("imagename", imagePath).putExtra("imageType", 1005));
                    }
                    break;
            }
        }
    };

    /*
     *
     * 图片下载
     *
     * */
    private void downloadImage(Context context, final String imageKey, String imageName)
    {
        // An empty name would produce a URL ending in "upload/" and a folder path as the target,
        // so it is dropped here.
        if (TextUtils.isEmpty(imageName))
        {
            LogUtil.log("url不能为null");
            return;
        }
        String url = context.getString(R.string.server_imgurl) + "upload/" + imageName;
        // This is app-specific external storage, so no storage permission is needed; both folders
        // are created if missing.
        File mainPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File filePath = new File(mainPath + "/waybill");
        if (!mainPath.exists())
            mainPath.mkdirs();
        if (!filePath.exists())
            filePath.mkdirs();
        String path = filePath + "/" + imageName;
        // Rejects names that resolve outside the waybill folder. For example, "../x.jpg"
        // canonicalises to the pictures folder itself and fails the prefix test.
        if (!isInsideFolder(filePath, new File(path)))
        {
            LogUtil.log("图片名称无效");
            return;
        }
        RequestParams params = new RequestParams(url);
        // xUtils writes the response body straight to this path and hands that File to onSuccess.
        params.setSaveFilePath(path);
        x.http().get(params, new Callback.CommonCallback<File>()
        {
            @Override
            public void onCancelled(Callback.CancelledException arg0)
            {
                LogUtil.log("onCancelled ");
            }

            @Override
            public void onError(Throwable arg0, boolean arg1)
            {
                LogUtil.log("onError ");
                Log.d("运单图片下载", "-1失败");
            }

            @Override
            public void onFinished()
            {
                LogUtil.log("onFinished ");
            }

            @Override
            public void onSuccess(File arg0)
            {
                LogUtil.log("下载成功");
                // Only onSuccess records a path and increments the counter; onError and
                // onCancelled only log.
                localImagePaths.put(imageKey, arg0.getAbsolutePath());
                downloadedCount++;

                Log.d("运单图片下载", "0成功");
                Log.d("运单图片下载", downloadedCount + "--");

                // 图片全部下载完成后，开启分享功能
                if (downloadedCount == imageKeys.size())
                    handler.sendEmptyMessage(5001);
            }
        });
    }


    /**
     * Returns true only when the file's canonical path lies below folder. Adding the separator
     * stops a sibling such as ".../waybill2/a.jpg" from matching the prefix ".../waybill". Any
     * IOException while resolving counts as outside.
     */
    private boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Resolves one image to a local file. A cached copy found by ImageFileUtil is counted
     * immediately, on the calling thread; otherwise downloadImage fetches it in the background.
     * Both paths do the same completion check.
     */
    private void loadImage(String imageKey, String imageName)
    {
        if (!TextUtils.isEmpty(imageKey) && !TextUtils.isEmpty(imageName))
        {
            // 本地不存在，则进行下载
            if (!ImageFileUtil.hasWaybillFile(context, imageName, 0))
            {
                downloadImage(context, imageKey, imageName);
            } else
            {
                // 存在，则直接加入到本地文件集合中。
                File imageFile = ImageFileUtil.findWaybillFile(context, imageName, 0);
                // A cache report with no File returned leaves the image uncounted, so the share
                // button would not be enabled for this set.
                if (imageFile != null)
                {
                    localImagePaths.put(imageKey, imageFile.getAbsolutePath());
                    downloadedCount++;

                    Log.d("运单图片本地图片已放入集合", "成功");
                    Log.d("运单图片本地图片已放入集合", downloadedCount + "--");

                    // 图片全部下载完成后，开启分享功能
                    if (downloadedCount == imageKeys.size())
                        handler.sendEmptyMessage(5001);
                }
            }
        } else
            Log.e("downLoadImg", "imageKey、imageName不能为null");
    }

    // 获取司机角色
    private void loadDriverInfo()
    {
        // Both the token and fss_id come from the user preferences. If either is empty the method
        // returns without a request and without loading the settlement.
        String token = sharedPreferences.getString("token", "");
        String driverId = sharedPreferences.getString("fss_id", "");
        if (TextUtils.isEmpty(token))
        {
            LogUtil.log("token不能为空。");
            return;
        }
        if (TextUtils.isEmpty(driverId))
        {
            LogUtil.log("driver不能为空。");
            return;
        }
        String checkRoleUrl = getString(R.string.fss_server_url) + "fsssys/driver/" + driverId;
        RequestParams params = new RequestParams(checkRoleUrl);
        // The token is sent as a bearer-style Authorization header built from
        // AuthConstants.TOKEN_PREFIX.
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + token);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback()
        {
            @Override
            public void onResult(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code arrives as a string and is parsed to an int. A missing "data"
                    // object on the next lines throws JSONException, which the catch below logs.
                    int resposeCode = Integer.valueOf(jsonObject.getString("code"));
                    String msg = jsonObject.getString("msg");
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (resposeCode == 200)
                    {
                        // driverType falls back to 0 when absent, which suppresses the settlement
                        // load.
                        int driverType = Integer.valueOf(CommonTools.getJsonString(data, "driverType", "0"));
                        // 司机类型为 0、3、4 以外时加载结算信息
                        if (driverType != 0 && driverType != 3 && driverType != 4)
                        {
                            loadFssWaybill();
                        }
                        // The driver type is stored under the key "0"; commit writes synchronously
                        // on the main thread.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("fss_truck_team_id", CommonTools.getJsonString(data, "truckTeamId", ""));
                        editor.putInt("0", driverType);
                        editor.commit();
                    } else
                    {
                        Log.d("", "运单统计失败");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the settlement record for fssWaybillId and, only when it is allowed and complete,
     * fills the fee fields and the adjustment and other-fee lists. The checks run in order: is the
     * id present, did the request succeed, does a carrier type of 1 come with a driver role, and
     * is waybillStatus 3.
     */
    private void loadFssWaybill()
    {
        if (TextUtils.isEmpty(fssWaybillId))
        {
            Log.e("WaybillRecordActivity", "fss运单详情，运单id不能为空");
            return;
        }
        String getWaybillUrl = getString(R.string.fss_server_url) + "fsspya/waybill";
        getWaybillUrl = getWaybillUrl + "/" + fssWaybillId;
        RequestParams params = new RequestParams(getWaybillUrl);
        params.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + sharedPreferences.getString("token", ""));
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        // The shared progressDialog and its message are handed to util.requestWithDialog together
        // with this request.
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback()
        {
            @Override
            public void onResult(String result)
            {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String resposeCode = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (Integer.valueOf(resposeCode) == 200)
                    {
                        List<HashMap<String, String>> adjustmentList = new ArrayList<>();
                        List<HashMap<String, String>> otherFeeList = new ArrayList<>();
                        JSONObject data = jsonObject.getJSONObject("data");
                        int carrierType = Integer.valueOf(CommonTools.getJsonString(data, "carrierType", "0"));
                        // For carrierType 1 the figures are shown only when util.hasDriverRole
                        // approves; otherwise the section stays hidden.
                        if (carrierType == 1)
                        {
                            if (!util.hasDriverRole(WaybillRecordActivity.this))
                            {
                                return;
                            }
                        }
                        int waybillstatus = Integer.valueOf(CommonTools.getJsonString(data, "waybillStatus", "0"));
                        // Any waybillStatus other than 3, including a missing one that defaults to
                        // 0, leaves the settlement section hidden.
                        if (waybillstatus != 3)
                        {
                            return;
                        }
                        // 运费
                        transMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "transportFee", "0")));
                        // 合计费用(其他费用合计)
                        totalOtherMoneyText.setText(util.formatSignedYuan(CommonTools.getJsonString(data, "totalOtherFee", "0")));
                        // 合计金额（应收运费）
                        totalMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "totalFee", "0")));
                        // 预付运费
                        preMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "prepayment", "0")));
                        // 调整费用合计
                        adjustMoneyText.setText(util.formatSignedYuan(CommonTools.getJsonString(data, "totalAdjustFee", "0")));
                        // 应收运费
                        receiMoneyText.setText(util.formatYuan(CommonTools.getJsonString(data, "totalPayableFee", "0")));
                        // 对账单id
                        settleId = CommonTools.getJsonString(data, "pyaAccountBillId", "");
                        // settleId is stored as well as shown, because the llSettleDetail click
                        // needs it later.
                        settleNumText.setText(settleId);
                        // Each adjustment entry is flattened into a String map of all its keys,
                        // then sorted by dictType. "waybill_adjustment" goes to adjustmentList,
                        // "waybill_other_fee" goes to otherFeeList, and any other type is not
                        // listed.
                        JSONArray adjustmentJson = data.getJSONArray("adjustmentVoList");
                        for (int i = 0; i < adjustmentJson.length(); i++)
                        {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject js = adjustmentJson.getJSONObject(i);
                            for (Iterator iterator = js.keys(); iterator.hasNext(); )
                            {
                                String key = (String) iterator.next();
                                map.put(key, CommonTools.getJsonString(js, key, ""));
                            }

                            if (map.get("dictType").trim().equals("waybill_adjustment"))
                            {
                                adjustmentList.add(map);
                            } else if (map.get("dictType").trim().equals("waybill_other_fee"))
                            {
                                otherFeeList.add(map);
                            }
                        }
                        // Passed in the order other fees, then adjustments, matching the parameter
                        // order of showSettleLists.
                        showSettleLists(otherFeeList, adjustmentList);
                    } else
                    {
                        // On a non-200 code the server message is only logged; the section stays
                        // hidden.
                        Log.e("error", msg);
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Waybill STATUS from the order detail, 0 until that loads. It drives getStatusText,
     * util.setOrderStatusStyle and the copy-button checks.
     */
    private int statusCode;

    /**
     * Maps statusCode to the status label used in the share text. For example, 15, 16 and -16 all
     * give "已签收", 9 gives "已部分到达", and any unlisted code gives an empty string.
     */
    private String getStatusText()
    {
        switch (statusCode)
        {
            case -16:
            case 16:
            case 15:
                return "已签收";
            case 13:
                return "已部分签收";

            case 11:
                return "已到达";
            case 9:
                return "已部分到达";
            case 7:
                return "已提货";
            case 5:
                return "已部分提货";
            case 3:
                return "已发车";
            case 2:
                return "已接单";
            case 1:
                return "已派单";
            case -1:
                return "已取消";
            default:
                return "";
        }
    }

    /**
     * Requests the order detail with the stored phone and password and ORDER_NO, then fills the
     * screen, collects image keys and starts image resolution. Depending on status, it shows the
     * copy button and starts loadDriverInfo. A JSONException anywhere in parsing shows the generic
     * failure toast.
     */
    private void loadOrderDetail()
    {
        String httpUrl = getResources().getString(R.string.server_url) + "api/wlpt/cdsorder/orderDetails?";
        RequestParams params = new RequestParams(httpUrl);
        // Phone and order number travel as query parameters and the password as a body parameter;
        // a missing preference is passed as null.
        params.addQueryStringParameter("USERNAME", sharedPreferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", sharedPreferences.getString("password", null));
        params.addQueryStringParameter("ORDER_NO", waybillNumber);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        util.requestWithDialog(this, httpRequestHelper, progressDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback()
        {
            @Override
            public void onResult(String result)
            {
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String state = jsonObject.getString("state");
                    String message = jsonObject.getString("message");
                    // State "1" means success; any other state shows the server's message in a
                    // toast.
                    if ("1".equals(state))
                    {
                        JSONObject data = jsonObject.getJSONObject("data");
                        startTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(data, "CREATE_DATE", "")));
                        JSONArray orderList = data.getJSONArray("orderList");
                        String status = CommonTools.getJsonString(data, "REVIEWED_STATUS", "");
                        JSONArray tracelist = data.getJSONArray("tracelist");
                        JSONArray deliverList = data.getJSONArray("deliverList");
                        List<String> waybillStatus = new ArrayList<>();
                        String dispatchTime = CommonTools.getJsonString(data, "DISPATCH_TIME", "");
                        String realArrTime = CommonTools.getJsonString(data, "REAL_ARRIVE_TIME", "");
                        // Stored before the views are filled, because loadFssWaybill, reached
                        // later through loadDriverInfo, reads it.
                        fssWaybillId = CommonTools.getJsonString(data, "fss_id", "");

                        for (int i = 0; i < tracelist.length(); i++)
                        {
                            JSONObject json = tracelist.getJSONObject(i);
                            waybillStatus.add(CommonTools.getJsonString(json, "WAYBILL_STATUS", ""));
                        }

                        String orderNos = CommonTools.getJsonString(data, "ORDERNOS", "");
                        List<PointInfo> startPoints = new ArrayList<>();
                        List<PointInfo> endPoints = new ArrayList<>();
                        // With an empty deliverList no fields or images are filled, and statusCode
                        // keeps its earlier value, which is 0 on the first load.
                        if (deliverList.length() > 0)
                        {
                            for (int i = 0; i < tracelist.length(); i++)
                            {
                                JSONObject jsonObject1 = tracelist.getJSONObject(i);
                                if ("2".equals(CommonTools.getJsonString(jsonObject1, "WAYBILL_STATUS", "")))
                                {
                                    CommonTools.getJsonString(jsonObject1, "OPERATE_TIME", "");
                                }
                            }
                            // Each delivery point becomes a PointInfo. IS_FIRST equal to 1 puts it
                            // in startPoints, and any other value puts it in endPoints.
                            for (int i = 0; i < deliverList.length(); i++)
                            {
                                JSONObject jsonObject1 = deliverList.getJSONObject(i);
                                PointInfo info = new PointInfo();
                                info.setLatitude(CommonTools.getJsonString(jsonObject1, "LATITUDE", ""));
                                info.setLongitude(CommonTools.getJsonString(jsonObject1, "LONGITUDE", ""));
                                info.setProvince(CommonTools.getJsonString(jsonObject1, "PROVINCE", ""));
                                info.setCity(CommonTools.getJsonString(jsonObject1, "CITY", ""));
                                info.setDistrict(CommonTools.getJsonString(jsonObject1, "DISTRICT", ""));
                                info.setDetailsAddress(CommonTools.getJsonString(jsonObject1, "CONTACT_ADDRESS", ""));
                                info.setImgpath(CommonTools.getJsonString(jsonObject1, "EVIDENCE_IMG", ""));
                                info.setSealCarImgpath(CommonTools.getJsonString(jsonObject1, "SEAL_CAR_IMG", ""));
                                info.setDocumentImgpath(CommonTools.getJsonString(jsonObject1, "DOCUMENT_IMG", ""));
                                info.setLinkMan(CommonTools.getJsonString(jsonObject1, "CONTACT_NAME", ""));
                                info.setLinkPhone(CommonTools.getJsonString(jsonObject1, "CONTACT_MOBILE", ""));
                                info.setAlias(CommonTools.getJsonString(jsonObject1, "ADDR_ALIAS", ""));
                                info.setType(CommonTools.getJsonInt(jsonObject1, "TYPE", 0));
                                info.setSort(CommonTools.getJsonInt(jsonObject1, "SORT", 0));
                                info.setIsFirst(CommonTools.getJsonInt(jsonObject1, "IS_FIRST", 0));
                                info.setIsLast(CommonTools.getJsonInt(jsonObject1, "IS_LAST", 0));
                                info.setPointStatus(CommonTools.getJsonInt(jsonObject1, "POINT_STATUS", 0));
                                info.setDeliverId(CommonTools.getJsonString(jsonObject1, "DELIVER_ID", ""));
                                info.setWaybillnum(CommonTools.getJsonString(jsonObject1, "WAYBILL_NUMBER", ""));
                                info.setSignImgpath(CommonTools.getJsonString(jsonObject1, "SIGN_IMG", ""));
                                info.setOrderno(CommonTools.getJsonString(jsonObject1, "ORDER_NO", ""));
                                String orderNo = CommonTools.getJsonString(jsonObject1, "ORDER_NO", "");
                                // WAYBILL_ID is read from the top-level data object, so every
                                // point gets the same waybill id.
                                info.setWaybillid(CommonTools.getJsonString(data, "WAYBILL_ID", ""));
                                info.setREAL_ARRIVE_TIME(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject1, "REAL_ARRIVE_TIME", "")));
                                info.setTRANSPORT_TIME(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject1, "TRANSPORT_TIME", "")));
                                // Picks an operate time from the trace list. The first delivery
                                // point takes the first trace with status 7; later points take the
                                // first trace with status 9 or 11 and the same ORDER_NO.
                                // Waybillstatus is overwritten on every non-matching pass, so it
                                // ends as the status of the last trace visited before the match.
                                for (int j = 0; j < tracelist.length(); j++)
                                {
                                    JSONObject jsonObject2 = tracelist.getJSONObject(j);
                                    if (i == 0)
                                    {
                                        // 使用提货节点的操作时间
                                        if ("7".equals(CommonTools.getJsonString(jsonObject2, "WAYBILL_STATUS", "")))
                                        {
                                            info.setOperatetime(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject2, "OPERATE_TIME", "")));
                                            break;
                                        }
                                    } else
                                    {
                                        // 使用到达节点的操作时间
                                        if ("9".equals(CommonTools.getJsonString(jsonObject2, "WAYBILL_STATUS", ""))
                                                && orderNo.equals(CommonTools.getJsonString(jsonObject2, "ORDER_NO", "")))
                                        {
                                            info.setOperatetime(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject2, "OPERATE_TIME", "")));
                                            break;
                                        } else if ("11".equals(CommonTools.getJsonString(jsonObject2, "WAYBILL_STATUS", ""))
                                                && orderNo.equals(CommonTools.getJsonString(jsonObject2, "ORDER_NO", "")))
                                        {
                                            info.setOperatetime(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject2, "OPERATE_TIME", "")));
                                            break;
                                        }
                                    }
                                    info.setWaybillstatus(CommonTools.getJsonString(jsonObject2, "WAYBILL_STATUS", ""));
                                }

                                // Copies goods and fee details from the order whose order_no
                                // matches this point. The piece count shown uses that order's
                                // PIECE_NO and the waybill-level BOARD_NO, so a later matching
                                // point overwrites an earlier one.
                                for (int j = 0; j < orderList.length(); j++)
                                {
                                    JSONObject jsonObject2 = orderList.getJSONObject(j);

                                    if (orderNo.equals(CommonTools.getJsonString(jsonObject2, "order_no", "")))
                                    {
                                        goodNumText.setText(CommonTools.getJsonString(data, "BOARD_NO", "0")
                                                + "板 + " + CommonTools.getJsonString(jsonObject2, "PIECE_NO", "0")
                                                + "件");
                                        info.setPayway(CommonTools.getJsonString(jsonObject2, "pay_way", ""));
                                        info.setTotalcost(CommonTools.getJsonString(jsonObject2, "total_cost", ""));
                                        info.setBookingnote(CommonTools.getJsonString(jsonObject2, "bookingNoteNo", ""));
                                        info.setRemarks(CommonTools.getJsonString(jsonObject2, "remarks", ""));
                                        info.setTransportway(CommonTools.getJsonString(jsonObject2, "TRANSPORT_WAY", ""));
                                        info.setGoodsname(CommonTools.getJsonString(jsonObject2, "GOODS_NAME", ""));

                                        String type = CommonTools.getJsonString(jsonObject2, "GOODS_TYPE", "");
                                        String type2 = CommonTools.getJsonString(jsonObject2, "GOODS_TYPE_SECOND", "");
                                        String type3 = CommonTools.getJsonString(jsonObject2, "GOODS_TYPE_THIRD", "");
                                        info.setGoodstype(type);
                                        info.setGoodsweight(CommonTools.getJsonString(jsonObject2, "WEIGHT", ""));
                                        info.setWeightunit(CommonTools.getJsonString(jsonObject2, "WEIGHT_UNIT", "吨"));
                                        info.setGoodsvolume(CommonTools.getJsonString(jsonObject2, "VOLUMN", ""));
                                        info.setVolumeunit(CommonTools.getJsonString(jsonObject2, "VOLUMN_UNIT", "方"));
                                        info.setWorth(CommonTools.getJsonString(jsonObject2, "WORTH", "0"));
                                        info.setPieceno(CommonTools.getJsonString(jsonObject2, "PIECE_NO", ""));
                                        info.setPackagetype(CommonTools.getJsonString(jsonObject2, "PACKAGE_TYPE", "其他"));
                                        info.setOrdertype(CommonTools.getJsonString(jsonObject2, "order_type", ""));
                                        info.setSHIP_TIME_START(CommonTools.getJsonString(jsonObject2, "SHIP_TIME_START", ""));
                                        info.setIsInsuredtransport(CommonTools.getJsonString(jsonObject2, "is_insuredtransport", ""));
                                        info.setInsuredtransportCost(CommonTools.getJsonString(jsonObject2, "insuredtransport_cost", ""));
                                        info.setIsPaymentcollection(CommonTools.getJsonString(jsonObject2, "is_paymentcollection", ""));
                                        info.setPaymentcollectionCost(CommonTools.getJsonString(jsonObject2, "paymentcollection_cost", ""));
                                        info.setIsDelivery(CommonTools.getJsonString(jsonObject2, "is_delivery", ""));
                                        info.setDeliveryCost(CommonTools.getJsonString(jsonObject2, "delivery_cost", ""));

                                        info.setIsUnloading(CommonTools.getJsonString(jsonObject2, "is_unloading", ""));
                                        info.setIsUpstairs(CommonTools.getJsonString(jsonObject2, "is_upstairs", ""));
                                        info.setIsLoading(CommonTools.getJsonString(jsonObject2, "is_loading", ""));
                                    }
                                    // These three fields are set for every order entry, not just
                                    // the matching one, so the last entry in orderList decides
                                    // what is shown.
                                    startLineAddText.setText(CommonTools.getJsonString(jsonObject2, "line_name", ""));
                                    reDecTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject2, "REAL_DISPATCH_TIME", "")));
                                    signTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(jsonObject2, "REAL_SIGN_TIME", "")));
                                }

                                // 封车图片
                                if (CommonTools.getJsonString(jsonObject1, "IS_FIRST", "").trim().equals("1"))
                                {
                                    if (!CommonTools.getJsonString(jsonObject1, "SEAL_CAR_IMG", "").equals(""))
                                    {
                                        Glide.with(context).load(getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(jsonObject1, "SEAL_CAR_IMG", "")).into(shiFengImage);
                                        imageKeys.put("SEAL_CAR_IMG", CommonTools.getJsonString(jsonObject1, "SEAL_CAR_IMG", ""));
                                    }
                                    if (!CommonTools.getJsonString(jsonObject1, "EVIDENCE_IMG", "").equals(""))
                                    {
                                        Glide.with(context).load(getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(jsonObject1, "EVIDENCE_IMG", "")).into(carZhGoodImage);
                                        imageKeys.put("EVIDENCE_IMG", CommonTools.getJsonString(jsonObject1, "EVIDENCE_IMG", ""));
                                    }
                                }
                                // 解封图片
                                if (CommonTools.getJsonString(jsonObject1, "TYPE", "").trim().equals("2"))
                                {
                                    if (!CommonTools.getJsonString(jsonObject1, "UNSEAL_CAR_IMG", "").equals(""))
                                    {
                                        Glide.with(context).load(getString(R.string.server_imgurl) + "upload/" + CommonTools.getJsonString(jsonObject1, "UNSEAL_CAR_IMG", "")).into(jieFengImage);
                                        imageKeys.put("UNSEAL_CAR_IMG", CommonTools.getJsonString(jsonObject1, "UNSEAL_CAR_IMG", ""));
                                    } else
                                    {
                                        Glide.with(context).load(R.drawable.img_no_upload).into(jieFengImage);
                                    }
                                }

                                if (info.getIsFirst() == 1)
                                    startPoints.add(info);
                                else
                                    endPoints.add(info);
                            }


                            // Both a start and an end point are required. Otherwise the user sees
                            // a toast and the callback returns before the status checks, so the
                            // copy button stays hidden.
                            if (startPoints.isEmpty() || endPoints.isEmpty()) {
                                new CustomToast(WaybillRecordActivity.this).showMessage("获取信息失败！");
                                return;
                            }
                            // Only the first start point and the first end point are shown, even
                            // when the waybill has several.
                            PointInfo startPoint = startPoints.get(0);
                            PointInfo endPoint = endPoints.get(0);

                            takeGoodPersonText.setText(startPoint.getLinkMan()
                                    + "   " + startPoint.getLinkPhone());

                            takeGoodPhone = startPoint.getLinkPhone();
                            takeGoodMan = startPoint.getLinkMan();
                            String takeGoodAddress = startPoint.getProvince()
                                    + startPoint.getCity()
                                    + startPoint.getDistrict()
                                    + startPoint.getDetailsAddress();
                            // The alias is appended in parentheses when present. For example, an
                            // address "P C D street 1" with alias "A" becomes "P C D street 1(A)".
                            if (startPoint.getAlias() != null && !startPoint.getAlias().equals(""))
                                takeGoodAddress = takeGoodAddress
                                        + "(" + startPoint.getAlias() + ")";


                            // 设置地址地点
                            startAddressText.setText(takeGoodAddress);

                            recGoodPersonText.setText(endPoint.getLinkMan()
                                    + "   " + endPoint.getLinkPhone());

                            receiveAddress = endPoint.getProvince()
                                    + endPoint.getCity()
                                    + endPoint.getDistrict()
                                    + endPoint.getDetailsAddress();
                            if (endPoint.getAlias() != null && !endPoint.getAlias().equals(""))
                                receiveAddress = receiveAddress + "("
                                        + endPoint.getAlias() + ")";
                            endAddressText.setText(receiveAddress);

                            recGoodPhone = endPoint.getLinkPhone();
                            recGoodMan = endPoint.getLinkMan();

                            driverText.setText(CommonTools.getJsonString(data, "DriverName", "") + "   " + CommonTools.getJsonString(data, "DriverMobile", ""));
                            carNumText.setText(CommonTools.getJsonString(data, "CarNumber", ""));
                            carTypeText.setText(CommonTools.getJsonString(data, "CarType", ""));
                            sealCode = CommonTools.getJsonString(data, "SEALING_CODES", "无");
                            // STATUS defaults to "0" and is parsed to int; it then sets the status
                            // style and feeds the later button checks.
                            statusCode = Integer.valueOf(CommonTools.getJsonString(data, "STATUS", "0"));
                            util.setOrderStatusStyle(context, statusText, statusCode);
                            decTimeText.setText(CommonTools.getJsonString(data, "PLAN_DEPART_TIME", ""));
                            transNumText.setText(CommonTools.getJsonString(data, "BOOKINGNOTE_NUMBERS", ""));
                            sealCarNoText.setText(sealCode);
                            harborTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(data, "CREATE_DATE", "")));
                            arrPortTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(data, "REAL_ARRIVE_TIME", "")));
                            arrPortRemarkText.setText("");
                            String realdispatchTime = CommonTools.getJsonString(data, "DISPATCH_TIME", "");
                            String realSignTime = CommonTools.getJsonString(data, "REAL_ARRIVE_TIME", "");

                            // The in-transit duration is the difference between the
                            // REAL_ARRIVE_TIME and DISPATCH_TIME strings, in seconds, formatted by
                            // CommonTools.
                            onTheWayTimeText.setText(CommonTools.formatDuration(CommonTools.getTimeDiffSeconds(realSignTime, realdispatchTime)));
                            startDisTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(data, "UNLOADING_START_TIME", "")));
                            endDisTimeText.setText(util.formatDateTimeToMinute(CommonTools.getJsonString(data, "UNLOADING_END_TIME", "")));

                            latitude = endPoint.getLatitude();
                            longitude = endPoint.getLongitude();
                            // The abnormal section is reset to "无" and hidden first, so it shows
                            // only when the data carries a non-null waybillUNUSUAL object.
                            throwText.setText("无");
                            unusualLayout.setVisibility(View.GONE);
                            gridView.setVisibility(View.GONE);
                            if (data.has("waybillUNUSUAL") && !data.isNull("waybillUNUSUAL"))
                            {
                                JSONObject waybillunusual = data.getJSONObject("waybillUNUSUAL");
                                if (waybillunusual != null)
                                {
                                    unusualLayout.setVisibility(View.VISIBLE);
                                    throwText.setText(CommonTools.getJsonString(waybillunusual, "FOLLOW_REMARKS", "无"));
                                    String abnormalImage = CommonTools.getJsonString(waybillunusual, "UNUSUAL_IMG", "");
                                    if (!abnormalImage.equals(""))
                                    {
                                        // UNUSUAL_IMG is a comma-separated list of names, and each
                                        // name becomes one grid cell in AbnormalImageAdapter.
                                        String[] images = abnormalImage.split(",");
                                        abnormalImageAdapter = new AbnormalImageAdapter(WaybillRecordActivity.this, images);
                                        gridView.setVisibility(View.VISIBLE);
                                        gridView.setAdapter(abnormalImageAdapter);
                                    }
                                    int unusualStatus = Integer.valueOf(CommonTools.getJsonString(waybillunusual, "UNUSUAL_STATUS", ""));
                                    if (unusualStatus == 1)
                                    {
                                        writeOffImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The end point's sign image is shown on ivPageOne and recorded under
                            // the "ivPageOne" key, which the click handler uses to open it.
                            if (!endPoint.getSignImgpath().equals(""))
                            {
                                Glide.with(context).load(getString(R.string.server_imgurl) + "upload/" + endPoint.getSignImgpath()).into(pageOneImage);
                                imageKeys.put("ivPageOne", endPoint.getSignImgpath());
                            }



                            // 单据图片
                            String documentImagePaths = endPoint.getDocumentImgpath();
                            // Document images arrive comma-separated. For example, "a.jpg,b.jpg"
                            // yields BillPage0=a.jpg and BillPage1=b.jpg in imageKeys, plus two
                            // full URLs in picPaths, before the grid is refreshed.
                            if (!TextUtils.isEmpty(documentImagePaths))
                            {
                                String[] docPaths = documentImagePaths.split(",");
                                if (docPaths != null)
                                {
                                    for (int i = 0; i < docPaths.length; i++)
                                    {
                                        imageKeys.put("BillPage" + i, docPaths[i]);
                                        picPaths.add(getString(R.string.server_imgurl) + "upload/" + docPaths[i]);
                                    }
                                    waybillPicAdapter.notifyDataSetChanged();
                                    if (picPaths.size() > 0)
                                        noneImageText.setVisibility(View.GONE);
                                }
                            }

                            // Runs only after every imageKeys entry for this load has been added.
                            // Cache hits are counted at once inside loadImage, so adding keys
                            // later could let the count reach the size early and enable sharing
                            // too soon.
                            for (Map.Entry<String, String> item : imageKeys.entrySet())
                            {
                                if (!TextUtils.isEmpty(item.getValue()))
                                    loadImage(item.getKey(), item.getValue());
                            }
                        }
                        // Signed waybills get the copy-text button and the driver lookup, which
                        // may lead on to the settlement section.
                        if (statusCode >= 15)
                        {
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText("复制文本");
                            loadDriverInfo();
                        }
                        // Status -16 also gets the copy button, but without the driver and
                        // settlement requests.
                        if (statusCode == -16)
                        {
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText("复制文本");
                        }
                    } else
                    {
                        new CustomToast(WaybillRecordActivity.this).showMessage(message);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    new CustomToast(WaybillRecordActivity.this).showMessage("获取信息失败！");
                }
            }
        });
    }

    /**
     * Builds the multi-line share and clipboard text from the values already on screen, plus the
     * intent aliases and the stored driver name and phone. It reads the view texts, so it is only
     * meaningful after loadOrderDetail has filled them. The minute-precision times are re-parsed
     * to Unix seconds and reformatted in short form.
     */
    private String buildShareText()
    {
        String dateText = util.formatShortDate(util.parseMinuteToUnixSeconds(startTimeText.getText().toString()));
        return "【创建日期】" + dateText
                + "\r\n【托运单号】" + transNumText.getText().toString()
                + "\r\n【  封车号  】" + sealCode
                + "\r\n【  出发地  】" + getIntent().getStringExtra("WAYBILL_FROM_ALIAS")
                + "\r\n【  目的地  】" + getIntent().getStringExtra("WAYBILL_TO_ALIAS")
                + "\r\n【货物数量】" + goodNumText.getText().toString()
                + "\r\n【   状 态   】" + getStatusText()
                + "\r\n【   司 机   】" + sharedPreferences.getString("name", "")
                + "\r\n【联系电话】" + sharedPreferences.getString("phone", "")
                + "\r\n【  车牌号 】" + carNumText.getText().toString()
                + "\r\n【   车 型   】" + carTypeText.getText().toString()
                + "\r\n【发车时间】" + util.formatShortDateTime(util.parseMinuteToUnixSeconds(reDecTimeText.getText().toString()))
                + "\r\n【签收时间】" + util.formatShortDateTime(util.parseMinuteToUnixSeconds(signTimeText.getText().toString()))
                + "\r\n【异常备注】" + throwText.getText().toString();
    }

    private void initData()
    {
        // Fields are set before loadOrderDetail is called, because its callback uses context,
        // sharedPreferences, progressDialog and waybillPicAdapter.
        context = this;
        titleText.setText("运单详情");
        progressDialog = util.createLoadingDialog(WaybillRecordActivity.this);
        sharedPreferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        Intent intent = getIntent();
        waybillNumber = intent.getStringExtra("WAYBILLNUMBER");

        commonTools = new CommonTools(context);

        // The adapter is attached to the grid now, so the later notifyDataSetChanged in
        // loadOrderDetail refreshes a grid that is already bound.
        waybillPicAdapter = new WaybillPicAdapter(this, picPaths);
        optionalGridView.setAdapter(waybillPicAdapter);

        loadOrderDetail();
    }

    /**
     * The layout must be set and xUtils injection done before initData, which writes to the
     * injected views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waybill_record_detail);
        x.view().inject(this);
        initData();
    }

    /**
     * Registers the WeChat app id and secret with ShareSDK, passing ssoFlag as the BypassApproval
     * value. Image sharing passes "true" and text sharing passes "false".
     */
    private void setupWeChat(String ssoFlag)
    {
        HashMap<String, Object> wcmap = new HashMap<String, Object>();
        wcmap.put("AppId", getResources().getString(
                R.string.WX_appId));
        wcmap.put("AppSecret", getResources().getString(
                R.string.WX_secret));
        wcmap.put("BypassApproval", ssoFlag);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, wcmap);// 微信

    }

    /**
     * Reveals both settlement sections and binds each fee list to its own
     * WaybillAdjustSimpleAdapter.
     */
    private void showSettleLists(List<HashMap<String, String>> otherFeeList
            , List<HashMap<String, String>> adjustmentList)
    {
        settleLayout.setVisibility(View.VISIBLE);
        settleDetailLayout.setVisibility(View.VISIBLE);
        adjustListView.setAdapter(new WaybillAdjustSimpleAdapter(context, adjustmentList));
        otherListView.setAdapter(new WaybillAdjustSimpleAdapter(context, otherFeeList));
    }

    /**
     * Collects every non-empty local image path into a File array and hands it to c_2.a. The paths
     * are first joined with commas and then split again. For example, two stored paths give two
     * files, while none gives a single entry for the empty string, because splitting "" yields one
     * element.
     */
    private void shareImages()
    {
        setupWeChat("true");
        String localImagePathString = "";
        for (Map.Entry<String, String> key : localImagePaths.entrySet())
        {
            String imgPath = key.getValue();
            if (!imgPath.equals(""))
            {
                if (TextUtils.isEmpty(localImagePathString))
                {
                    localImagePathString = imgPath;
                } else
                {
                    localImagePathString += "," + imgPath;
                }
            }
        }
        String[] localImagePath = localImagePathString.split(",");
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("图片分享");
        oks.setImageArray(localImagePath);
        File[] files = new File[localImagePath.length];
        for (int i = 0; i < localImagePath.length; i++)
        {
            files[i] = new File(localImagePath[i]);
        }
        //不经过ShareSDK
        c_2.a(this, files);
    }

    /**
     * Shows the ShareSDK one-key share panel with the given text, after setting WeChat up with
     * BypassApproval "false".
     */
    private void shareText(String text)
    {
        setupWeChat("false");
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("运输状态分享");
        oks.setText(text);
        oks.show(context);
    }

    /**
     * Opens the map choice popup for the first end point's coordinates and address, anchored at
     * the bottom centre of the window with no offset.
     */
    private void showMapSelect()
    {
        MapSelectWindow menuWindow =
                new MapSelectWindow(WaybillRecordActivity.this
                        , latitude, longitude, receiveAddress);

        menuWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //显示窗口
        menuWindow.showAtLocation(
                shareTextButton,//要显示的父窗口，显示位置由下面的gravity和x、y控制
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, //layout在popupWindow中显示的位置
                0, 0 //x，y的偏移量
        );

    }

    /**
     * xUtils binds every listed view id to this method. Each case below opens, calls or shares
     * something; only the settlement row returns early.
     */
    @Event(value = {R.id.btnLeft, R.id.btnShareText
            , R.id.ivNav, R.id.ivPhone, R.id.ivTakeGoodPhone
            , R.id.ivPageOne, R.id.ivCarZhGood, R.id.ivShiFeng
            , R.id.ivJieFeng, R.id.btnShareImage, R.id.ivPageTwo
            , R.id.btnRight, R.id.llSettleDetail})
    private void click(View view)
    {
        switch (view.getId())
        {
            case R.id.btnLeft:
                // Backing out reports RESULT_CANCELED to any caller that started this screen for a
                // result.
                setResult(RESULT_CANCELED);
                finish();
                break;
            // Each image click opens the viewer only when a name for that slot was recorded in
            // imageKeys, and passes that name with type 1002.
            case R.id.ivPageOne:
                if (imageKeys.get("ivPageOne") != null && !imageKeys.get("ivPageOne").equals(""))
                {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imageKeys.get("ivPageOne")).putExtra("imageType", 1002));
                }
                break;
            case R.id.ivPageTwo:
                if (imageKeys.get("ivPageTwo") != null && !imageKeys.get("ivPageTwo").equals(""))
                {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imageKeys.get("ivPageTwo")).putExtra("imageType", 1002));
                }
                break;
            case R.id.ivCarZhGood:
                if (imageKeys.get("EVIDENCE_IMG") != null && !imageKeys.get("EVIDENCE_IMG").equals(""))
                {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imageKeys.get("EVIDENCE_IMG")).putExtra("imageType", 1002));
                }
                break;
            case R.id.ivJieFeng:
                if (imageKeys.get("UNSEAL_CAR_IMG") != null && !imageKeys.get("UNSEAL_CAR_IMG").equals(""))
                {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imageKeys.get("UNSEAL_CAR_IMG")).putExtra("imageType", 1002));
                }
                break;
            case R.id.ivShiFeng:
                if (imageKeys.get("SEAL_CAR_IMG") != null && !imageKeys.get("SEAL_CAR_IMG").equals(""))
                {
                    startActivity(new Intent(context, ImageDetailActivity.class).putExtra("imagename", imageKeys.get("SEAL_CAR_IMG")).putExtra("imageType", 1002));
                }
                break;
            // callPhone receives the contact name and phone taken from the first start point.
            case R.id.ivTakeGoodPhone:
                commonTools.callPhone(WaybillRecordActivity.this, takeGoodMan, takeGoodPhone);
                break;
            // Calls the first end point's contact, the receiving person.
            case R.id.ivPhone:
                commonTools.callPhone(WaybillRecordActivity.this, recGoodMan, recGoodPhone);
                break;
            case R.id.ivNav:
                showMapSelect();
                break;
            case R.id.btnShareText:
                shareText(buildShareText());
                break;
            // The button is visible only after message 5001, so by then every image in imageKeys
            // has a local path.
            case R.id.btnShareImage:
                shareImages();
                break;
            case R.id.btnRight:
                // Copies the same text used for sharing to the clipboard, then offers to switch to
                // WeChat.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", buildShareText());
                cm.setPrimaryClip(mClipData);
                showCopySuccessDialog();
                break;
            case R.id.llSettleDetail:
                // settleId stays empty until loadFssWaybill succeeds; in that case an alert is
                // shown instead of opening the detail screen.
                if (TextUtils.isEmpty(settleId))
                {
                    util.createAlertDialog(this, "对账单ID不能为空").show();
                    return;
                }
                startActivity(new Intent(this, SettleDetailActivity.class)
                        .putExtra("INTENT_PARAMS_STATEMENT_ID", settleId));
                break;
        }
    }

    /**
     * Exposes the main-thread handler so other components can post message 3, with arg1 as a
     * picPaths index, to open a document image.
     */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     * Confirms the copy. The positive button opens WeChat through util.openWeChat, and the
     * negative button has no callback of its own.
     */
    private void showCopySuccessDialog()
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("是否立刻跳转到微信？")
                .title("复制成功！")
                .titleColor(getResources().getColor(R.color.black_title))
                .backgroundColor(getResources().getColor(R.color.white))
                .contentColor(getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER)
                .negativeText("不用了")
                .positiveText("跳转到微信")
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        util.openWeChat(WaybillRecordActivity.this);
                    }
                })
                .build().show();
    }

    /**
     * Only delegates to the superclass; no requests or downloads are cancelled here.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Only delegates to the superclass; the data is loaded once in onCreate, not again on resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
