/*
 * Shows route search results as list rows, one per route line, each with a start-navigation
 * button. The constructor or updateRoutes sets the list and route type, and updateRoutes also
 * redraws the list. getView fills in text only for DRIVING_ROUTE, reading congestion distance,
 * total distance and duration from each DrivingRouteLine. Each navigation button broadcasts a
 * "StartNavigation" intent carrying NaviParams.routeIndex rather than the row position.
 */
package cn.com.dorvotro.logistics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import support.kit.core.map.navi.NaviParams;

import cn.com.dorvotro.logistics.driver.R;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RouteLine2Adapter extends BaseAdapter {

    private List<? extends RouteLine> routeLines;
    private LayoutInflater inflater;
    private Context context;
    private Type routeType;
    /**
     * Cached size used for the "found N routes" text; the constructor and updateRoutes both reset
     * it.
     */
    private int count = 0;

    /**
     * Selects how getView reads each route; only DRIVING_ROUTE has display logic.
     */
    public enum Type {
        MASS_TRANSIT_ROUTE,
        TRANSIT_ROUTE,
        DRIVING_ROUTE,
        WALKING_ROUTE,
        BIKING_ROUTE
    }

    public RouteLine2Adapter(Context context, List<? extends RouteLine> list, Type type){
        routeLines = list;
        count = routeLines.size();
        inflater = LayoutInflater.from(context);
        this.routeType = type;
        Activity activity = (Activity)context;
        this.context = context;
    }

    /**
     * Swaps in a new non-null list and type together and redraws, so the switch in getView never
     * reads the old type against the new list.
     */
    public void updateRoutes(List<? extends RouteLine> list, Type type){
        routeLines = list;
        count = routeLines.size();
        this.routeType = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return routeLines.size();
    }

    @Override
    public Object getItem(int position){
        // Returns the position itself, not the RouteLine.
        return position;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent){
        ViewHolder viewHolder;
        Intent intent = new Intent();
        if(view == null){
            view = inflater.inflate(R.layout.item_route_line,null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        // The broadcast index comes from shared NaviParams, so every row's button sends the same
        // value.
        viewHolder.naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("StartNavigation");
                intent.putExtra("RountIndex", NaviParams.routeIndex);
                context.sendBroadcast(intent);
            }
        });
        switch (routeType){
            case DRIVING_ROUTE:
                // The cast requires that a DRIVING_ROUTE adapter holds only DrivingRouteLine
                // items.
                DrivingRouteLine drivingRouteLine= (DrivingRouteLine) routeLines.get(pos);
                viewHolder.lineNumView.setText("共找到" + count + "条线路，当前为第" + (pos + 1) + "条线路");
                int congestionDistance = drivingRouteLine.getCongestionDistance();
                viewHolder.jamDistanceView.setText("拥堵距离" + congestionDistance + "米");
                double distance = drivingRouteLine.getDistance();
                // Divides the distance by 1000 for the kilometre text: 12340 gives "12.34", and
                // 500 gives "0.50" because the pattern keeps one integer digit and two decimals.
                DecimalFormat dfDistance = new DecimalFormat("##0.00");
                viewHolder.distanceView.setText("共" + dfDistance.format(distance/1000) + "公里");
                int time = drivingRouteLine.getDuration();
                // Duration is treated as seconds. 5400 gives hours 1 and (5400 % 3600) / 60 = 30,
                // so "1小时30分钟". 1500 gives hours 0, so "25分钟". Leftover seconds are dropped by
                // integer division.
                int hours = time/3600;
                if(hours == 0){
                    viewHolder.timeView.setText("大约需要：" + time/60 + "分钟");
                }else{
                    viewHolder.timeView.setText("大约需要：" + hours + "小时" + (time%3600)/60 + "分钟");
                }
                break;
            default:
                break;
        }
        return view;
    }

    static class ViewHolder {

        @ViewInject(R.id.tvLineNum)
        TextView lineNumView;
        @ViewInject(R.id.tvTime)
        TextView timeView;
        @ViewInject(R.id.tvDistance)
        TextView distanceView;
        @ViewInject(R.id.tvJamDistance)
        TextView jamDistanceView;
        @ViewInject(R.id.btnStartNavi)
        Button naviButton;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
