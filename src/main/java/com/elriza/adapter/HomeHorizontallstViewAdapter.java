/*
 * Supplies images for a horizontal strip of merchandise. Each cell is a single image view that
 * BitmapUtils fills from the item's image address. Cells are recycled through a holder kept in the
 * tag, and the list given to the constructor is read on each call.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elriza.entity.MerchandiseInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.List;

public class HomeHorizontallstViewAdapter extends BaseAdapter {
	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public HomeHorizontallstViewAdapter(List<MerchandiseInfo> list,Context context) {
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
	/**
	 * 加载图片
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		// Rebuilt on every bind, so the field keeps only the latest instance.
		bitmapUtils = new BitmapUtils(context);
		viewHolder vh;
		// Only a fresh cell is inflated and looked up; a recycled cell returns its holder from the
		// tag.
		if (convertView == null) {
			vh = new viewHolder();
			convertView = View.inflate(context,
					R.layout.item_home_horizontallstallistview, null);
			// 图片加载
			vh.image = (ImageView) convertView
					.findViewById(R.id.item_horizontall_image);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		// Writes the image address of every bound cell to standard output before loading it.
		System.out.println("进来加载图片"+list.get(position).getImageMerchandise());
		bitmapUtils.display(vh.image, list.get(position).getImageMerchandise());
		return convertView;
	}

	class viewHolder {
		ImageView image;

	}

}
