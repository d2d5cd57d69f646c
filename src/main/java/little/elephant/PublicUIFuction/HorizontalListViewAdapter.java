/*
 * Supplies cells for a horizontal list, each showing an image and two texts taken from the HashMap
 * at that position under "image0", "text0" and "text1". Rows arrive through setmMatchInfoData,
 * which refreshes the list; getView inflates a cell the first time, caches its views in a static
 * holder via the tag, and loads the image either from a web address or from a drawable id.
 */
package little.elephant.PublicUIFuction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.R;

public class HorizontalListViewAdapter extends BaseAdapter {

    private BaseActivity baseContext;
    private LayoutInflater mInflater;

    public ArrayList<HashMap> arraryMap = new ArrayList<>();

    public HorizontalListViewAdapter(BaseActivity context) {
        super();
        baseContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arraryMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the row's HashMap.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list is ignored; otherwise the caller's list becomes the data without copying.
     */
    public void setmMatchInfoData(ArrayList<HashMap> mMatchInfoData) {
        if (mMatchInfoData != null) {
            this.arraryMap = mMatchInfoData;
            this.notifyDataSetChanged();
        }
    }

    /**
     * The suppression covers the lint warning about inflating with a null root below, which gives
     * the cell no parent to build layout params against during inflation.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.im_temp0 = (ImageView) convertView.findViewById(R.id.im_temp0);

            holder.tx_temp0 = (TextView) convertView.findViewById(R.id.tx_temp0);
            holder.tx_temp1 = (TextView) convertView.findViewById(R.id.tx_temp1);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three keys must map to non-null values, since each is turned into a string.
        if (arraryMap.size() > 0) {
            HashMap map = arraryMap.get(position);
            /** 图片加载 **/
            String image = map.get("image0").toString();
            // Values containing "http" go to showImageUrl; others are parsed as an int drawable
            // resource id, so they must be decimal digits.
            if(image.contains("http")){
                baseContext.showImageUrl(map.get("image0").toString(),holder.im_temp0);
            }else {
                holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(Integer.valueOf(image)));
            }
            /** 文字加载 **/
            holder.tx_temp0.setText(map.get("text0").toString());
            holder.tx_temp1.setText(map.get("text1").toString());
        }
        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        /** 图片加载 **/
        private ImageView im_temp0;

        /** 文字加载 **/
        private TextView tx_temp0, tx_temp1;
    }
}
