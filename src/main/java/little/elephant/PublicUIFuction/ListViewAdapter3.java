/*
 * Binds HashMap rows to a ListView with the item_list_data3 layout, filling three text views and
 * one image per row. The BaseActivity given to the constructor supplies the inflater and also
 * receives each row's image URL through its showImageUrl method. Rows are replaced through
 * setmMatchInfoData, which notifies the ListView, and getView reuses recycled rows through a
 * holder kept in each view's tag.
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

public class ListViewAdapter3 extends BaseAdapter
{
	public ArrayList<HashMap> arraryMap = new ArrayList<HashMap>();
	private BaseActivity baseContext;
	private LayoutInflater inflater = null;
	
	// 构造函数
	public ListViewAdapter3(BaseActivity mBaseContext) {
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
		// The list is held by reference, and a null argument keeps the current rows.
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
			// A fresh row is inflated and its four views are looked up once, while recycled rows
			// return them from the tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_list_data3, parent, false);
				holder = new ClientTalkViewHolder();
				holder.im_temp0=(ImageView)convertView.findViewById(R.id.im_temp0);
				holder.tx_temp0=(TextView)convertView.findViewById(R.id.tx_temp0);
				holder.tx_temp1=(TextView)convertView.findViewById(R.id.tx_temp1);
				holder.tx_temp2=(TextView)convertView.findViewById(R.id.tx_temp2);
				convertView.setTag(holder);
			} else 
			{
				  holder = (ClientTalkViewHolder) convertView.getTag();
			}
			
		if (arraryMap.size() > 0) 
		{
				 HashMap tmpMap = arraryMap.get(position);
				 // Each row map must hold non-null text0, text1, text2 and image_url values,
				 // because toString is called on each.
				 holder.tx_temp0.setText(tmpMap.get("text0").toString());
				 holder.tx_temp1.setText(tmpMap.get("text1").toString());
				 holder.tx_temp2.setText(tmpMap.get("text2").toString());
				 // The URL and this row's image view go to the activity's showImageUrl on every
				 // bind, including for recycled rows.
				 baseContext.showImageUrl(tmpMap.get("image_url").toString(), holder.im_temp0);
		}
         	return convertView;
	}
	private class ClientTalkViewHolder 
	{
		ImageView im_temp0;
		TextView tx_temp0;
		TextView tx_temp1;
		TextView tx_temp2;
	}
}
