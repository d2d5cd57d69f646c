/*
 * Shows a list of share images from a JSON array of URLs and tracks which positions are chosen for
 * sharing. Position 0 is special: rather than loading its URL directly, it shows a composed share
 * picture that Utils.sharePicView builds from the item data, URL and link. That picture is cached
 * in MainApplication.mCache under ShareActivity.SHARE_PIC_PATH and also written to a file. Row
 * clicks toggle positions in the selected set, which starts with 0, and then redraw every row.
 */
package little.elephant.DakaShop.DakaUi.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import com.android.volley.toolbox.NetworkImageView;
import little.elephant.DakaShop.DakaUi.activity.ShareActivity;
import little.elephant.DakaShop.DakaUi.utils.BitmapUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareImageAdaper extends RecyclerView.Adapter<ShareImageAdaper.ListHolder> implements View.OnClickListener {

    private JSONArray datas;
    /**
     * Adapter positions picked for sharing.
     */
    private ArraySet<Integer> selected;
    private JSONObject item;
    private String link;

    public ShareImageAdaper(JSONArray datas, JSONObject itemData, String link) {
        this.datas = datas;
        selected = new ArraySet<>();
        // Position 0, the composed share picture, starts out chosen.
        selected.add(0);
        item = itemData;
        this.link = link;
    }

    /**
     * Hands out the field itself, so callers see later clicks and any change they make reaches the
     * adapter.
     */
    public ArraySet<Integer> getSelected() {
        return selected;
    }

    /**
     * 必写，填充view
     */
    @Override
    public ShareImageAdaper.ListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ///这里应该是你item的layoutId。
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_share_image, viewGroup, false);
        // A single listener, this adapter, serves every row; it finds the row through the position
        // in the view tag.
        view.setOnClickListener(this);
        return new ListHolder(view);
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(ShareImageAdaper.ListHolder listHolder, int i) {
        // The position is stored so onClick can tell which row was tapped.
        listHolder.itemView.setTag(i);
        listHolder.setData(i, datas.optString(i));
    }

    /**
     * 必写，返回item的数量
     */
    @Override
    public int getItemCount() {
        return datas != null ? datas.length() : 0;
    }

    /**
     * item点击事件
     */
    @Override
    public void onClick(View view) {
        Integer id = (Integer) view.getTag();
        // A tap on a chosen position removes it, a tap on any other adds it, e.g. tapping 2 with
        // {0} gives {0, 2}.
        if (selected.contains(id)) {
            selected.remove(id);
        } else {
            selected.add(id);
        }
        // Every row rebinds, so setData can refresh each selector's state.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * viewHolder
     */
    class ListHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageView;
        ImageButton item_selector;
        View is_qrpic;

        ListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            item_selector = itemView.findViewById(R.id.item_selector);
            // The selector does not take clicks, so taps reach the row's listener that does the
            // toggling.
            item_selector.setClickable(false);
            is_qrpic = itemView.findViewById(R.id.is_qrpic);

        }

        void setData(int id, String url) {
            if (selected.contains(id)) {
                item_selector.setSelected(true);
            } else {
                item_selector.setSelected(false);
            }
            itemView.setTag(id);
            if (id == 0) {
                is_qrpic.setVisibility(View.VISIBLE);
                // Marks this view as bound to position 0; the async callback checks the mark so a
                // view since reused for another row keeps its own image.
                imageView.setTag(R.string.pic_chooser, "1");
                String sharePicPath = ShareActivity.SHARE_PIC_PATH;
                Bitmap bitmap2 = MainApplication.mCache.get(sharePicPath);
                // A null URL makes the NetworkImageView drop any URL load left from an earlier
                // binding, so it cannot later replace the share picture.
                imageView.setImageUrl(null,MainApplication._mImageLoader());
                if (bitmap2 == null) {
                    Log.e("ShareImageAdaper","ShareImageAdaper:bitmap2 == null");
                    // Cache miss: the picture is built asynchronously, then saved under
                    // Utils.filePath() and cached, so later binds take the other branch.
                    Utils.sharePicView(item, url, link, new Utils.ImageListener() {
                        @Override
                        public void onBitmapReceive(Bitmap bitmap) {
                            BitmapUtils.toFile2(bitmap, new File(Utils.filePath(), sharePicPath));
                            MainApplication.mCache.put(sharePicPath, bitmap);
                            if ("1".equals(imageView.getTag(R.string.pic_chooser))) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    Log.e("ShareImageAdaper","ShareImageAdaper:bitmap2 != null,"+ imageView.getTag(R.string.pic_chooser));
                    if ("1".equals(imageView.getTag(R.string.pic_chooser))) {
                        Log.e("ShareImageAdaper","ShareImageAdaper:bitmap2 != null,setImageBitmap,"+ imageView.getTag(R.string.pic_chooser));
                        imageView.setImageBitmap(bitmap2);
                    }
                }
            } else {
                is_qrpic.setVisibility(View.GONE);
                // Marks this view as a URL row so a pending share-picture callback will not draw
                // over it.
                imageView.setTag(R.string.pic_chooser, "2");
                imageView.setImageUrl(url,MainApplication._mImageLoader());
            }
        }
    }
}
