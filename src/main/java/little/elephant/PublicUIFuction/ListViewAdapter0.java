/*
 * Binds HashMap rows to list items carrying a title and two buttons, and routes every button press
 * to a Callback given at construction. The adapter is itself the buttons' click listener: onClick
 * forwards the pressed view, and each button's tag encodes its row so the receiver can work out
 * which button in which row was pressed.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.R;

public class ListViewAdapter0 extends BaseAdapter implements View.OnClickListener {

    private BaseActivity baseContext;
    private LayoutInflater inflater = null;

    public ArrayList<HashMap> arraryMap = new ArrayList<>();
    public boolean isremove = false;
    private Callback mCallback;

    /**
     * callback is called on every button click, so it must not be null.
     */
    public ListViewAdapter0(BaseActivity context, Callback callback) {
        super();
        baseContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCallback = callback;
    }

    public interface Callback {
        void click(View v);
    }

    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }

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
        return arraryMap == null ? null : arraryMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientTalkViewHolder vh;
        if (convertView == null) {
            vh = new ClientTalkViewHolder();
            convertView = inflater.inflate(R.layout.item_list_data0, parent, false);

            vh.bt_temp0 = (Button) convertView.findViewById(R.id.bt_temp0);
            vh.bt_temp1 = (Button) convertView.findViewById(R.id.bt_temp1);
            vh.tx_temp0 = (TextView) convertView.findViewById(R.id.tx_temp0);

            convertView.setTag(vh);
        } else {
            vh = (ClientTalkViewHolder) convertView.getTag();
        }

        if (arraryMap.size() > 0) {
            // Only "title" is read, and it must hold a non-null value.
            HashMap map = arraryMap.get(position);

            vh.tx_temp0.setText(map.get("title").toString());

            // Listeners and tags are set on every bind because a recycled item would otherwise
            // keep the tags of the row it last showed.
            vh.bt_temp0.setOnClickListener(this);
            // Row 3 tags the first button 103 and the second 3; subtracting 100 from the first
            // recovers the row.
            vh.bt_temp0.setTag(100 + position);

            vh.bt_temp1.setOnClickListener(this);
            vh.bt_temp1.setTag(position);
        }
        return convertView;
    }

    private class ClientTalkViewHolder {
        Button bt_temp0, bt_temp1;

        TextView tx_temp0;
    }

}
