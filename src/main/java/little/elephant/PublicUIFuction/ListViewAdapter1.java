/*
 * Feeds a ListView from a list of HashMap rows, one map per position, using the item_list_data2
 * layout. The caller builds it with a BaseActivity, which supplies the inflater and resources,
 * then hands rows to setmMatchInfoData, after which the ListView calls getCount and getView for
 * each visible position. getView fills in the price and title text, a background colour chosen by
 * type and an icon chosen by choose.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.R;

public class ListViewAdapter1 extends BaseAdapter
{
	/**
	 * Row data, one HashMap per list position. It starts empty, so getCount returns 0 before any
	 * data is set, and it is public, so callers can also read or replace it directly.
	 */
	public ArrayList<HashMap> arraryMap = new ArrayList<HashMap>();
	private BaseActivity baseContext;
	private LayoutInflater inflater = null;
	
	// 构造函数
	public ListViewAdapter1(BaseActivity mBaseContext) {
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
		// The list is kept by reference, not copied, so later edits to it need another
		// notifyDataSetChanged call. A null list is ignored and the old rows stay.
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
			// A row is inflated only when the ListView has no recycled view to offer, and its
			// child views are looked up just once. A recycled row gets the same views back from
			// the holder in its tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_list_data2, parent, false);
				holder = new ClientTalkViewHolder();
				
				holder.relative_temp0=(RelativeLayout)convertView.findViewById(R.id.relative_temp0);
				holder.im_temp0=(ImageView)convertView.findViewById(R.id.im_temp0);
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
				 // Every row map must hold non-null price, title, type and choose values, since
				 // toString is called on each of them.
				 holder.tx_temp1.setText(tmpMap.get("price").toString());
				 holder.tx_temp2.setText(tmpMap.get("title").toString());
				 // This text is cleared on every bind so that a recycled row never keeps text from
				 // the row it showed before.
				 holder.tx_temp3.setText("");
				 
				 // The type value is parsed as an integer, so "11" gives green and "3" gives
				 // orange, while a non-integer throws NumberFormatException. Both branches set the
				 // background, which resets recycled rows.
				 if(Integer.valueOf(tmpMap.get("type").toString())==11)
				 {
				  	holder.relative_temp0.setBackground(baseContext.getResources().getDrawable(R.color.green));
				 }
				 else
				 {
					 holder.relative_temp0.setBackground(baseContext.getResources().getDrawable(R.color.orange_color));
				 }
				 // A choose value of "1" shows the already-certified icon, and any other integer
				 // shows the default one.
				 if(Integer.valueOf(tmpMap.get("choose").toString())==1)
				 {
					 holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.icon_idcertification_already));
				 }
				 else
				 {
					 holder.im_temp0.setImageDrawable(baseContext.getResources().getDrawable(R.drawable.icon_idcertification_defult));
				 }
		}
         	return convertView;
	}
	private class ClientTalkViewHolder 
	{
		RelativeLayout relative_temp0;
		ImageView im_temp0;
		TextView tx_temp1;
		TextView tx_temp2;
		TextView tx_temp3;
	}
}
