/*
 * Binds a driver's in-progress waybills, each a string map keyed by server field names, into rows
 * from mytasking_adapter. For each position, l wires the listeners, fills the text and then sets
 * button visibility, all from the same map and its integer STATUS. Buttons either start an
 * activity for result with request code 6002, passing the waybill number and usually the whole
 * map, or post a message with the map to MyTaskIngFragment's handler so the fragment can act.
 * Status decides which actions are visible and, for statuses 3 to 10, whether an arrival-time
 * warning is shown.
 */
package cn.com.dorvotro.logistics.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.MyTask.AbnormalReportActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.CancelTaskAcitivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.FillInExpensesActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.SignForActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.StartTaskActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillNoDepartureActivity;
import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.fragment.MyTaskIngFragment;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.ImageDetailTransActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyTaskIngAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {

    private List<Map<String,String>> items;
    private Activity activity;
    private MyTaskIngFragment fragment;

    /**
     * A null list becomes an empty one, so z returns 0 instead of throwing.
     */
    public MyTaskIngAdapter(Activity activity, MyTaskIngFragment fragment, List<Map<String, String>> list) {
        this.activity = activity;
        this.fragment = fragment;
        if(list!=null)
            this.items = list;
        else
            this.items = new ArrayList<>();
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, final int position) {
        final MyTaskIngViewHolder myTaskIngViewHolder = (MyTaskIngViewHolder) holder;
        setBindClickListener(myTaskIngViewHolder,position);
        setBindData(myTaskIngViewHolder,position);
        // Visibility is decided last; listeners are attached to every button regardless of status,
        // and only the visible ones can be tapped.
        setButtonStatus(myTaskIngViewHolder,position);
    }

    private void setButtonStatus(MyTaskIngViewHolder viewHolder,int position) {
        // Every action is hidden first because holders are reused, and then only the ones for this
        // status are shown again; without this reset, buttons from a previously bound row would
        // stay visible.
        viewHolder.signForButton.setVisibility(View.GONE);
        viewHolder.writeButton.setVisibility(View.GONE);
        viewHolder.arriveButton.setVisibility(View.GONE);
        viewHolder.errorButton.setVisibility(View.GONE);
        viewHolder.sendCarButton.setVisibility(View.GONE);
        viewHolder.cancelText.setVisibility(View.GONE);
        Map<String, String> map = items.get(position);
        // STATUS must parse as an integer, otherwise binding throws NumberFormatException.
        int status = Integer.valueOf(map.get("STATUS"));
        if (status != 16 && status != 17) {
            // 只要不是在交易撤单以及已经撤单状态下，都可以点异常状态
            viewHolder.errorButton.setVisibility(View.VISIBLE);
        }
        // Statuses other than 2, 3 and 11 keep only the error button, and statuses 16 and 17 show
        // no action at all.
        switch (status){
            case 2:// 待发车
                // Status 2 shows the cancel link and the send-car button; what that button does is
                // chosen by WAYBILL_TYPE inside its listener.
                viewHolder.cancelText.setVisibility(View.VISIBLE);
                if(Integer.valueOf(map.get("WAYBILL_TYPE"))==5)
                    viewHolder.sendCarButton.setVisibility(View.VISIBLE);
                else
                    viewHolder.sendCarButton.setVisibility(View.VISIBLE);
                break;
           case 3:
               // Status 3 offers the arrive action in addition to the error button.
               viewHolder.arriveButton.setVisibility(View.VISIBLE);
               break;
           case 11:
               // For status 11, type 5 waybills get the expense button when ISSOCIALDRIVER is -1,
               // 0, 1, 2, 3 or 4, and nothing for other values; any other type gets the sign-for
               // button. ISSOCIALDRIVER must be present and numeric here, because it is parsed for
               // each comparison.
               if(Integer.valueOf(map.get("WAYBILL_TYPE"))==5){
                   if(Integer.valueOf(map.get("ISSOCIALDRIVER"))==0|| Integer.valueOf(map.get("ISSOCIALDRIVER"))==3
                   || Integer.valueOf(map.get("ISSOCIALDRIVER"))==4 || Integer.valueOf(map.get("ISSOCIALDRIVER"))==-1
                   ||Integer.valueOf(map.get("ISSOCIALDRIVER"))==1 || Integer.valueOf(map.get("ISSOCIALDRIVER"))==2){

                       viewHolder.writeButton.setVisibility(View.VISIBLE);
                   }

               }
               else
                  viewHolder.signForButton.setVisibility(View.VISIBLE);
               break;
        }
    }

    private void setBindData(MyTaskIngViewHolder myTaskIngViewHolder,int position){
        Map<String, String> map = items.get(position);

        myTaskIngViewHolder.startAddressText.setText(util.getFromCity(map));
        myTaskIngViewHolder.endAddressText.setText(util.getToCity(map));

        // STATUS is parsed again here, independently of setButtonStatus, to pick the status label
        // style.
        int status = Integer.valueOf((String) map.get("STATUS"));
        util.setOrderStatusStyle(activity, myTaskIngViewHolder.statusText, status);
        // Planned times come from the LOADTIME and needArriveTime keys; updateAlertTime reads its
        // required time from the NEED_ARRIVE_TIME key instead.
        myTaskIngViewHolder.planSendTimeText.setText(util.formatChineseDateTime((String) map.get("LOADTIME")));
        myTaskIngViewHolder.planArrTimeText.setText(util.formatChineseDateTime((String) map.get("needArriveTime")));
        myTaskIngViewHolder.transNumText.setText((String) map.get("BOOKINGNOTE_NUMBERS"));
        // The goods line is built as length | weight | volume, writing 0 for any missing field;
        // for example, line_car_type "9.6", an empty LoadWeight and Volumn "40" give "9.6M | 0吨 |
        // 40方".
        String carString = "";
        if (TextUtils.isEmpty((String) map.get("line_car_type"))) {
            carString += "0M | ";
        } else {
            carString += map.get("line_car_type") + "M | ";
        }
        if (TextUtils.isEmpty((String) map.get("LoadWeight"))) {
            carString += "0吨 | ";
        } else {
            carString += map.get("LoadWeight") + "吨 | ";
        }
        if (TextUtils.isEmpty((String) map.get("Volumn"))) {
            carString += "0方";
        } else {
            carString += map.get("Volumn") + "方";
        }
        myTaskIngViewHolder.goodsText.setText(carString);
        updateAlertTime(myTaskIngViewHolder,map);


    }
    private void updateAlertTime(MyTaskIngViewHolder myTaskIngViewHolder, Map<String,String> map){
        // The text is cleared first so a reused holder does not keep an earlier row's warning; the
        // text colour is set only when a warning is written.
        myTaskIngViewHolder.alertTimeText.setText("");
        int status = Integer.valueOf((String) map.get("STATUS"));
        // Only statuses 3 to 10 get a time check; every other status leaves the text empty.
        if(status>=3 && status< 11){
            String needArrivaTime = map.get("NEED_ARRIVE_TIME");
            String travelTime = map.get("travel_time");
            String depTime = map.get("DISPATCH_TIME");
            if (TextUtils.isEmpty(needArrivaTime) && TextUtils.isEmpty(travelTime)) {
                return;//如果这两个数据都为空，那么就不要进行计算
            }
            if (TextUtils.isEmpty(needArrivaTime)) {
                //如果时间没有，但是时长却有
                if (TextUtils.isEmpty(depTime)) {
                    //没有发车时间，也不计算
                    return;
                }
                long depTimeStamp = Long.valueOf(util.toUnixSecondsString(depTime));//发车时间
                // travel_time is read as hours and may be fractional; the result in seconds is
                // truncated by longValue, and a non-numeric value throws.
                long travelTimeStamp = Double.valueOf(Double.valueOf(travelTime) * 60 * 60).longValue();//行程时间（秒）
                // For example, a dispatch at Unix second 1,700,000,000 with travel_time "2.5" adds
                // 2.5 × 3600 = 9000 seconds to give 1,700,009,000, which is then formatted back
                // into a date string.
                needArrivaTime =util.formatUnixTime( (depTimeStamp + travelTimeStamp));//到达时间
                LogUtil.log("日期为_" + needArrivaTime);
            }
            // The current time is formatted as yyyy-MM-dd HH:mm:ss and passed with needArrivaTime
            // to CommonTools, and the code treats the returned value as the remaining seconds.
            long differenceOfTime = CommonTools.getTimeDiffSeconds(needArrivaTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            //剩余时间
            differenceOfTime = differenceOfTime / 60;//转为分钟
            // Integer division truncates the result: 1799 seconds becomes 29 minutes and shows the
            // orange warning, 1800 becomes 30 and shows nothing, and 59 becomes 0 and falls
            // through to the late message.
            if(differenceOfTime > 0){//如果剩余时间大于0
                if (differenceOfTime < 30) {
                    myTaskIngViewHolder.alertTimeText.setText("距要求到达时间还剩"+differenceOfTime+"分钟");
                    myTaskIngViewHolder.alertTimeText.setTextColor(activity.getResources().getColor(R.color.text_orange_yellow));
                }
            }
            else{
                myTaskIngViewHolder.alertTimeText.setText("您未按时到达目的地");
                myTaskIngViewHolder.alertTimeText.setTextColor(activity.getResources().getColor(R.color.red));
            }
        }

    }

    private void setBindClickListener(MyTaskIngViewHolder holder, final int position) {
        // item and status are captured at bind time, so each listener acts on the map and status
        // this row was bound with.
        final Map<String, String> item = items.get(position);

        final int status = Integer.valueOf((String) item.get("STATUS"));
        //取消按钮
        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CancelTaskAcitivity.class);
                intent.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                // The cast to Serializable requires the runtime map to implement Serializable;
                // otherwise the click throws ClassCastException.
                intent.putExtra("WAYBILLDATA", (Serializable) item);
                // Every activity started from this adapter uses request code 6002, so all their
                // results come back under that one code.
                activity.startActivityForResult(intent, 6002);
            }
        });
        //签收按钮
        holder.signForButton.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                Intent intent = new Intent(activity, SignForActivity.class);
                intent.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                intent.putExtra("WAYBILLDATA", (Serializable) item);
                activity.startActivityForResult(intent, 6002);
            }

            @Override
            protected void onRapidClick() {

            }
        });
        holder.sendCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on WAYBILL_TYPE: type 2 posts message 5099 and type 5 posts
                // 6003, both carrying the map, while any other type opens StartTaskActivity for
                // result.
                if(Integer.valueOf(item.get("WAYBILL_TYPE"))==2){
                    Message message = Message.obtain();
                    message.what = 5099;
                    message.obj = item;
                    fragment.getHandler().sendMessage(message);
                }
                //确定送车运单
                else if(Integer.valueOf(item.get("WAYBILL_TYPE"))==5){
                    Message message = Message.obtain();
                    message.what = 6003;
                    message.obj = item;
                    fragment.getHandler().sendMessage(message);
                }else{
                    //确定发车
                    Intent intent = new Intent(activity, StartTaskActivity.class);
                    intent.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                    intent.putExtra("WAYBILLDATA", (Serializable) item);
                    activity.startActivityForResult(intent, 6002);
                }

            }
        });
        //异常上报按钮
        holder.errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AbnormalReportActivity.class);
                intent.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                intent.putExtra("WAYBILLDATA", (Serializable) item);
                activity.startActivityForResult(intent, 6002);
            }
        });
        //到卸毕
        holder.arriveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                // The arrive action only posts message 6001 with the map and leaves the rest of
                // the work to the fragment.
                message.what = 6001;
                message.obj = item;
                fragment.getHandler().sendMessage(message);
            }
        });
        //填写费用
        holder.writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FillInExpensesActivity.class);
                intent.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                // Only the waybill number is passed here, while the other screens started from
                // this adapter also receive the map.
                activity.startActivityForResult(intent, 6002);
            }
        });
        //导航
        holder.navigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                // Navigation posts handler message 6002, the same number used as the activity
                // request code, but here it is a message to the fragment.
                message.what = 6002;
                message.obj = item;
                fragment.getHandler().sendMessage(message);
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 opens the not-departed screen, higher statuses open the record screen
                // with the city labels, and statuses below 2 do nothing on tap.
                if (status == 2) {
                    Intent intent2 = new Intent(activity, WaybillNoDepartureActivity.class);
                    intent2.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                    activity.startActivityForResult(intent2, 6002);
                } else if (status > 2) {
                    Intent intent2 = new Intent(activity, WaybillRecordActivity.class);
                    intent2.putExtra("WAYBILLNUMBER", item.get("WAYBILL_NUMBER"));
                    intent2.putExtra("WAYBILL_FROM_ALIAS", util.getFromCity(item));
                    intent2.putExtra("WAYBILL_TO_ALIAS", util.getToCity(item));
                    activity.startActivityForResult(intent2, 6002);
                }
            }
        });
        //填写示例
        holder.fillInExampleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String imgPath = item.get("line_img_norm");
                // When line_img_norm is missing or empty, an alert dialog is shown instead of
                // opening the image screen.
                if (!TextUtils.isEmpty(imgPath)) {
                    Intent intent = new Intent(activity, ImageDetailTransActivity.class).putExtra("imagename", imgPath)
                            .putExtra("imageType", 1002);
                    activity.startActivity(intent);
                } else {
                    util.createAlertDialog(activity, "此运单没有填写指引。").show();
                }
            }

        });

    }

    @Override
    public RecyclerView.ViewHolder n(ViewGroup viewGroup, int i) {
        // Each row inflates mytasking_adapter into the parent without attaching it; the view type
        // argument i is not used.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.mytasking_adapter, viewGroup, false);
        MyTaskIngViewHolder myTaskIngViewHolder = new MyTaskIngViewHolder(itemView);
        return myTaskIngViewHolder;
    }

    @Override
    public int z() {
        // The count is the size of the list from the constructor, which is never null.
        return items.size();
    }

    class MyTaskIngViewHolder extends RecyclerView.ViewHolder {
        private TextView transNumText;
        private TextView startAddressText;
        private TextView endAddressText;
        private TextView statusText;
        private TextView planSendTimeText;
        private TextView planArrTimeText;
        private TextView alertTimeText;

        private TextView goodsText;
        private TextView cancelText;

        private Button errorButton;
        private Button signForButton;
        private Button arriveButton;
        private Button writeButton;
        private Button sendCarButton;

        private LinearLayout navigationLayout;
        private LinearLayout contentLayout;
        private LinearLayout fillInExampleLayout;

        /**
         * Each view is looked up once per holder; binding then only changes text, colour,
         * visibility and listeners.
         */
        public MyTaskIngViewHolder(View view) {
            super(view);
            transNumText = (TextView) view.findViewById(R.id.tvTransNum);
            startAddressText = (TextView) view.findViewById(R.id.tvStartAddSmp);
            endAddressText = (TextView) view.findViewById(R.id.tvEndAddSmp);
            //状态
            statusText = (TextView) view.findViewById(R.id.tvStatus);
            //运输相关信息
            planSendTimeText = (TextView) view.findViewById(R.id.tvPlanSendCarTime);
            planArrTimeText = (TextView) view.findViewById(R.id.tvPlanArrTime);
            alertTimeText = (TextView) view.findViewById(R.id.tvAlertTime);
            goodsText = (TextView) view.findViewById(R.id.tvGoods);
            //取消
            cancelText = (TextView) view.findViewById(R.id.tvCancel);
            //异常上报
            errorButton = (Button) view.findViewById(R.id.btnError);
            //功能按钮
            signForButton = (Button) view.findViewById(R.id.btnSignfor);
            arriveButton = (Button) view.findViewById(R.id.btnArrive);
            writeButton = (Button) view.findViewById(R.id.btnWrite);
            sendCarButton = (Button) view.findViewById(R.id.btnSendCar);
            //导航按钮
            navigationLayout = (LinearLayout) view.findViewById(R.id.LlNavgation);

            LinearLayout planDepDateLayout = (LinearLayout) view.findViewById(R.id.llPlanDepDate);
            LinearLayout planArrLayout = (LinearLayout) view.findViewById(R.id.llPlanArr);
            contentLayout = (LinearLayout) view.findViewById(R.id.llView);

            //填写示例
            fillInExampleLayout = (LinearLayout) view.findViewById(R.id.llFillInExample);

        }
    }
}
