/*
 * Binds HashMap rows to a ListView with the item_list_data8 layout, filling four text views from
 * the keys text0 to text3. The second and third texts are coloured green or red depending on
 * whether text2 contains a plus sign. The BaseActivity given to the constructor supplies the
 * inflater and the colour resources. Rows are set through setmMatchInfoData, which triggers a
 * redraw, and getView reuses recycled rows through a holder kept in the view's tag.
 */
package little.elephant.PublicUIFuction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import little.elephant.PublicActivity.BaseActivity;
import little.elephant.R;

public class ListViewAdapter8 extends BaseAdapter
{
	public ArrayList<HashMap> arraryMap = new ArrayList<HashMap>();
	private BaseActivity baseContext;
	private LayoutInflater inflater = null;
	
	// 构造函数
	public ListViewAdapter8(BaseActivity mBaseContext) {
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
		// The list is held by reference, and a null argument keeps the old rows.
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
			// A new row is inflated and its views are looked up once, while recycled rows return
			// them from the tag.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.item_list_data8, parent, false);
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
				 // Each row map must hold non-null text0 to text3 values, since toString is called
				 // on each.
				 holder.tx_temp0.setText(tmpMap.get("text0").toString());
				 holder.tx_temp1.setText(tmpMap.get("text1").toString());
				 holder.tx_temp2.setText(tmpMap.get("text2").toString());
				 holder.tx_temp3.setText(tmpMap.get("text3").toString());
				 
				 // A text2 of "+12.50" contains a plus sign, so both views turn green, while
				 // "-12.50" or "12.50" has none, so both turn red. Setting the colour in both
				 // branches resets recycled rows that held the other colour.
				 if(tmpMap.get("text2").toString().contains("+"))
				 {
					 holder.tx_temp1.setTextColor(baseContext.getResources().getColor(R.color.green));
					 holder.tx_temp2.setTextColor(baseContext.getResources().getColor(R.color.green));
				 }
				 else
				 {
					 holder.tx_temp1.setTextColor(baseContext.getResources().getColor(R.color.red));
					 holder.tx_temp2.setTextColor(baseContext.getResources().getColor(R.color.red));
				 }
		}
         	return convertView;
	}
	private class ClientTalkViewHolder 
	{
		TextView tx_temp0;
		TextView tx_temp1;
		TextView tx_temp2;
		TextView tx_temp3;
	}
}
