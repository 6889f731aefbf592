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
	private LayoutInflater myinflater;
	private ArrayList<Stores> list;
	private BitmapUtils bitmapUtils;
	
	
	
	public HomeAdPicListAdapter(ArrayList<Stores> list,Context context) {
		// The inflater is created once from the constructor's context and reused for every row.
		myinflater = LayoutInflater.from(context);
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
	public View getView(int position, View contertView, ViewGroup viewGroup) {
		bitmapUtils = new BitmapUtils(context);
		// The item is final so both click listeners capture this row's item. They are rebound on
		// every bind, so recycled rows stay correct.
		final Stores info = list.get(position);
		MyviewHolder vh;
		if (contertView == null) {
			vh = new MyviewHolder();
			contertView = myinflater.inflate(R.layout.item_gridview, null);
			vh.imgs = (ImageView) contertView.findViewById(R.id.grid_img);
			vh.names = (TextView) contertView.findViewById(R.id.grid_name);
			vh.prices = (TextView) contertView.findViewById(R.id.grid_sall);
			contertView.setTag(vh);
		} else {
			vh = (MyviewHolder) contertView.getTag();
		}

		bitmapUtils.display(vh.imgs,info.getImg());// 商品图片可点击查看详情
		vh.names.setText(info.getName());//名字
		vh.prices.setText(info.getPrice());
		// Tapping the image shows the item name and opens ProductDetailsActivity. The intent
		// carries the tapped item's id, which the details screen reads.
		vh.imgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, info.getName(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("Details_key", info.getId());
                context.startActivity(intent);
              
            }
        });
		// Tapping the price only shows the item name.
		vh.prices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, info.getName(), Toast.LENGTH_SHORT).show();
              
            }
        });
		return contertView;
	}

	

	private class MyviewHolder {
		private TextView sale;
		private ImageView imgs;
		private TextView names;
		private TextView prices;
	}

}
