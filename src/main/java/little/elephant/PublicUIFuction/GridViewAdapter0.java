/*
 * Feeds a grid with rows held as a list of HashMaps, binding each row's "title" and "context"
 * entries to a two-text cell. Callers replace the whole list through setmMatchInfoData, which
 * refreshes the grid; getView then inflates a cell only when no recycled view is offered and
 * caches its text views in a holder kept in the view's tag.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.R;

public class GridViewAdapter0 extends BaseAdapter {

    private BaseActivity baseContext;
    private LayoutInflater inflater;

    /**
     * Row data; the setter swaps in the caller's list by reference rather than copying it.
     */
    public ArrayList<HashMap> arraryMap = new ArrayList<>();

    public GridViewAdapter0(BaseActivity context) {
        super();
        baseContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null argument is ignored and the rows already shown stay in place.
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
        // Only a fresh cell pays for inflation and findViewById; a recycled one reuses the holder
        // stored in its tag, which setTag below must fill first.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_data0, parent,
                    false);
            /** 文字加载 **/
            holder.tx_temp0 = (TextView) convertView.findViewById(R.id.tx_temp0);
            holder.tx_temp1 = (TextView) convertView.findViewById(R.id.tx_temp1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (arraryMap.size() > 0) {
            // Both keys must map to non-null values, since toString is called on each result.
            HashMap map = arraryMap.get(position);
            /** 文字加载 **/
            holder.tx_temp0.setText(map.get("title").toString());
            holder.tx_temp1.setText(map.get("context").toString());
        }
        return convertView;
    }



    private class ViewHolder {
        /** 图片加载 **/
        ImageButton imbt_temp0;
        /** 文字加载 **/
        TextView tx_temp0, tx_temp1;
    }
}
