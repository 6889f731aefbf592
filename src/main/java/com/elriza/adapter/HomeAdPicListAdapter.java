/*
 * Feeds a recommendation grid of Stores items, each cell showing an image, a name and a price.
 * Tapping the image opens the product detail screen, while tapping the price only shows the name
 * in a toast. The inflater is created once from the constructor's context, and images are loaded
 * by a BitmapUtils built on each bind. Each click listener captures the item bound at that moment.
 */
package com.elriza.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.Stores;
import com.elriza.tab.ProductDetailsActivity;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

/**
 * 推荐界面产品列表适配器
 */
public class HomeAdPicListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Created once from the constructor's context and reused for every row.
	 */
	private LayoutInflater inflater;
	private ArrayList<Stores> list;
	private BitmapUtils bitmapUtils;
	
	
	
	public HomeAdPicListAdapter(ArrayList<Stores> list,Context context) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		bitmapUtils = new BitmapUtils(context);
		// Declared final so the click listeners below can capture it. Each bind installs fresh
		// listeners, so a recycled cell acts on the item it now shows.
		final Stores info = list.get(position);
		ViewHolder vh;
		// Only the image, name and price views are looked up, and the holder is stored as the tag
		// for reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_gridview, null);
			vh.image = (ImageView) convertView.findViewById(R.id.grid_img);
			vh.name = (TextView) convertView.findViewById(R.id.grid_name);
			vh.price = (TextView) convertView.findViewById(R.id.grid_sall);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		bitmapUtils.display(vh.image,info.getImg());// 商品图片可点击查看详情
		vh.name.setText(info.getName());//名字
		vh.price.setText(info.getPrice());
		// Tapping the image shows the item name and opens ProductDetailsActivity. The intent
		// carries the tapped item's id, which the details screen reads.
		vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, info.getName(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("Details_key", info.getId());
                // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
                // fails, so this adapter needs an Activity context.
                context.startActivity(intent);
              
            }
        });
		// A tap on the price gives feedback only and starts nothing.
		vh.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, info.getName(), Toast.LENGTH_SHORT).show();
              
            }
        });
		return convertView;
	}

	

	private class ViewHolder {
		private TextView sale;
		private ImageView image;
		private TextView name;
		private TextView price;
	}

}
