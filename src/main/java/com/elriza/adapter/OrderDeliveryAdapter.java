/*
 * Supplies delivery options to a spinner-style list, with one text row per DeliveryInfo showing
 * the delivery name, its price in parentheses and the 元 suffix.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriza.tab.DeliveryInfo;
import com.cyredex.DayangShop.R;

import java.util.List;

public class OrderDeliveryAdapter extends BaseAdapter
{
	private List<DeliveryInfo> list;
	private Context context;
	
	public OrderDeliveryAdapter(List<DeliveryInfo> list, Context context)
	{
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		
		return this.list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		final DeliveryInfo delivery = list.get(position);
		viewHolder vh = null;
		
		if (convertView == null) 
		{
			vh = new viewHolder();
			// View.inflate with a null parent inflates item_order_spinner_delivery on its own, and
			// the title view is cached in the tag so recycled rows skip the lookup.
			convertView = View.inflate(context, R.layout.item_order_spinner_delivery, null);
			vh.title = (TextView) convertView.findViewById(R.id.province_textview);
			convertView.setTag(vh);
		}else {
			vh = (viewHolder) convertView.getTag();
		}
		
		// Example: the name "Express" with price 10 gives "Express (10)元".
		vh.title.setText(delivery.getDeliveryName() + " ("+ delivery.getDeliveryPrice() + ")" +"元");
		
		return convertView;
	}
	
	class viewHolder
	{
		TextView title;
	}
}
