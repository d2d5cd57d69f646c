/*
 * Shows a list of HashMap rows in a ListView, each inflated from the item_list_data3 layout with
 * only its title text filled in. The caller hands in its BaseActivity to supply the inflater, then
 * passes rows to setmMatchInfoData, which triggers a redraw. The ListView then calls getCount and
 * getView for each visible position. New rows are inflated only when no recycled view is given,
 * and their text views are kept in a holder stored as the view's tag.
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

public class ListViewAdapter2 extends BaseAdapter
{
	public ArrayList<HashMap> arraryMap = new ArrayList<HashMap>();
	private BaseActivity baseContext;
	private LayoutInflater inflater = null;
	
	// 构造函数
	public ListViewAdapter2(BaseActivity mBaseContext) {
		baseContext = mBaseContext;
		inflater = (LayoutInflater) baseContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 设置信息
	public void setmMatchInfoData(ArrayList<HashMap> tmp) 
	{
		if (null == tmp) 
		{
			return;
		}
		// The list is used by reference rather than copied, and a null argument leaves the old
		// rows in place.
		arraryMap = tmp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		 return arraryMap.size();
	}

	@Override
	public Object getItem(int position) 
	{
		 return arraryMap == null ? null : arraryMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
			ClientTalkViewHolder holder;
			// Only a freshly inflated row needs the findViewById lookups, because a recycled row
			// returns its holder from the tag set here.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_list_data3, parent, false);
				holder = new ClientTalkViewHolder();
				holder.tx_temp0=(TextView)convertView.findViewById(R.id.tx_temp0);
				holder.tx_temp1=(TextView)convertView.findViewById(R.id.tx_temp1);
				holder.tx_temp2=(TextView)convertView.findViewById(R.id.tx_temp2);
				holder.tx_temp3=(TextView)convertView.findViewById(R.id.tx_temp3);
				convertView.setTag(holder);
		} else 
		{
			  holder = (ClientTalkViewHolder) convertView.getTag();
		}
			
		if (arraryMap.size() > 0) 
		{
				 HashMap tmpMap = arraryMap.get(position);
				 // Every row map needs a non-null title, since toString is called on it.
				 holder.tx_temp0.setText(tmpMap.get("title").toString());
		}
         	return convertView;
	}
	private class ClientTalkViewHolder 
	{
		ImageView im_temp0;
		TextView tx_temp0;
		TextView tx_temp1;
		TextView tx_temp2;
		TextView tx_temp3;
	}
}
