/*
 * Binds a list of HashMap rows to a grid of image-and-text cells, choosing for each row whether
 * the picture comes from a web address or a packaged drawable. The list is swapped in by
 * setmMatchInfoData, which refreshes the grid; getView inflates each cell once, caches its views
 * in a holder in the tag, then fills the image from "image0" and the text from "text0".
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.content.res.Resources;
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

public class GridViewAdapter1 extends BaseAdapter {

    private BaseActivity baseContext;
    private LayoutInflater inflater;

    public ArrayList<HashMap> arraryMap = new ArrayList<>();

    public GridViewAdapter1(BaseActivity context) {
        super();
        baseContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Null input keeps the current list; otherwise the caller's list itself becomes the data.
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
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false lets the cell's layout params be built
            // against the grid while leaving attachment to the grid itself.
            convertView = inflater.inflate(R.layout.item_grid_data1, parent,
                    false);
            /** 图片加载 **/
            holder.im_temp0 = (ImageView) convertView.findViewById(R.id.im_temp0);
            /** 文字加载 **/
            holder.tx_temp0 = (TextView) convertView.findViewById(R.id.tx_temp0);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (arraryMap.size() > 0) {
            // "image0" and "text0" must both be present with non-null values, because toString is
            // called on each.
            HashMap map = arraryMap.get(position);
            /** 图片加载 **/
            String image = map.get("image0").toString();
            // Any value containing "http" is handed to showImageUrl; anything else is treated as a
            // decimal drawable resource id.
            if (image.contains("http")) {
                baseContext.showImageUrl(map.get("image0").toString(), holder.im_temp0);
            } else {
                // Parsing "abc" throws NumberFormatException, and a number with no matching
                // resource throws NotFoundException; both land on default_box, so a bad row still
                // shows a placeholder image.
                try {
                    holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(Integer.valueOf(image)));
                } catch (Resources.NotFoundException e) {
                    holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(R.mipmap.default_box));
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(R.mipmap.default_box));
                    e.printStackTrace();
                }
            }
            /** 文字加载 **/
            holder.tx_temp0.setText(map.get("text0").toString());
        }
        return convertView;
    }


    private class ViewHolder {
        /** 图片加载 **/
        ImageView im_temp0;
        /** 文字加载 **/
        TextView tx_temp0;
    }
}
