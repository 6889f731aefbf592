/*
 * Feeds the home page icon grid from a list of HomeGridview entries, drawing each entry's image
 * and text into a recycled cell. A click on the image dispatches on the entry's info string.
 * Depending on that string, it broadcasts a tab switch, opens product details, opens a commodity
 * list filtered by brand, area or class, or opens a subject page, each keyed by the entry's sn.
 */
package com.elriza.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriza.entity.HomeGridview;
import com.elriza.tab.ProductDetailsActivity;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.CommodityListsActivity;
import com.cyredex.DayangShop.R;
import com.cyredex.DayangShop.SubjectActivityy;

import java.util.List;

/**
 * 首页
 * 图标适配器 
 *
 */
public class LogoGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<HomeGridview> list;
	private BitmapUtils bitmapUtils;

	public LogoGridViewAdapter(Context context , List<HomeGridview> list)
	{
		super();
		this.context = context;
		this.list = list;
		
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		
		bitmapUtils = new BitmapUtils(context);
		final HomeGridview grid = list.get(position);
		viewHolder vh = null ;
		
			// Cells are inflated once and their views cached in the tag; recycled cells only
			// receive new data and a new click listener.
			if (convertView == null)
			{
				vh = new viewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_logo, null);
				vh.img = (ImageView) convertView.findViewById(R.id.logo_img);
				vh.text = (TextView) convertView.findViewById(R.id.logo_text);
				convertView.setTag(vh);
			}
			else
			{
				vh = (viewHolder) convertView.getTag();
			}
			
			bitmapUtils.display(vh.img,grid.getImage());
			vh.text.setText(grid.getText());
			//根据info来判断该跳转到哪里
			vh.img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The info value is trimmed before comparison, so surrounding whitespace in
					// the data is ignored; a value matching none of the strings below makes the
					// click do nothing, and since the strings differ at most one branch runs.
					String info = grid.getInfo().trim();
					
					if (info.equals("classfy"))
					{
						// For "classfy" only an action-string broadcast is sent; this adapter
						// starts no screen in that case.
						Intent classifyTabIntent = new Intent("classfytab");
						context.sendBroadcast(classifyTabIntent);
					}
					if (info.equals("Products"))
					{
						Intent intent = new Intent(context,ProductDetailsActivity.class);
						// Appending the empty string turns the sn into a String, whatever type
						// getSn returns, before it is put under "Details_key".
						intent.putExtra("Details_key", grid.getSn()+"");
						context.sendBroadcast(intent);
						context.startActivity(intent);
					}
					if (info.equals("brand"))
					{
						// The brand, area and classcy branches all open CommodityListsActivity
						// with the same bundle shape: the sn under "variousId" and the branch name
						// under "infoo", which tells the list what kind of id it received.
						Intent intent = new Intent(context,CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						//给id
						bundle.putString("variousId", grid.getSn()+"");
						//给info类型
						bundle.putString("infoo", "brand");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					if (info.equals("subject"))
					{
						// Subject pages take the sn directly as an extra under "subject_key"
						// instead of inside a bundle.
						Intent intent = new Intent(context,SubjectActivityy.class);
						//id
						intent.putExtra("subject_key", grid.getSn()+"");
						context.startActivity(intent);
					}
					if (info.equals("area"))
					{
						Intent intent = new Intent(context,CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("variousId", grid.getSn()+"");
						bundle.putString("infoo", "area");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					if (info.equals("classcy"))
					{
						Intent intent = new Intent(context,CommodityListsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("variousId", grid.getSn()+"");
						bundle.putString("infoo", "classcy");
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
		return convertView;
	}
	class viewHolder
	{
		ImageView img;
		TextView text;
		TextView id;
	}
}
