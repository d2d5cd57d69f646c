/*
 * Binds HashMap rows to grid cells holding one image and four texts, read from "image0" and
 * "text0" through "text3". setmMatchInfoData replaces the list by reference and refreshes the
 * grid, while getView inflates a cell only when no recycled view is offered and keeps its five
 * views in a holder in the view's tag.
 */
package little.elephant.PublicUIFuction;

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

public class GridViewAdapter2 extends BaseAdapter {

    private BaseActivity baseContext;
    private LayoutInflater inflater;

    public ArrayList<HashMap> arraryMap = new ArrayList<>();

    public GridViewAdapter2(BaseActivity context) {
        super();
        baseContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored, leaving the grid as it was.
     */
    public void setmMatchInfoData(ArrayList<HashMap> mMatchInfoData) {
        if (mMatchInfoData != null) {
            this.arraryMap = mMatchInfoData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return arraryMap.size();
    }

    @Override
    public Object getItem(int position) {
        return arraryMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The findViewById lookups run once per inflated cell; recycled cells read them back from
        // the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_data2, parent,
                    false);
            /** 图片加载 **/
            holder.im_temp0 = (ImageView) convertView.findViewById(R.id.im_temp0);
            /** 文字加载 **/
            holder.tx_temp0 = (TextView) convertView.findViewById(R.id.tx_temp0);
            holder.tx_temp1 = (TextView) convertView.findViewById(R.id.tx_temp1);
            holder.tx_temp2 = (TextView) convertView.findViewById(R.id.tx_temp2);
            holder.tx_temp3 = (TextView) convertView.findViewById(R.id.tx_temp3);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (arraryMap.size() > 0) {
            // Every key read below must be present with a non-null value, because toString is
            // called on each result.
            HashMap map = arraryMap.get(position);
            /** 图片加载 **/
            String image = map.get("image0").toString();
            // A value containing "http" goes to showImageUrl; otherwise Integer.valueOf turns it
            // into a drawable resource id, so non-URL values must be decimal digits.
            if(image.contains("http")){
                baseContext.showImageUrl(map.get("image0").toString(),holder.im_temp0);
            }else {
                holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(Integer.valueOf(image)));
            }
            /** 文字加载 **/
            holder.tx_temp0.setText(map.get("text0").toString());
            holder.tx_temp1.setText(map.get("text1").toString());
            holder.tx_temp2.setText(map.get("text2").toString());
            holder.tx_temp3.setText(map.get("text3").toString());
        }
        return convertView;
    }


    private class ViewHolder {
        /** 图片加载 **/
        ImageView im_temp0;
        /** 文字加载 **/
        TextView tx_temp0,tx_temp1,tx_temp2,tx_temp3;
    }
}
