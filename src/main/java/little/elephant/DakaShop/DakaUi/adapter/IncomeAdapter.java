/*
 * Lists income and expense records from a JSON array, one row per object, showing its note,
 * creation time and signed amount. There is no header or click handling, and each row's tag is its
 * position.
 */
package little.elephant.DakaShop.DakaUi.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.ListHolder> {

    private JSONArray list;

    public IncomeAdapter(JSONArray list) {
        super();
        this.list = list;
    }

    @Override
    public IncomeAdapter.ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_income, parent, false);
        return new ListHolder(v);
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(list.optJSONObject(position));
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list.
        return list!=null?list.length():0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ListHolder extends RecyclerView.ViewHolder{
        TextView title_tv,time_tv,amount_tv;

        ListHolder(View itemView) {
            super(itemView);
            title_tv = itemView.findViewById(R.id.title_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            amount_tv = itemView.findViewById(R.id.amount_tv);
        }

        void setData(JSONObject data) {
            title_tv.setText(data.optString("note"));
            time_tv.setText(dateFormat(data.optLong("created_at")));
            // A type of 1 marks income with a plus sign. Any other value, including a missing
            // field read as 0, gets a minus. The amount is passed to Utils.convert2Point as a
            // string.
            if (data.optInt("type") == 1) {
                amount_tv.setText("+ ¥ " + Utils.convert2Point(data.optString("amount")));
            } else {
                amount_tv.setText("- ¥ " + Utils.convert2Point(data.optString("amount")));
            }
        }

        /**
         * created_at is in seconds, multiplied by 1000 as a long, then shown with the year in the
         * default time zone.
         */
        String dateFormat(long time) {
            Log.d("dateFormat","dateFormat："+time);
            Date date = new Date(time*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
            return sdf.format(date);
        }
    }

}
