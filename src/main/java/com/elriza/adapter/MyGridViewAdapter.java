/*
 * Binds a list of ShopEntity product categories to a grid, with one cell per entry showing the
 * category icon and name. Cells are inflated once from list_pro_type_item, and their views are
 * cached in a viewHolder tag. Each call refills the cell with the entry at the requested position.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriza.entity.ShopEntity;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

/**商品类别gridview适配器*/
public class MyGridViewAdapter extends BaseAdapter {
	private ArrayList<ShopEntity> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	public MyGridViewAdapter(ArrayList<ShopEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		
		return this.list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new BitmapUtils is built on every call and stored in the field; it loads the entry's
		// image address into the icon view.
		bitmapUtils = new BitmapUtils(context);
		final ShopEntity info = list.get(position);
		
		viewHolder vh = null;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_pro_type_item, null);
			vh.icon = (ImageView) convertView.findViewById(R.id.typeicon);
			vh.name = (TextView) convertView.findViewById(R.id.typename);
			convertView.setTag(vh);
		}else {
			vh = (viewHolder) convertView.getTag();
		} 
		bitmapUtils.display(vh.icon,info.getImg() );
		vh.name.setText(info.getName());
		
		return convertView;
	}

	 class viewHolder {
		private ImageView icon;
		private TextView name;
	}
}
