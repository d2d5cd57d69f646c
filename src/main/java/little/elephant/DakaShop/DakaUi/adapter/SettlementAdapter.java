/*
 * Feeds an ExpandableListView from a JSON array: each group object carries a title, a total and a
 * "list" array whose objects become the child rows. Group and child views are inflated once, then
 * reused through a holder kept in the view tag, so each bind only resets text. Money strings pass
 * through Utils.convert2Point behind a "¥" sign, and the two timestamps of each child are read as
 * seconds and shown as month-day hour:minute.
 */
package little.elephant.DakaShop.DakaUi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettlementAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Array of group objects; the adapter reads it on every call and keeps no copy.
     */
    private JSONArray data;

    public SettlementAdapter(Context context, JSONArray data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data.length();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group must carry a "list" array, since both the child count and getChild read it.
        return data.optJSONObject(i).optJSONArray("list").length();
    }

    @Override
    public Object getGroup(int i) {
        return data.optJSONObject(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return data.optJSONObject(i).optJSONArray("list").optJSONObject(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            // Reached only when there is no recycled view; attachToRoot is false because the list
            // adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_settlement_group, viewGroup, false);
            holder = new GroupViewHolder();
            holder.title_tv = view.findViewById(R.id.title_tv);
            holder.total_tv = view.findViewById(R.id.total_tv);
            view.setTag(holder);
        } else {
            // A recycled view already holds the holder stored when it was first inflated.
            holder = (GroupViewHolder) view.getTag();
        }

        JSONObject group = (JSONObject) getGroup(i);
        holder.title_tv.setText(group.optString("title"));
        holder.total_tv.setText("¥ " + Utils.convert2Point(group.optString("total")));
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_settlement, viewGroup, false);
            holder = new ChildViewHolder();
            holder.title_tv = view.findViewById(R.id.title_tv);
            holder.profit_tv = view.findViewById(R.id.profit_tv);
            holder.created_at_tv = view.findViewById(R.id.created_at_tv);
            holder.settement_at_tv = view.findViewById(R.id.settement_at_tv);
            holder.amount_tv = view.findViewById(R.id.amount_tv);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        JSONObject child = (JSONObject) getChild(i, i1);

        holder.title_tv.setText(child.optString("title"));
        holder.profit_tv.setText("¥ " + Utils.convert2Point(child.optString("expect")));
        // optLong gives 0 when the key is missing, which formats as the epoch start in the device
        // time zone.
        holder.created_at_tv.setText("创建日期" + dateFormat(child.optLong("order_created_at")));
        holder.settement_at_tv.setText("结算日期" + dateFormat(child.optLong("settlement_at")));
        holder.amount_tv.setText("订单金额¥" + Utils.convert2Point(child.optString("payment_amount")));
        return view;
    }


    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    private String dateFormat(long time) {
        Log.d("dateFormat", "dateFormat：" + time);
        // Server values are seconds, so they are scaled to milliseconds; for example 86400 becomes
        // 86,400,000 ms, shown as 01-02 00:00 in UTC.
        Date date = new Date(time * 1000);
        // The pattern leaves out year and seconds, so entries from different years with the same
        // day and minute print alike.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
        return sdf.format(date);
    }

    /**
     * Holds the group row's text views so findViewById runs only at inflation.
     */
    static class GroupViewHolder {
        TextView title_tv;
        TextView total_tv;
    }

    static class ChildViewHolder {
        TextView title_tv;
        TextView profit_tv;
        TextView created_at_tv;
        TextView settement_at_tv;
        TextView amount_tv;
    }
}
