/*
 * Lists orders from a JSON array and labels each one by comparing the uid given at construction
 * with the order's parent and grandpa fields. ListHolder.setData picks the store icon and loads
 * the picture. It chooses the time line from settlement or creation time, and the reward line from
 * order and settlement status. Row clicks come back through onClick with the row position stored
 * in the tag.
 */
package little.elephant.DakaShop.DakaUi.adapter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.android.volley.toolbox.NetworkImageView;
import little.elephant.DakaShop.DakaUi.utils.OnRecycItemClickListener;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ListHolder> implements View.OnClickListener {

    private JSONArray list;
    /**
     * Compared with equals on every bind, so it must not be null.
     */
    private String uid;
    private OnRecycItemClickListener mItemClickListener;

    public OrdersAdapter(JSONArray list,String uid) {
        super();
        this.list = list;
        this.uid = uid;
    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_orders, parent, false);
        v.setOnClickListener(this);
        return new ListHolder(v);
    }

    public void setItemClickListener(OnRecycItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(list.optJSONObject(position), position);
    }

    @Override
    public int getItemCount() {
        return list!=null?list.length():0;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in onBindViewHolder. There is no header, so it
        // equals the data index.
        if (mItemClickListener != null) mItemClickListener.onItemClick((Integer) v.getTag());
    }

    @Override
    public long getItemId(int position) {
        // Each position is used as its own id, and every call is logged at error level.
        Log.e("OrdersAdapter","OrdersAdapter:"+position);
        return position;
    }

    class ListHolder extends RecyclerView.ViewHolder{
        TextView titleTv,source_tag,create_at,spendTv,awardTv;
        NetworkImageView picture;

        ListHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.picture);
            titleTv = itemView.findViewById(R.id.titleTv);
            source_tag = itemView.findViewById(R.id.source_tag);
            create_at = itemView.findViewById(R.id.create_at);
            spendTv = itemView.findViewById(R.id.spendTv);
            awardTv = itemView.findViewById(R.id.awardTv);
        }

        String dateFormat(long time) {
            Log.d("dateFormat","dateFormat："+time);
            Date date = new Date(time*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
            return sdf.format(date);
        }

        void setData(JSONObject data,long position) {
            SpannableString ss =  new SpannableString(" " + data.optString("title"));//空格填充使图标和文字方便点
            // Here is_tmall == 1 is tested before is_pdd, the reverse of the goods list order, so
            // an entry with both shows the is_tmall icon.
            int img = R.mipmap.taobao2;
            if (data.optInt("is_tmall")==1) img = R.mipmap.tmail2;
            else if (data.optInt("is_pdd")==1) img = R.mipmap.pdd2;
            else if (data.optInt("is_pdd")==2) img = R.mipmap.jd2;
            else if (data.optInt("is_pdd")==3) img = R.mipmap.wph2;
            else if (data.optInt("is_pdd")==4) img = R.mipmap.sn2;
            Drawable d =  MainApplication.context().getResources().getDrawable(img);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTv.setText(ss);
            picture.setErrorImageResId(R.mipmap.default_box);
            picture.setDefaultImageResId(R.mipmap.default_box);
            // The position is appended as a query parameter, so the same picture at two positions
            // yields two different URLs. The ImageLoader therefore keeps two separate cache
            // entries and makes two requests.
            picture.setImageUrl(data.optString("pic")+"?i="+position, MainApplication._mImageLoader());

            // The parent match is tested first and wins if uid also equals grandpa. Each of the
            // three labels gets its own enabled/selected pair: false/false, true/true and
            // true/false.
            if (uid.equals(data.optString("parent"))) {
                source_tag.setText("徒弟");
                source_tag.setEnabled(false);
                source_tag.setSelected(false);
            } else if (uid.equals(data.optString("grandpa"))) {
                source_tag.setText("徒孙");
                source_tag.setEnabled(true);
                source_tag.setSelected(true);
            } else {
                source_tag.setText("自己");
                source_tag.setEnabled(true);
                source_tag.setSelected(false);
            }

            // A positive settlement_at shows the receipt time, and zero or missing falls back to
            // the order creation time.
            long settlement = data.optLong("settlement_at");
            if (settlement > 0) create_at.setText("收货时间：" + dateFormat(settlement));
            else {
                long created_at = data.optLong("order_created_at");
                create_at.setText("下单时间：" + dateFormat(created_at));
            }
            spendTv.setText("消费金额：¥"+ Utils.convert2Point(data.optString("payment_amount")));
            // An order_status of -1 overrides everything. Otherwise a settlement_status of 1 shows
            // the paid reward and any other value the estimate, both taken from the expect field.
            if (data.optInt("order_status") == -1) awardTv.setText("失效订单");
            else if (data.optInt("settlement_status") == 1) awardTv.setText("已发奖励：¥"+ Utils.convert2Point(data.optString("expect")));
            else awardTv.setText("奖励预估：¥"+ Utils.convert2Point(data.optString("expect")));
        }
    }

}
