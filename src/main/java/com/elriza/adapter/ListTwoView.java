/*
 * Adapts a list of ShopEntity products into a list view that shows two products per visible row.
 * Each even position draws its own item in the left column and the next item in the right column.
 * Each odd position collapses its row, because its item was already drawn beside the previous one.
 * Tapping either image opens ProductDetailsActivity with that product's id.
 */
package com.elriza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriza.entity.ShopEntity;
import com.elriza.tab.ProductDetailsActivity;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

public class ListTwoView extends BaseAdapter
{
	private Context context;
	private BitmapUtils bitmapUtils;
	private ArrayList <ShopEntity> list;
	/**
	 * Caches the left and right column views of one inflated row so that recycled rows skip
	 * findViewById; the holder is stored as the row's tag.
	 */
	class ViewHolder
	{
		ImageView img;
		TextView name;
		TextView price;
		
		ImageView img_two;
		TextView name_two;
		TextView price_two;
	}
	public ListTwoView(Context context, ArrayList<ShopEntity> list)
	{
		super();
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
		bitmapUtils = new BitmapUtils(context);
		final ShopEntity info = list.get(position);
		ViewHolder vh = null;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_two, null);
			
			vh.img = (ImageView) convertView.findViewById(R.id.list_two_img);//图片
			vh.name = (TextView) convertView.findViewById(R.id.list_two_name);//名字
			vh.price = (TextView) convertView.findViewById(R.id.list_two_sall);//价格
			
			vh.img_two = (ImageView) convertView.findViewById(R.id.grid_img_two);//图片二
			vh.name_two = (TextView) convertView.findViewById(R.id.grid_name_two);//名字二
			vh.price_two = (TextView) convertView.findViewById(R.id.grid_sall_two);//价格二
			convertView.setTag(vh);
		}
		else 
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// Example with five items: positions 0, 2 and 4 draw the pairs (0,1), (2,3) and (4, none),
		// while positions 1 and 3 render empty rows.
		if (position % 2 == 0)
		{
			convertView.findViewById(R.id.subject_linear).setVisibility(View.VISIBLE); // 复用了隐藏过的奇数行
			// The right column is made INVISIBLE rather than GONE when there is no next item, so
			// the left column keeps its own place; for five items, position 4 checks 5 < 5 and
			// hides it.
			convertView.findViewById(R.id.subject_linear_two).setVisibility(position + 1 < list.size() ? View.VISIBLE : View.INVISIBLE);
			bitmapUtils.display(vh.img, info.getImg());
			// Names go through ToDBC before trim, so leading or trailing full-width spaces become
			// ASCII spaces and are then removed.
			vh.name.setText(ToDBC(info.getName()).trim());
			vh.price.setText("￥"+info.getPrice());
			
			
			if (position + 1 < list.size()) // 个数为奇数时最后一行只有一个
			{
			bitmapUtils.display(vh.img_two, list.get(position+1).getImg());
			vh.name_two.setText(ToDBC(list.get(position+1).getName()).trim());
			vh.price_two.setText("￥"+list.get(position+1).getPrice());
			}
		}
		//位置为奇数时，隐藏view  
		if (position % 2 == 1)
		{
			// Both columns are GONE, not INVISIBLE, so odd rows take no space; this is why even
			// rows must restore visibility when they reuse such a view.
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.subject_linear);
			LinearLayout layout_two = (LinearLayout) convertView.findViewById(R.id.subject_linear_two);
			layout.setVisibility(View.GONE);
			layout_two.setVisibility(View.GONE);
		}
		
		//点击装载商品详情的id
		if (position % 2 == 0)
		{
			// Listeners are set only on even rows, and info and position are captured as finals,
			// so each click uses the product bound when the row was drawn.
			vh.img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The same intent, carrying the product id under "Details_key", is first
					// broadcast and then used to start the details screen.
					Intent intent = new Intent(context,ProductDetailsActivity.class);
					intent.putExtra("Details_key", info.getId());
					context.sendBroadcast(intent);
					context.startActivity(intent);
				}
			});
			vh.img_two.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, ProductDetailsActivity.class);
					// The right image reads the neighbouring item from the live list at click time
					// rather than from a captured entity.
					intent.putExtra("Details_key", list.get(position+1).getId() );
					context.sendBroadcast(intent);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	
	// 全角转半角
	public static String ToDBC(String input)
	{
		// Works on a char array copy: 12288 becomes a plain space (32), and each char from 65281
		// to 65374 is shifted down by 65248, so 65313 becomes 65; other chars pass through
		// unchanged, and a null input throws NullPointerException.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] == 12288)
			{
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
