/*
 * Binds a JSON array of image entries to full-width RecyclerView rows, with an optional header at
 * position 0. Each row loads its picture through the shared Volley ImageLoader from the url field,
 * or from the pic field when url is empty. It then resizes the row height from the entry's stated
 * width and height. The adapter has no click handling.
 */
package little.elephant.DakaShop.DakaUi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageAdaper extends RecyclerView.Adapter<ImageAdaper.ListHolder> {

    private JSONArray datas;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_HEADER = 0;
    private View mHeaderView;

    public ImageAdaper(JSONArray list) {
        super();
        datas = list;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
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

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ListHolder(mHeaderView);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image, parent, false);
        return new ListHolder(v);
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        holder.itemView.setTag(position);
        // For the header, position - 1 is -1. optJSONObject returns null for it, and setData
        // returns before touching the data.
        if (mHeaderView == null) holder.setData(datas.optJSONObject(position));
        else holder.setData(datas.optJSONObject(position - 1));
    }

    @Override
    public int getItemCount() {
        if (mHeaderView == null){
            return datas!=null?datas.length():0;
        }else {
            // A header still counts as one row when the data array is null.
            return datas!=null?datas.length()+1:1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ListHolder extends RecyclerView.ViewHolder{
        NetworkImageView imageView;

        ListHolder(View itemView) {
            super(itemView);
            // The header holder leaves imageView null, which is why setData checks for the header
            // first.
            if (itemView == mHeaderView) return;
            imageView = itemView.findViewById(R.id.imageView);
        }

        void setData(JSONObject data) {
            if (itemView == mHeaderView) return;
            // url takes precedence, and pic is consulted only when url is empty or missing.
            String url = data.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // A scheme-relative URL starting with // gets the https scheme, and other URLs
                // pass unchanged.
                if (url.startsWith("//")) {
                    url = "https:" + url;
                }
                // The height set below comes from the JSON size fields, not from the loaded image.
                imageView.setImageUrl(url, MainApplication._mImageLoader());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Height keeps the image's aspect ratio at screen width. For example 1080 * 1000 /
                // 750 = 1440. Multiplying first keeps integer precision. Without a width the
                // height is left unchanged. The cast requires the item to sit in a LinearLayout.
                if (data.optInt("width") > 0) layoutParams.height = MainApplication.width * data.optInt("height") / data.optInt("width");
                imageView.setLayoutParams(layoutParams);
            } else {
                // Fallback field "pic" keeps its size in a nested "size" object. Without it, or
                // without a width in it, the height is left unchanged.
                url = data.optString("pic");
                if (!TextUtils.isEmpty(url)) {
                    imageView.setImageUrl(url, MainApplication._mImageLoader());
                    // Unlike the url branch, the layout params are touched only when a usable size
                    // exists.
                    JSONObject size = data.optJSONObject("size");
                    if (size != null && size.optInt("width") > 0) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.height = MainApplication.width * size.optInt("height") / size.optInt("width");
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }
}
