/*
 * Binds a JSON array of goods to RecyclerView rows, with an optional header at position 0 that
 * shifts every data index by one. onCreateViewHolder picks one of two row layouts from the search
 * flag, and ListHolder.setData fills each row from one JSON object. xuanpin and the select
 * listener are read when a holder is built; the video listener and type are read on each bind. Row
 * clicks return adapter positions through onClick, while select clicks carry the data index as the
 * view tag.
 */
package little.elephant.DakaShop.DakaUi.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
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

/**
 * One instance is the click listener of every data row, so onClick relies only on the position
 * stored in the row's tag.
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ListHolder> implements View.OnClickListener {

    private JSONArray datas;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_HEADER = 0;
    private View mHeaderView;
    private OnRecycItemClickListener mItemClickListener;
    private View.OnClickListener mVideoClickListener;
    private View.OnClickListener mSelectClickListener;
    /**
     * A value of 1 shows the tlj field on the third line, and any other value shows the expect
     * field. Only the two-argument constructor sets it.
     */
    private int type = 0;
    /**
     * Set only by the boolean constructor. When true, rows show item_select wired to the select
     * listener and never show the video button.
     */
    private boolean xuanpin;
    private boolean search;

    public GoodsAdapter(JSONArray list) {
        super();
        datas = list;
        xuanpin = false;
        search = false;
    }

    public GoodsAdapter(JSONArray list, int type) {
        super();
        datas = list;
        xuanpin = false;
        search = false;
        this.type = type;
    }

    /**
     * The layout is chosen in onCreateViewHolder, so rows already created keep theirs while their
     * next bind uses the new flag.
     */
    public void setSearch(boolean search) {
        this.search = search;
    }

    public GoodsAdapter(JSONArray list, boolean xuanpin) {
        super();
        datas = list;
        this.xuanpin = xuanpin;
    }

    public void refreshLevel(){
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position, so with a header the first data item arrives as 1. The
        // header view never gets this listener.
        if (mItemClickListener != null) mItemClickListener.onItemClick((Integer) v.getTag());
    }

    public void setItemClickListener(OnRecycItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Read in the ListHolder constructor, so it reaches only rows created after it is set.
     */
    public void setSelectClickListener(View.OnClickListener listener) {
        mSelectClickListener = listener;
    }

    /**
     * Read on each bind. A null listener also hides the video button, whose tag is the row's
     * video_url.
     */
    public void setVideoClickListener(View.OnClickListener listener) {
        mVideoClickListener = listener;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // getItemCount adds a row for the header, and getItemViewType maps position 0 to it.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public ListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ListHolder(mHeaderView);
        }
        View v;
        if (search) v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_goods2, parent, false);
        else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_goods, parent, false);
        v.setOnClickListener(this);
        return new ListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListHolder holder, int position) {
        holder.itemView.setTag(position);
        // With a header, position 0 is not bound and position n shows datas[n - 1].
        if (mHeaderView == null) holder.setData(datas.optJSONObject(position), search, position);
        else if (position >= 1) holder.setData(datas.optJSONObject(position - 1), search, position);
    }

    @Override
    public int getItemCount() {
        if (mHeaderView == null){
            return datas!=null?datas.length():0;
        }
        return datas!=null?datas.length()+1:1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ListHolder extends RecyclerView.ViewHolder{
        TextView title,priceTv,endpriceTv,coupon,expect,volume,seller;
        View videoBtn,item_select;
        NetworkImageView pictureView;
        View couponView;

        ListHolder(View itemView) {
            super(itemView);
            // The header holder leaves every field null, and setData is never called for it.
            if (itemView == mHeaderView) return;
            title = itemView.findViewById(R.id.title);
            priceTv = itemView.findViewById(R.id.price);
            endpriceTv = itemView.findViewById(R.id.endprice);
            coupon = itemView.findViewById(R.id.coupon);
            expect = itemView.findViewById(R.id.expect);
            volume = itemView.findViewById(R.id.volume);
            seller = itemView.findViewById(R.id.seller);
            videoBtn = itemView.findViewById(R.id.video);
            pictureView = itemView.findViewById(R.id.picture);
            couponView = itemView.findViewById(R.id.couponView);
            item_select = itemView.findViewById(R.id.item_select);
            if (xuanpin) {
                item_select.setVisibility(View.VISIBLE);
                item_select.setOnClickListener(mSelectClickListener);
            } else {
                item_select.setVisibility(View.GONE);
            }
        }

        /**
         * Takes seconds since the epoch, widens them to milliseconds by long multiplication, and
         * formats month-day hour:minute in the default time zone.
         */
        String dateFormat(long time) {
            Log.d("dateFormat","dateFormat："+time);
            Date date = new Date(time*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
            return sdf.format(date);
        }

        void setData(JSONObject data,boolean search, int position) {
            SpannableString ss =  new SpannableString(" " + data.optString("title"));//空格填充使图标和文字方便点
            // This tag is the data index, unlike the row tag, which is the adapter position.
            if (mHeaderView == null) item_select.setTag(position);
            else item_select.setTag(position - 1);
            // is_pdd values 1 to 4 each pick an icon and win over is_tmall, which counts only when
            // is_pdd is none of them. Anything else keeps the default icon.
            int img = R.mipmap.taobao2;
            if (data.optInt("is_pdd")==1) img = R.mipmap.pdd2;
            else if (data.optInt("is_pdd")==2) img = R.mipmap.jd2;
            else if (data.optInt("is_pdd")==3) img = R.mipmap.wph2;
            else if (data.optInt("is_pdd")==4) img = R.mipmap.sn2;
            else if (data.optInt("is_tmall")==1) img = R.mipmap.tmail2;

            Drawable d =  MainApplication.context().getResources().getDrawable(img);
            // ImageSpan draws within the drawable's bounds, so they must be set for the icon to
            // show. The span covers the leading space at index 0.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ss.setSpan(new ImageSpan(d,  ImageSpan.ALIGN_BASELINE), 0,  1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(ss);//设置内容
            pictureView.setErrorImageResId(R.mipmap.default_box);
            pictureView.setDefaultImageResId(R.mipmap.default_box);
            String thumbUrl = data.optString("picture");
            // The tag holds the URL of the last bind, so a recycled row with the same picture
            // starts no new request.
            if (thumbUrl == null || !thumbUrl.equals(pictureView.getTag())) pictureView.setImageUrl(thumbUrl, MainApplication._mImageLoader());
            pictureView.setTag(thumbUrl);

            if (!xuanpin && mVideoClickListener != null && !TextUtils.isEmpty(data.optString("video_url"))) videoBtn.setVisibility(View.VISIBLE);
            else videoBtn.setVisibility(View.GONE);
            // Tag and listener are set even when the button is hidden, so a reused row never keeps
            // the previous item's URL.
            videoBtn.setTag(data.optString("video_url"));
            videoBtn.setOnClickListener(mVideoClickListener);
            // Precedence is last visit time, then a red note, then a count. optString gives a
            // numeric lastvisit as text, so any present value takes this branch.
            if (!TextUtils.isEmpty(data.optString("lastvisit"))) {
                volume.setTextColor(Color.parseColor("#A2A2A2"));
                long time = data.optLong("lastvisit");
                volume.setText("上次浏览："+dateFormat(time));
            } else if (!TextUtils.isEmpty(data.optString("note"))) {
                volume.setTextColor(Color.parseColor("#FF2020"));
                volume.setText(data.optString("note"));
            } else {
                volume.setTextColor(Color.parseColor("#A2A2A2"));
                String extra = "月销量 ";
                int volumeCount = data.optInt("volume");
                if (data.optInt("is_pdd")==2) extra = "评论数 ";
                // From 100000 up, integer division truncates: 123456 gives 12万. From 10000 up, one
                // decimal is kept: 12345 gives 1.2万. Smaller counts print as they are.
                if (volumeCount >= 100000) volume.setText(extra + volumeCount/10000 + "万");
                else if (volumeCount >= 10000) {
                    DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    volume.setText(extra + format.format(volumeCount/10000.0) + "万");
                }
                else volume.setText(extra + volumeCount);
            }
            if (type == 1)expect.setText("补贴：¥"+ Utils.convert2Point(data.optInt("tlj")));
            else expect.setText("预估佣金：¥"+ Utils.convert2Point(data.optInt("expect")));
            int couponValue = data.optInt("coupon_value");
            if (couponValue > 0) {
                coupon.setText(Utils.convertMax2Point(couponValue) + "元");
                couponView.setVisibility(View.VISIBLE);
            } else couponView.setVisibility(View.GONE);

            item_select.setSelected(data.optBoolean("selected"));
            // seller is the only view checked for null here, so a layout lacking R.id.seller still
            // binds.
            if (seller != null) seller.setText(data.optString("seller"));
            int price = data.optInt("price");
            int endprice = data.optInt("endprice");
            endpriceTv.setText("¥"+ Utils.convertMax2Point(endprice));
            // In search rows the original price is hidden when it equals endprice and is otherwise
            // struck through. Other rows get a label chosen by is_pdd with the same values as the
            // icon, but ignoring is_tmall.
            if (search) {
                if (price == endprice) priceTv.setVisibility(View.GONE);
                else {
                    priceTv.setVisibility(View.VISIBLE);
                    priceTv.setText("¥"+Utils.convertMax2Point(data.optInt("price")));
                    priceTv.setPaintFlags(priceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else if (data.optInt("is_pdd")==4) priceTv.setText("苏宁价 ¥"+Utils.convertMax2Point(price));
            else if (data.optInt("is_pdd")==3) priceTv.setText("唯品会价 ¥"+Utils.convertMax2Point(price));
            else if (data.optInt("is_pdd")==2) priceTv.setText("京东价 ¥"+Utils.convertMax2Point(price));
            else if (data.optInt("is_pdd")==1) priceTv.setText("拼多多价 ¥"+Utils.convertMax2Point(price));
            else priceTv.setText("淘宝价 ¥"+Utils.convertMax2Point(price));
        }
    }

}
